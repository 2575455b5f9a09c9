/*
 * Shows a popup menu for one home-screen widget, chosen by the EXTRA_APPWIDGET_ID in the launching
 * intent and looked up in XWidgetManager. onCreate lists the widget's own buttons with action ids
 * from 2000 upward, then a separator, then built-in entries with small ids. handleItemClick turns
 * the clicked row into an action id and either runs a built-in action, starts another activity, or
 * runs the button's command. finishOnStop is shared by all paths: most paths that close the menu
 * or start another activity set it to false first, and onStop ends the menu only while it is still
 * true.
 */
package com.veldavel.xanimateclock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.veldavel.xanimateclock.app.AppRegistry;
import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.editor.DataSource;
import com.veldavel.xanimateclock.view.ClockHandSetting;
import com.veldavel.xanimateclock.view.WidgetItem;

import java.util.ArrayList;

public class XWMenuActivity extends Activity {
		
	/**
	 * Resolved from appWidgetId in onCreate; action 999 reads its owner package and key.
	 */
	WidgetBase widget;
	ListView menuListView;
	ArrayList menuItems;
	private MenuAdapter menuAdapter;

	/**
	 * While true, onStop finishes the menu, so it also closes when the user leaves it in some
	 * other way.
	 */
	boolean finishOnStop=true;

	private Context appContext;
	private XWidgetManager widgetManager;
	private int appWidgetId;
	private String widgetKey=null;
	
	public void closeMenu(){
		finish();
	}
	
	/**
	 * Counts "-" button labels plus the trailing separator row; only a nonzero count installs the
	 * GlobalLayoutListener.
	 */
	int separatorCount=0;

	/**
	 * Dispatches on the row's action id: ids below 2000 are built-in actions, and ids from 2000
	 * upward are widget buttons. For example, the third button got id 2002 in onCreate and maps
	 * back to button index 2 below.
	 */
	protected void handleItemClick(ListView listView,View view,int position,long id){
		MenuEntry menuItem=(MenuEntry) menuAdapter.getItem(position);
		if(menuItem==null) return;

		int action=menuItem.getActionId();

		if(action==999){
			AppRegistry.getInstance().register(widget.getOwnerPackage(), widget.getWidgetKey());
			
			finish();
			finishOnStop=false;
			closeMenu();
			return;
		}
		if(action==2){
			DataSource.openEditor(this,widgetKey);
			finish();
			return;
		}
		
		if(action==1){
			finishOnStop=false;
			Intent intent = new Intent(this, XWConfigActivity.class);
			// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so it is set only from that level
			// up, with FLAG_ACTIVITY_NEW_TASK, without which it is ignored.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		      }
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);	
			intent.putExtra("selectWidget", true);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,R.anim.fade_out);
			
