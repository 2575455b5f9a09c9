package com.veldavel.xanimateclock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

/**
 * Base of the storage picker: externalStorage is the external storage folder, null while none is mounted.
 */
public class BaseStorageActivity extends Activity
{
  public File externalStorage;

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      externalStorage = Environment.getExternalStorageDirectory();
  }
}
