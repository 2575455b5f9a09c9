package com.veldavel.xanimateclock.app;

/**
 * Posts the widget's default bitmap as a placeholder, then reloads the widget on this background
 * thread.
 */
class BitmapRenderThread extends Thread
{
  final XWidgetView view;

  BitmapRenderThread(XWidgetView view)
  {
    this.view = view;
  }

  @Override
  public void run() {
    this.view.cachedBitmap = this.view.xwidget.getDefaultBitmap();
    if (this.view.cachedBitmap != null)
      this.view.postInvalidate();
    this.view.xwidget.reload();
    // The widget's size is known only now: the view is measured again.
    this.view.post(new Runnable() {
      public void run() {
        view.requestLayout();
      }
    });
  }
}
