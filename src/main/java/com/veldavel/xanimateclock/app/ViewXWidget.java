/*
 * Widget that repaints its owning view when laid out: a given rectangle invalidates just that
 * area, a null one the whole view, through postInvalidate.
 */
package com.veldavel.xanimateclock.app;

import android.content.Context;
import android.graphics.Rect;

public class ViewXWidget extends WidgetBase
{
  final XWidgetView view;

  public ViewXWidget(XWidgetView view, Context context, String widgetKey, int widgetId)
  {
    super(context, widgetKey, widgetId);
    this.view = view;
  }

  @Override
  public void onLayout(Rect wnd)
  {
    if (wnd != null)
      this.view.postInvalidate(wnd.left, wnd.top, wnd.right, wnd.bottom);
    else
      this.view.postInvalidate();
  }
}
