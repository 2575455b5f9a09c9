package com.veldavel.xanimateclock.app;

import android.content.Context;
import android.graphics.Rect;

/**
 * WidgetBase drawn by an XWidgetView. A layout change invalidates the given rectangle, or the
 * whole view when the rectangle is null.
 */
public class ViewXWidget extends WidgetBase
{
  final XWidgetView view;

  public ViewXWidget(XWidgetView paramXWidgetView, Context paramContext, String paramString, int paramInt)
  {
    super(paramContext, paramString, paramInt);
    this.view = paramXWidgetView;
  }

  @Override
  public void onLayout(Rect paramRect)
  {
    if (paramRect != null)
      this.view.postInvalidate(paramRect.left, paramRect.top, paramRect.right, paramRect.bottom);
    else
      this.view.postInvalidate();
  }
}
