/*
 * Closes the storage picker when its cancel button is pressed: the dialog is dismissed first, then
 * the activity finishes, and no result is set here.
 */
package com.veldavel.xanimateclock.core.activity;

import android.content.DialogInterface;

/**
 * Cancel button: the picker closes without a result.
 */
class StorageCancelButtonListener implements DialogInterface.OnClickListener
{
  final Select_storageActivity activity;

  StorageCancelButtonListener(Select_storageActivity activity)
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