			finish();
			return;
		}
		
		if(action==3){
			finishOnStop=false;
			Intent intent=new Intent(this, WidgetPreference.class); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// Each widget id gets its own data URI, so these intents are not equal under
			// Intent.filterEquals for different widgets.
			Uri dataUri=Uri.withAppendedPath(Uri.parse("URI_SCHEME://widget/id/"), String.valueOf(appWidgetId));	
	        intent.setData(dataUri);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			startActivity(intent);

			overridePendingTransition(R.anim.slide_to_left,R.anim.fade_out);
			
			finish();
			return;
		}
		
		
		if(action==4){
			finishOnStop=false;
			WidgetBase wb=widgetManager.getWidget(appWidgetId);
			if(wb!=null){
				// Action 4 flips showSecondHand on the element labelled "${SecondPercent}" and
				// redraws. If that element is missing, nothing changes; if the widget is missing,
				// the menu also stays open.
				ClockHandSetting clock = wb.findElementByLabel("${SecondPercent}");
				if(clock!=null){
					clock.showSecondHand=!clock.showSecondHand;
					wb.refresh();
				}
				finish();
			}
			return;
		}
		if(action==5){
			finishOnStop=false;
			WidgetBase wb=widgetManager.getWidget(appWidgetId);
			if(wb!=null){
				// Action 5 toggles click-to-open-clock, stores it under "isClickOpenClock", and
				// re-runs onMeasured with the widget's current width and height limits.
				wb.openClockOnClick=!wb.openClockOnClick;
				wb.writeBoolean("isClickOpenClock", wb.openClockOnClick);
				wb.onMeasured(wb.getWidthLimit(), wb.getHeightLimit());
				finish();
			}
			return;
		}
		
		// widget buttons are numbered from 2000
		action=action-2000;
		
		// Ids below 2000 that match no branch above end here, for example the separator row with
		// id 0.
		if(action<0) return;

		WidgetBase wb=widgetManager.getWidget(appWidgetId);
		// Returns when the widget is gone or the index is past the end of its button list.
		if((wb==null)||(action>wb.getButtons().size())) return;

		WidgetItem buttonObject=(WidgetItem)wb.getButtons().get(action);
		
		if(buttonObject==null) return;
			
			
		String command=buttonObject.getCommand();

		// A button with a null or empty command does nothing and leaves the menu open.
		if((command==null)||("".equals(command))) return;
		XWLib.runCommandForTarget(wb, buttonObject.getTarget(), command);

		finishOnStop=false;
		closeMenu();
	}
	
	/**
	 * A touch outside the decor view's hit rect closes the menu, but the event is still passed to
	 * super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialogBounds = new Rect();
			getWindow().getDecorView().getHitRect(dialogBounds);
			if(!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
				finishOnStop=false;
				closeMenu();
			}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Lets the menu show over the lock screen and dismiss the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		widgetManager=XWidgetManager.getInstance(this.getApplicationContext());
		
		appContext=getApplicationContext();
		Intent intent=getIntent();
		// Defaults to -1 when the extra is missing; if no widget matches, a toast is shown and the
		// activity ends.
		appWidgetId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);

		widget=widgetManager.getWidget(appWidgetId);

		if(widget==null){
			Toast.makeText(this, "bad appWidgetId:"+appWidgetId , Toast.LENGTH_SHORT).show();
            finish();
			return;
		}
		
		widgetKey=widget.getWidgetKey();
		
		setContentView(R.layout.xwmenuactivity);
		setTitle(widget.getId());
		findViewById(R.id.layoutroot).setOnClickListener(new RootClickListener(this));
		
		menuListView=(ListView)findViewById(R.id.menulistview);
		menuListView.setDivider(null);
		menuItems=new ArrayList();

		// build menu items
		if(widget!=null){
			separatorCount=0;
			// Widget buttons come first, in list order, each labelled through
			// XWLib.translateString with id 2000 + index, which handleItemClick reverses.
			for(int i=0;i<widget.getButtons().size();i++){
				WidgetItem buttonObj = (WidgetItem)widget.getButtons().get(i);
				boolean isSeparator="-".equals(buttonObj.getLabel());
				
				if(isSeparator) separatorCount++;
				
				menuItems.add(new MenuEntry(XWLib.translateString(buttonObj.getLabel()),i+2000));
			}
			// A separator with id 0 divides the buttons from the built-in entries, and it is added
			// only when there are buttons.
			if(widget.getButtons().size()>0){
				menuItems.add(new MenuEntry("-", 0));
				separatorCount++;
			}
			// The built-in entries pass appWidgetId to their targets, so they are listed only for
			// a positive id.
			if(appWidgetId>0){
				menuItems.add(new MenuEntry(getResources().getString(R.string.SelectWidget), 1));
				menuItems.add(new MenuEntry(getResources().getString(R.string.show_hide_sec_hand), 4));
				menuItems.add(new MenuEntry(getResources().getString(R.string.action_settings), 3));
			}
		}
		menuAdapter=new MenuAdapter(this);
		menuAdapter.setItems(menuItems);
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnItemClickListener(new MenuItemClickListener(this));
		
		if(separatorCount>0){
		menuListView.getViewTreeObserver().addOnGlobalLayoutListener(
				    new GlobalLayoutListener(this));
		}
	}
	
	@Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
       boolean ret;
       // Back on key down closes the menu and clears finishOnStop, so onStop does not close it a
       // second time.
       if(keyCode==KeyEvent.KEYCODE_BACK&&(event.getAction()==KeyEvent.ACTION_DOWN)){
    	   finishOnStop=false;
    	   closeMenu();
    	   ret=true;
       } else {
    	   ret = super.onKeyDown( keyCode,event );
       }
       
       return ret;
    }
	
	@Override
	  protected void onStop() {
		// when user clicks button to open new activity - do not stop it
		if(finishOnStop) closeMenu();
	    
		super.onStop();
	  }
}
