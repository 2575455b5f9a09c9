/*
 * Forwards a long press on any view to the registry, keyed by the view's id, and always reports it
 * consumed.
 */
package com.veldavel.xanimateclock.app;

import android.view.View;

class WidgetLongClickListener
  implements View.OnLongClickListener
{
  final AppRegistry registry;

  WidgetLongClickListener(AppRegistry registry)
  {
    this.registry = registry;
  }

  @Override
  public boolean onLongClick(View view) {
    this.registry.handleLongClick(view.getId());
    return true;
  }
}
