/*
 * Lists every activity that answers the launcher's main intent, sorted by display name, and starts
 * the tapped one through Launcher before closing. The apps list and the adapter's names share
 * positions, so a tapped row's index picks its app.
 */
package com.veldavel.xanimateclock.core.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veldavel.xanimateclock.core.Launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opened by a widget's "!open=@": lists the launchable apps by name, and opens the one picked.
 */
public class ShortcutCoreActivity extends ListActivity {

	private List apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = pm.queryIntentActivities(main, 0);
		// Sorting comes before the names are built, so each label sits at the same index as its
		// ResolveInfo, which onListItemClick relies on.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		List names = new ArrayList();
		for (int i = 0; i < apps.size(); i++) {
			names.add(((ResolveInfo) apps.get(i)).loadLabel(pm).toString());
		}
		setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ResolveInfo app = (ResolveInfo) apps.get(position);
		// The "package/class" text makes Launcher build an explicit main launcher intent for that
		// activity.
		Launcher.launch(app.activityInfo.packageName + "/" + app.activityInfo.name, null);
		finish();
	}
}
