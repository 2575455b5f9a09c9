package com.veldavel.xanimateclock.core.activity;

import android.content.DialogInterface;

/**
 * Cancel button: the picker closes without a result.
 */
class b implements DialogInterface.OnClickListener
{
  final Select_storageActivity activity;

  b(Select_storageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.finish();
  }
}
