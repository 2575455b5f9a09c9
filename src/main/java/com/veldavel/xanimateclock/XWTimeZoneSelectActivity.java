/*
 * onCreate accepts only a command handler that is a PrefsStore, because every read and write goes
 * through it; otherwise the activity finishes. It starts with the stored zone id and name, then
 * ZoneLoaderTask runs on its own thread with uiHandler available to it. refreshAdapter binds the
 * timeZones list to the view, and a list click updates the selection. saveAndClose writes the
 * selection back.
 */
package com.veldavel.xanimateclock;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veldavel.xanimateclock.core.CommandHandler;
import com.veldavel.xanimateclock.core.PrefsStore;

import java.util.List;
import java.util.Map;

/**
 * Lets the user pick a time zone and edit its display name, then stores both in the clock core's
 * settings ("timeZoneId", "timeZoneName").
 */
public class XWTimeZoneSelectActivity extends BaseCoreActivity implements
		AdapterView.OnItemClickListener {

	private ListView zoneListView = null;

	private EditText zoneNameEdit = null;

	private PrefsStore settings = null;
	private String selectedZoneId;
	private String selectedZoneName;
	List timeZones;


	/**
	 * Binds each map's "offset" and "name" values to txt_id and txt_name; timeZones must already
	 * be set.
	 */
	final void refreshAdapter() {
		SimpleAdapter adapter = new SimpleAdapter(this,
				timeZones,
				R.layout.xml_timezone_item,
				new String[] {"offset", "name"},
				new int[] { R.id.txt_id, R.id.txt_name }
		);
		zoneListView.setAdapter(adapter);
	}

	Handler uiHandler = new ZoneHandler(this);

	/**
	 * The saved name is the edit box text, so a name typed by the user replaces the one taken from
	 * the list.
	 */
	protected void saveAndClose() {
		selectedZoneName=zoneNameEdit.getText().toString();
		settings.writeValue("timeZoneId",selectedZoneId);
		settings.writeValue("timeZoneName",selectedZoneName);
		// refresh follows both writes, so the core sees the id and name together.
		settings.refresh();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xwtime_zone_select);
		
		CommandHandler cHandler = getCommandHandler();
		
		if(!(cHandler instanceof PrefsStore)){
			finish();
			return;
		}
		
		settings = (PrefsStore) cHandler;
		
		selectedZoneId = settings.getSettings().getTimeZoneId();
		
		zoneNameEdit =  (EditText) findViewById(R.id.edit_zoneName);
		zoneNameEdit.setText(settings.readValue("timeZoneName", ""));

		zoneListView = (ListView) findViewById(R.id.timezone_listView);
		zoneListView.setOnItemClickListener(this);
		
		// Zones load off the UI thread, so the list stays empty until the loader delivers them.
		new Thread(new ZoneLoaderTask(this)).start();
		
		findViewById(R.id.buttonDone).setOnClickListener(new DoneClickListener(this));
	}

	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		selectedZoneId=(String)((Map)timeZones.get(position)).get("id");
		selectedZoneName = (String)((Map)timeZones.get(position)).get("name");
		// Puts the text between the first '(' and the first ')' in the name box; for example,
		// "Paris (Central European Time)" gives "Central European Time".
		zoneNameEdit.setText(selectedZoneName.subSequence(selectedZoneName.indexOf('(')+1,selectedZoneName.indexOf(')')));
	}
}
