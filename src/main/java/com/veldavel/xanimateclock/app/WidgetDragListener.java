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
	final AppRegistry registry;

	WidgetDragListener(AppRegistry registry)
	{
		this.registry = registry;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		boolean r = true;
		//Now see what kind of event that caused the call.
		switch (event.getAction())
		{
			//Touch was initiated.
			//Here we collect the raw x,y position and the widget's current position.
			case MotionEvent.ACTION_DOWN:
			{

				startRawX = event.getRawX();
				startRawY = event.getRawY();
				// Get the parameters used to draw the clicked widget.
				WindowManager.LayoutParams params = this.registry.getLayoutParams(view);
				// A view without layout params is not dragged; the event goes straight to the
				// view.
				if (params == null) {
					r = view.onTouchEvent(event);
					return r;
				}

				// Get the current x,y position of this widget
				startX = params.x;
				startY = params.y;
				// Tell the registry that a drag of this view has started
				this.registry.startDrag(view);

				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// Get raw x,y position and calculate the difference travelled
				float dx = event.getRawX() - startRawX;
				float dy = event.getRawY() - startRawY;

				// Treat it as a move once the squared distance travelled exceeds 100
				if (dx * dx + dy * dy > 100.0F)
				{
					int i = (int) (dx + startX);
					int j = (int) (dy + startY);
					this.registry.moveView((XWidgetView) view, i, j);
					// Cancelling the pending long press stops a drag from also triggering the
					// long-click action.
					if (view.isLongClickable()) {
						view.cancelLongPress();
					}
				}
			}
		}
		// Every event still reaches the view, so taps keep producing clicks.
		view.onTouchEvent(event);
		return r;
	}
}
