package com.veldavel.xanimateclock.core.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.veldavel.xanimateclock.R;

public class Select_storageActivity extends com.veldavel.xanimateclock.BaseStorageActivity
{

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // The picker is shown only when externalStorage is non-null; otherwise nothing is shown after the superclass
    // setup.
    if (externalStorage != null)
    {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
      DialogInterface.OnClickListener choiceListener = new StorageChoiceListener(this);
      DialogInterface.OnClickListener cancelButtonListener = new StorageCancelButtonListener(this);
      DialogInterface.OnCancelListener cancelListener = new StorageDialogCancelListener(this);
      // Item order fixes the index passed to the choice listener: 0 internal, 1 external, with 0
      // preselected.
      builder.setTitle(getString(R.string.select_storage)).setIcon(R.drawable.icon).setSingleChoiceItems(new String[] {
          getString(R.string.internal_storage), getString(R.string.external_storage)
      }, 0, choiceListener).setNegativeButton(R.string.Cancel, cancelButtonListener).setCancelable(true)
        .setOnCancelListener(cancelListener).show();
    }
  }
}
