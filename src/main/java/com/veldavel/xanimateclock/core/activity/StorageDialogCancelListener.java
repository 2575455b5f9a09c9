package com.veldavel.xanimateclock.core.activity;

import android.content.DialogInterface;

/**
 * Back or a touch outside the dialog: the picker closes without a result.
 */
class StorageDialogCancelListener implements DialogInterface.OnCancelListener
{
  final Select_storageActivity activity;

  StorageDialogCancelListener(Select_storageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    activity.finish();
  }
}
