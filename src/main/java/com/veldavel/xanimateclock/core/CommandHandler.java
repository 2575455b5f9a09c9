package com.veldavel.xanimateclock.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.veldavel.xanimateclock.app.WidgetBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of every core: a named source of values (read by the widget's texts as ${name}) and a
 * target of commands. XWidgetManager.runPendingActions runs execute() on each enabled core when
 * its interval has passed since the last run, or at the next pass after requestUpdate().
 * Per-widget settings live in the "widget<id>" preferences, under "<core id>.<key>".
 */
public abstract class CommandHandler {

	protected WidgetBase widget;
	private String id = "";
	private Map values = new HashMap();

	private boolean enabled = true;
	private boolean once = false;
	private boolean active = false;
	private boolean started = false;
	private boolean autoStart = true;
	protected boolean autoUpdate = true;
	/**
	 * Milliseconds between two runs of execute().
	 */
	private int interval = 1000;
	public long lastRun = 0;

	public CommandHandler(WidgetBase widget) {
		this.widget = widget;
	}

	public abstract String getCoreName();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The key that names this core in its widget (WidgetBase.findCoreByName), as passed in the
	 * "core" extra to the screens that edit it.
	 */
	public String getCoreKey() {
		return getId();
	}

	public WidgetBase getWidget() {
		return widget;
	}

	public void setWidget(WidgetBase widget) {
		this.widget = widget;
	}

	/**
	 * Reads id, enabled, autoStart, autoUpdate and interval (ms) from the core's tag.
	 */
	public boolean readAttributes(AttributeSet attrs) {
		String s = attrs.getAttributeValue(null, "id");
		if (s != null) {
			setId(s);
		}
		enabled = attrs.getAttributeBooleanValue(null, "enabled", enabled);
		autoStart = attrs.getAttributeBooleanValue(null, "autoStart", autoStart);
		autoUpdate = attrs.getAttributeBooleanValue(null, "autoUpdate", autoUpdate);
		setInterval(attrs.getAttributeIntValue(null, "interval", interval));
		return true;
	}

	// ---- values

	public void setValue(String key, Object value) {
		synchronized (values) {
			values.put(key.toLowerCase(), value == null ? null : String.valueOf(value));
		}
	}

	public void setLabel(String key, String value) {
		setValue(key, value);
	}

	/**
	 * Keys match ignoring case; an unknown key gives null.
	 */
	public String getValue(String key) {
		if (key == null) {
			return null;
		}
		synchronized (values) {
			return (String) values.get(key.toLowerCase());
		}
	}

	public void clearValues() {
		synchronized (values) {
			values.clear();
		}
	}

	/**
	 * Replaces each ${name} in text by this core's value of name; names the core does not know are
	 * left as written, so "${Hour}:${Minute}" gives "9:05" on the clock core.
	 */
	public String resolveValue(String text) {
		if (text == null || text.indexOf("${") < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (true) {
			int start = text.indexOf("${", pos);
			int end = start < 0 ? -1 : text.indexOf('}', start + 2);
			if (end < 0) {
				sb.append(text.substring(pos));
				return sb.toString();
			}
			sb.append(text, pos, start);
			String name = text.substring(start + 2, end).trim();
			String value = getValue(name);
			// A core gives null, or the name itself (NetMonitorCore), for a name it doesn't know.
			sb.append(value != null && !value.equals(name) ? value : text.substring(start, end + 1));
			pos = end + 1;
		}
	}

	public boolean keyMatches(String key, String name) {
		return key != null && key.equalsIgnoreCase(name);
	}

	public boolean textEquals(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}

	public boolean textStartsWith(String text, String prefix) {
		return text != null && prefix != null
				&& text.toLowerCase().startsWith(prefix.toLowerCase());
	}

	// ---- per-widget settings

	private SharedPreferences getPrefs() {
		return widget.getContext().getSharedPreferences(
				"widget" + widget.getWidgetId(), Context.MODE_PRIVATE);
	}

	private String prefKey(String key) {
		return (id == null || id.length() == 0) ? key : id + "." + key;
	}

	public String readValue(String key, String def) {
		return getPrefs().getString(prefKey(key), def);
	}

	public boolean readValue(String key, boolean def) {
		return getPrefs().getBoolean(prefKey(key), def);
	}

	public int readValue(String key, int def) {
		return getPrefs().getInt(prefKey(key), def);
	}

	public void writeValue(String key, String value) {
		getPrefs().edit().putString(prefKey(key), value).commit();
	}

	public void writeValue(String key, boolean value) {
		getPrefs().edit().putBoolean(prefKey(key), value).commit();
	}

	public void writeValue(String key, int value) {
		getPrefs().edit().putInt(prefKey(key), value).commit();
	}

	public void saveSetting(String key, int value) {
		writeValue(key, value);
	}

	// ---- commands

	/**
	 * Returns true when the core handled the command, so XWLib.runCommandForTarget skips the
	 * generic "!" commands; the base handles none.
	 */
	public boolean handleCommand(Object sender, String command) {
		return false;
	}

	// ---- life cycle and update timing

	/**
	 * Called for every core once its widget's layout is read.
	 */
	public void init() {
	}

	/**
	 * Called before start for cores that start with their widget.
	 */
	public void prepare() {
	}

	/**
	 * Starts the core with a first update, so its values are there for the first drawing.
	 */
	public void start() {
		started = true;
		execute();
	}

	/**
	 * Reads the core's values; cores override it.
	 */
	public void update() {
	}

	/**
	 * Reads the values and redraws the widget with them.
	 */
	public void refresh() {
		update();
		if (widget != null) {
			widget.refresh();
		}
	}

	/**
	 * One run of the core, as XWidgetManager.runPendingActions does it.
	 */
	public void execute() {
		lastRun = System.currentTimeMillis();
		once = false;
		refresh();
	}

	/**
	 * The next pass of runPendingActions runs this core whatever its interval.
	 */
	public void requestUpdate() {
		once = true;
	}

	public void destroy() {
		active = false;
		started = false;
		clearValues();
	}

	public boolean isEnabled() {
		return enabled && active && started && (autoUpdate || once);
	}

	public boolean isOnce() {
		return once;
	}

	public int getDelay() {
		return interval;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setUpdateInterval(int interval) {
		setInterval(interval);
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	/**
	 * The timer is the core's periodic update (PhotoAlbumCore's slide show).
	 */
	public void setTimerEnabled(boolean enabled) {
		setAutoUpdate(enabled);
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
