/*
 * Background service that downloads widget files, one DownloadTask per widget id. A download
 * starts from an intent carrying id, title and link. A second intent with cancel_download for the
 * same id cancels it, and that cancel intent is placed in the notification's contentIntent. The
 * tasks and notifications maps hold the active downloads and block duplicate starts. Intents with
 * check_exit ask stopIfIdle whether the service may stop.
 */
package com.veldavel.xanimateclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

public class DownloadWidgetService extends Service {
	/**
	 * Running DownloadTask keyed by widget id; an int key is autoboxed to Integer.
	 */
	public HashMap tasks=null;
	/**
	 * Notification shown for each active download id. Its size decides whether stopIfIdle stops
	 * the service.
	 */
	public HashMap notifications=null;
	NotificationManager notificationManager=null;
	public void checkAndStop()
	{
		stopIfIdle(false);
	}
	/**
	 * Without force, any of configActivityCreated, pendingCount, frameCount or weatherActivityCreated equal to 1 keeps the
	 * service running. Otherwise it stops only when no download notification remains.
	 */
	public void stopIfIdle(boolean force)
	{
		if(!force){
			if(XWLib.configActivityCreated==1||XWLib.pendingCount==1||XWLib.frameCount==1||XWLib.weatherActivityCreated==1){
				return;//不停服务什么都不做
			}
		}
			
		if(notifications.size()<=0)//没有通知
		{
			// When stopping, the service also clears XWLib.lastIntent and sets isWidgetActive.
			stopService(new Intent(getApplicationContext(),DownloadWidgetService.class));
			XWLib.lastIntent=null;
			XWLib.isWidgetActive=true;
			return;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		// The maps and manager are created only once, so the state survives repeated onCreate
		// calls on the same instance.
		if(tasks==null){
			tasks=new HashMap();
		}
		if(notifications==null){
			notifications=new HashMap();
		}
		if(notificationManager==null){
			notificationManager = (NotificationManager) 
				this.getSystemService(Context.NOTIFICATION_SERVICE);
			// Android 8+ shows a notification only in a channel.
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O)notificationManager.createNotificationChannel(new android.app.NotificationChannel("download",getString(R.string.start_download_widget),NotificationManager.IMPORTANCE_LOW));
		}
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// A null intent does nothing. Every branch returns the superclass result.
		if(intent==null){
			return super.onStartCommand(intent, flags, startid);
		}
		if(intent.getBooleanExtra("check_exit",false)){
			this.stopIfIdle(intent.getBooleanExtra("must_exit",false));
			return super.onStartCommand(intent, flags, startid);
		}
		if(!XWLib.isSdCardMounted()){
			return super.onStartCommand(intent, flags, startid);
		}
		// Runs before the id check, so the app directories are created even for an intent that is
		// then ignored.
		XWLib.createAppDirectories();
		int id=intent.getIntExtra("id",-1);
		if(id<0){
			return super.onStartCommand(intent, flags, startid);
		}else{
			// A cancel removes both entries, cancels the system notification even when none is
			// recorded, and then lets checkAndStop decide whether to stop.
			if(intent.getBooleanExtra("cancel_download",false)){
				Notification notif=(Notification)this.notifications.get(id);
				if(notif!=null)this.notifications.remove(id);
				this.notificationManager.cancel(id);
				AsyncTask task=(AsyncTask)this.tasks.get(id);
				if(task!=null)
				{
					this.tasks.remove(id);
					task.cancel(true);
				}
				this.checkAndStop();
				return super.onStartCommand(intent, flags, startid);
			}else{
				String title=intent.getStringExtra("title");
				String link=intent.getStringExtra("link");
				// Spaces, parentheses and both slashes become underscores. For example, "My Clock
				// (v2)" gives "My_Clock__v2_.xwp".
				String filename=title.replace(" ","_").replace("(","_").replace(")","_").replace("/","_").replace("\\","_")+".xwp";

				String cachePath=android.os.Environment.getExternalStorageDirectory().getPath()+"/"+XWLib.appDirName+"/Cache/";
				Notification notif=(Notification)this.notifications.get(id);
				// An id that already has a notification or a task is ignored, so only one download
				// runs per id.
				if(notif!=null){
					return super.onStartCommand(intent, flags, startid);
				}
				AsyncTask task=(AsyncTask)this.tasks.get(id);
				if(task!=null){
					return super.onStartCommand(intent, flags, startid);
				}
				File file=new File(cachePath);
				if(!file.exists()){
					// mkdir creates only the final Cache folder; its parents come from
					// createAppDirectories.
					file.mkdir();
				}

				// Parameters for the task, in order: id as text, title, link, file name, full
				// target path.
				String[]params=new String[]{""+id,title,link,filename,cachePath+filename};
				
				Intent cancelIntent=new Intent(getApplicationContext(),DownloadWidgetService.class);
				cancelIntent.putExtra("id",id);
				cancelIntent.putExtra("cancel_download",true);

				// Using the id as the request code gives each download its own cancel
				// PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an earlier one with
				// the same id.
				PendingIntent pendingIntent=PendingIntent. 
					getService(getApplicationContext(), id,
							   cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); 
				notif=android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O?new Notification.Builder(this,"download").build():new Notification();
				this.notifications.put(id,notif);
				notif.icon = R.drawable.download_notification;
				
				notif.tickerText=this.getResources().getString(R.string.start_download_widget)+" "+title;
				notif.contentIntent = pendingIntent;
				notif.contentView = new RemoteViews(this.getPackageName(),R.layout.down_widget_notification);
				// Progress starts as indeterminate, with a maximum of 100.
				notif.contentView.setProgressBar(R.id.pb,100,0,true);
				notif.contentView.setTextViewText(R.id.down_tv,this.getResources().getString(R.string.start_download_widget)+" "+title);
				notificationManager.notify(id, notif);
				Toast.makeText(getApplicationContext(),this.getResources().getString(R.string.start_download_widget)+" "+title,Toast.LENGTH_SHORT).show();
				task=new DownloadTask(this);
				// The task is recorded before execute, so a repeated start for this id is blocked
				// at once. params is passed as the single varargs element.
				this.tasks.put(id,task);
				task.execute(new String[][]{params});
				return super.onStartCommand(intent, flags, startid);
			}
		}
	}
}
