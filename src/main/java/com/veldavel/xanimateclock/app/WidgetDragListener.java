package com.veldavel.xanimateclock.app;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Drags a window-hosted widget by shifting its layout position by the raw touch delta.
 */
class WidgetDragListener implements View.OnTouchListener
{
	private float startRawX;
	private float startRawY;
	private int startX;
	private int startY;
	final AppRegistry handler;

	WidgetDragListener(AppRegistry paramAppRegistry)
	{
		this.handler = paramAppRegistry;
	}

	@Override
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
	{
		boolean r = true;
		//Now see what kind of event that caused the call.
		switch (paramMotionEvent.getAction())
		{
			//Touch was initiated.
			//Here we collect the raw x,y position and the widget's current position.
			case MotionEvent.ACTION_DOWN:
			{

				startRawX = paramMotionEvent.getRawX();
				startRawY = paramMotionEvent.getRawY();
				// Get the parameters used to draw the clicked widget.
				WindowManager.LayoutParams localLayoutParams = this.handler.getLayoutParams(paramView);
				// A view without layout params is not dragged; the event goes straight to the
				// view.
				if (localLayoutParams == null) {
					r = paramView.onTouchEvent(paramMotionEvent);
					return r;
				}

				// Get the current x,y position of this widget
				startX = localLayoutParams.x;
				startY = localLayoutParams.y;
				// Tell the handler that a drag of this view has started
				this.handler.startDrag(paramView);

				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// Get raw x,y position and calculate the difference travelled
				float f2 = paramMotionEvent.getRawX() - startRawX;
				float f3 = paramMotionEvent.getRawY() - startRawY;

				// Treat it as a move once the squared distance travelled exceeds 100
				if (f2 * f2 + f3 * f3 > 100.0F)
				{
					int i = (int) (f2 + startX);
					int j = (int) (f3 + startY);
					this.handler.moveView((XWidgetView) paramView, i, j);
					// Cancelling the pending long press stops a drag from also triggering the
					// long-click action.
					if (paramView.isLongClickable()) {
						paramView.cancelLongPress();
					}
				}
			}
		}
		// Every event still reaches the view, so taps keep producing clicks.
		paramView.onTouchEvent(paramMotionEvent);
		return r;
	}
}
