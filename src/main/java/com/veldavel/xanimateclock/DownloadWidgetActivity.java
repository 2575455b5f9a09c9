/*
 * Detail screen for a single downloadable widget. Its title, rating, image, author, size, download
 * count, update date and description all come from extras of the launching intent. The rating
 * decides whether the download button starts DownloadWidgetService or shows an upgrade dialog.
 * Every exit path goes through finishWithResult, so the caller always receives RESULT_FIRST_USER.
 */
package com.veldavel.xanimateclock;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.app.ActionBar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.veldavel.xanimateclock.util.NetworkUtil;
import com.veldavel.xanimateclock.util.WebImageView;

public class DownloadWidgetActivity extends BaseActivity {
	public String rating="";
	/**
	 * Set in onCreate from the rating extra. It gates DownloadButtonClicked.
	 */
	public boolean isFree=false;
	GestureDetector gestureDetector;
	/**
	 * Created when the field is initialised, but the detector that uses it is built only in
	 * onCreate.
	 */
	private GestureDetector.OnGestureListener gestureListener=new DownloadGestureListener(this);
	private int sessionMode=0;
	public void DownloadButtonClicked(View v){
		// The checks run in a fixed order: free rating, then SD card, then network. The first one
		// that fails shows its message and stops the download.
		if(isFree==false){
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.notice))
				.setMessage(getString(R.string.free_version_limit))
				.setPositiveButton(R.string.upgrade_pro,
				new UpgradeClickListener(this)
			    ).show();
			return;
		}
		if(!XWLib.isSdCardMounted())
		{
			Toast.makeText(this,getResources().getString(R.string.can_not_find_sdcard),	
				Toast.LENGTH_SHORT
			).show();
			return;
		}
		if(!NetworkUtil.isNetworkAvailable(getApplicationContext())){
			Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent myIntent=getIntent();
		
		// The start intent is also stored in XWLib.lastIntent; DownloadWidgetService sets that
		// field back to null when it stops. An id extra missing from the launching intent becomes
		// -1, and the service ignores it.
		XWLib.lastIntent=new android.content.Intent(getApplicationContext(), DownloadWidgetService.class);
		XWLib.lastIntent.putExtra("id",myIntent.getIntExtra("id",-1));
		XWLib.lastIntent.putExtra("title",myIntent.getStringExtra("title"));
		XWLib.lastIntent.putExtra("link",myIntent.getStringExtra("link"));
		XWLib.lastIntent.putExtra("cancel_download",false);
		startService(XWLib.lastIntent);
		
		// The button label changes before the activity finishes, right after the service is asked
		// to download.
		Button bt=(Button)findViewById(R.id.download_button);
		bt.setText(getResources().getString(R.string.downloading_widget));
		bt.setEnabled(false);
		this.finishWithResult();

		return;
	}

	public void finishWithResult() {
		// RESULT_FIRST_USER is returned for every exit from this screen, whether or not a download
		// was started.
		this.setResult(RESULT_FIRST_USER);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// Back is consumed on ACTION_DOWN and finishes with the result, instead of the default
		// finish.
		if(keyCode== KeyEvent.KEYCODE_BACK && event.getAction()==android.view.KeyEvent.ACTION_DOWN){
			this.finishWithResult();
			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=false;
		if(item.getItemId()==android.R.id.home){
			this.finishWithResult();
			result=true;
		}else{
			result=super.onOptionsItemSelected(item);
		}
		return result;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch reaching the activity goes to the gesture detector, and its return value
		// decides whether the event is consumed.
		return this.gestureDetector.onTouchEvent(event);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_widget_layout);
		ActionBar ab=getSupportActionBar();
		// getSupportActionBar must return a non-null bar here, because it is dereferenced straight
		// away.
		ab.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.main_title_background));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		gestureDetector = new GestureDetector(this, gestureListener);
		// Reads the "dc" int preference from XWLib's file, with 1 as the default.
		this.sessionMode = XWLib.getIntPrefFromFile(null, this, "dc", 1);
		Intent myIntent=getIntent();
		setTitle(myIntent.getStringExtra("title"));
		rating=myIntent.getStringExtra("rating");
		Button downloadButton = (Button) findViewById(R.id.download_button);
		// The rating extra must be present, since equals is called on it. Only ratings of one, two
		// or three filled stars out of five count as free; every other string, including a
		// four-star rating, means the pro version is needed.
		this.isFree=(rating.equals("★★★☆☆") || rating.equals("★★☆☆☆") || rating.equals("★☆☆☆☆"));
		if(isFree){
			downloadButton.setText(R.string.free_download);
		}else{
			downloadButton.setText(R.string.upgrade_pro_to_download);
		}
		findViewById(R.id.xwidget_content_layout).setOnTouchListener(new ContentTouchListener(this));
		this.findViewById(R.id.scrollview1).setOnTouchListener(new ScrollTouchListener(this));
		this.findViewById(R.id.dlgroup).setOnTouchListener(new GroupTouchListener(this));
		
		String imageUrl=myIntent.getStringExtra("img");
		WebImageView img = (WebImageView) findViewById(R.id.img);
		img.resizeOnLayout=true;
		img.setImageURI(Uri.parse(imageUrl));
		img.setOnTouchListener(new ImageTouchListener(this));
		TextView texttitle = (TextView) findViewById(R.id.textapp);
		texttitle.setText(myIntent.getStringExtra("title"));
		texttitle.setOnClickListener(new TitleClickListener(this));
		texttitle.setOnTouchListener(new TitleTouchListener(this));
		TextView infoTextView = (TextView) findViewById(R.id.textver);
		// Author, size, downloads and update date are joined with three spaces. A missing extra
		// appears as the text "null", because Java string concatenation prints null that way.
		infoTextView.setText(getApplicationContext().getString(R.string.author) + ": " + myIntent
							 .getStringExtra("author") + "   " + getApplicationContext().getString(R.string.filesize) + ": " + myIntent
							 .getStringExtra("size") + "   " + getApplicationContext().getString(R.string.downloads) + ": " + myIntent
							 .getStringExtra("downloads") + "   " + getApplicationContext().getString(R.string.updatedate) + ": " + myIntent
							 .getStringExtra("updated")
							);
		infoTextView.setOnClickListener(new InfoClickListener(this));
		infoTextView.setOnTouchListener(new InfoTouchListener(this));
		TextView descTextView = (TextView) findViewById(R.id.textdesc);
		descTextView.setText(myIntent.getStringExtra("description"));
		descTextView.setOnTouchListener(new DescTouchListener(this));
		// If the layout has no ad view, the ad request is built but not used.
		View aview=(AdView) this.findViewById(R.id.aview);
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
		
		if(aview!=null)
		{
			aview.setBackgroundResource(R.color.black);
			aview.setVisibility(	
			
			View.VISIBLE);
			((AdView)aview).loadAd(adRequest);
		}
	}
}
