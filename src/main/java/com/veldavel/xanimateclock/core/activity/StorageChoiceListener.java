package com.veldavel.xanimateclock.core.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * A pick: the chosen folder goes back to the caller as the result's data (0 internal storage,
 * 1 external), and the picker closes.
 */
class StorageChoiceListener implements DialogInterface.OnClickListener
{
  final Select_storageActivity activity;

  StorageChoiceListener(Select_storageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Intent result = new Intent();
    result.setData(Uri.fromFile(which == 0 ? activity.getFilesDir() : activity.externalStorage));
    activity.setResult(Activity.RESULT_OK, result);
    dialog.dismiss();
    activity.finish();
  }
}
