package com.veldavel.xanimateclock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the image file named by the intent's "path" extra. The bitmap and click listener are set
 * only when XWLib.fileExists reports the path exists.
 */
public class Activity_photo_preview extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_photo_preview);
		String path=getIntent().getStringExtra("path");
		if(XWLib.fileExists(path))
		{
			ImageView view=(ImageView)findViewById(R.id.img);
			view.setImageBitmap(XWLib.loadBitmapFromFile(path));
			view.setOnClickListener(new PhotoPreviewCloseListener(this));
		}
	}
}
