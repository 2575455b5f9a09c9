/*
 * Unpacks a widget archive opened through an ACTION_VIEW intent. When no SD card is mounted, it
 * shows an error and the button instead of the progress bar. Otherwise it takes the file path from
 * the intent data and, if the file exists, starts UnzipTask on a new thread. The public fields
 * hold the state that UnzipTask and ProgressHandler, which both receive this activity, can reach.
 */
package com.veldavel.xanimateclock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class XWUnzipWidget extends BaseWidgetActivity {
	public File archiveFile;
	public String archivePath;
	public Button actionButton;
	public TextView statusText;
	public ProgressBar progressBar;
	
	Handler uiHandler = new ProgressHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.xw_unzip_widget);
		
		statusText=(TextView)findViewById(R.id.txtinfo);
		progressBar=(ProgressBar)findViewById(R.id.pb);
		actionButton = (Button)findViewById(R.id.bt);
		if(!XWLib.isSdCardMounted()) {
			statusText.setText(R.string.can_not_find_sdcard);
			progressBar.setVisibility(View.INVISIBLE);
			actionButton.setVisibility(View.VISIBLE);
		} else {
		
		Intent intent = getIntent();
		if(Intent.ACTION_VIEW.equals(intent.getAction())){
			archivePath=intent.getData().getPath();		
			archiveFile=new File(archivePath);
	        // For a missing file no task starts, and the screen stays as the layout defines it.
	        if(!archiveFile.exists()) return;
		
	        statusText.setText(getResources().getString(R.string.unpacking_widget)+": "+archiveFile.getName());
	        new Thread(new UnzipTask(this)).start();
		}
		}
	}
}
