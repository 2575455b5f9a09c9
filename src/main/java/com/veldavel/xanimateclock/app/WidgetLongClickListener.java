package com.veldavel.xanimateclock.app;

import android.view.View;

/**
 * Forwards a long press to the registry by view id and always consumes it.
 */
class WidgetLongClickListener
  implements View.OnLongClickListener
{
  final AppRegistry handler;

  WidgetLongClickListener(AppRegistry paramAppRegistry)
  {
    this.handler = paramAppRegistry;
  }

  @Override
  public boolean onLongClick(View paramView) {
    this.handler.handleLongClick(paramView.getId());
    return true;
  }
}
