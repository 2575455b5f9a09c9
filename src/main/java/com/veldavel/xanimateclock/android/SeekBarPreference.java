/*
 * Draws a titled seek bar with optional splash text, summary and numeric value, using its own
 * layout. getView inflates a row or reuses the given one, and onBindView wires it. The XML
 * constructor reads text, summary, defaultValue and max from the android attribute namespace and
 * resolves text written as a reference through string resources. progress is the shared state:
 * onSetInitialValue seeds it, onBindView replaces it with the persisted int when persistence is
 * on, and onProgressChanged refreshes the label.
 */
package com.veldavel.xanimateclock.android;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldavel.xanimateclock.R;

/**
 * Preference showing a seek bar and its numeric value. Each change is passed to the change listener
 * and, when it accepts the value and persistence is on, stored as an int.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * After construction, holds the resolved string, the raw attribute, "@" plus the id when
	 * lookup fails, or null.
	 */
	private String text;
    private String summary;
	private TextView splashText;
	private TextView titleText;
	private TextView summaryText;
	private TextView valueText;
	/**
	 * Upper bound given to the seek bar, taken from the max attribute and 100 when it is absent.
	 */
	private int maxValue=100;
	/**
	 * Fallback for getPersistedInt when nothing is stored, taken from the defaultValue attribute
	 * and 0 when it is absent.
	 */
	private int defaultValue=0;
	private SeekBar seekBar;

	/**
	 * Value shown by both the bar and the label.
	 */
	private int progress;
	
	private LayoutInflater inflater;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","text");
		
		// Only text written as a reference is looked up; a resource id of 0 leaves the raw text as
		// it is.
		if (text!=null && text.startsWith("@")) {
			// try to get text from resource id
			int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","text", 0);
			if (id>0) {
				try {
					text = context.getString(id);
				} catch (Exception e) {
					// Keeps the id visible instead, so id 42 shows as "@42".
					text="@"+id;
				}
			}
		}
        // A summary that is no string resource is kept as written, or stays null when absent.
        int summaryId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","summary",0);
        summary = summaryId>0 ? context.getString(summaryId) : attrs.getAttributeValue("http://schemas.android.com/apk/res/android","summary");
		defaultValue=attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
				"defaultValue", 0);
		maxValue=attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
				"max", 100);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SeekBarPreference(Context context) {
		super(context);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view;
		if (convertView==null)
			view=inflater.inflate(R.layout.seekbar_preference_view, null);
		else view=convertView;
		
		onBindView(view);
		return view;
	}
	
	@Override
	protected void onBindView(View view) {

		seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
		splashText = (TextView) view.findViewById(R.id.splash);
		titleText = (TextView) view.findViewById(R.id.title);
		valueText = (TextView) view.findViewById(R.id.value);
        summaryText = (TextView) view.findViewById(R.id.summary);

		if (titleText!=null) titleText.setText(getTitle());
		if (splashText!=null) splashText.setText(text==null ? "" : text);
        if (summaryText!=null) summaryText.setText(summary==null ? "" : summary);
		if (seekBar!=null) seekBar.setOnSeekBarChangeListener(this);
		
		
		// With persistence on, each bind replaces progress with the stored value, or with
		// defaultValue when nothing is stored.
		if (shouldPersist()){
			progress=getPersistedInt(defaultValue);
		}
		
		if (valueText!=null) valueText.setText(""+progress);
		
		// The max is set before the progress so the value is not clamped. With max 200 and
		// progress 150, the reverse order would clamp 150 to the seek bar's initial max of 100.
		seekBar.setMax(maxValue);
		// The listener is already set above, so this call can fire onProgressChanged, which passes
		// the value to the change listener and may persist it again.
		seekBar.setProgress(progress);
		
	}

	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		
		// The fromUser flag is ignored, so changes made in code also update the label and reach
		// the change listener.
		valueText.setText(""+progress);
		
		// A value that the change listener rejects is not stored.
		if (this.callChangeListener(progress) && shouldPersist()) persistInt(progress);

	}

	@Override
	public void onStartTrackingTouch(SeekBar sb) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar sb) {
	}


	/**
	 * The defaultValue parameter is used only when not restoring, and a non-Integer value there
	 * fails the cast. Restoring with persistence off gives 0.
	 */
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);
	    if (restorePersistedValue) {
            // Restore existing state
	    	
            progress = shouldPersist() ? getPersistedInt(this.defaultValue)
       			 : 0;
        } else if (defaultValue != null) {
            // Use the given default value
            progress = (Integer) defaultValue;
            
        } else {
            progress = 0;
        }
	}
}
