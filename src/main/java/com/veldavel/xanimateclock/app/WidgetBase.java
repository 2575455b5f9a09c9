/*
 * Loads a clock widget's layout, its elements and its command handlers from a widget folder or
 * from another package's assets, draws them on a canvas, and routes clicks to hotspots or text
 * commands. reload reads widget.xwl and the main layout through WidgetFileReader into the element,
 * core, button and hotspot lists, then reloadIni pulls rotation, scale, opacity, align and the
 * click command from preferences named "widget" plus the id. refresh arms a layout pass that
 * loadLayout hands to the subclass's onLayout only while the widget is not suspended and not
 * started. finishLoad then starts the cores and posts runnables to the main handler, and clearAll
 * tears everything down.
 */
package com.veldavel.xanimateclock.app;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.XWMenuActivity;
import com.veldavel.xanimateclock.core.CommandHandler;
import com.veldavel.xanimateclock.core.Launcher;
import com.veldavel.xanimateclock.core.activity.ShortcutCoreActivity;
import com.veldavel.xanimateclock.editor.Sizable;
import com.veldavel.xanimateclock.util.BitmapDecoder;
import com.veldavel.xanimateclock.util.CountParser;
import com.veldavel.xanimateclock.util.WidgetFileReader;
import com.veldavel.xanimateclock.view.ClockHandSetting;
import com.veldavel.xanimateclock.view.Hotspot;
import com.veldavel.xanimateclock.view.TextElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public abstract class WidgetBase extends CanvasView implements Sizable {

    /**
     * Shared by every instance in the process. Hashtable methods are synchronized, so lookups from
     * widgets on different threads do not corrupt the table.
     */
    private static Hashtable typefaceCache = new Hashtable();

    /**
     * Read by drawHotspots: when true, each draw adds a dark overlay and paints every hotspot on
     * top of it.
     */
    public boolean showHotspots;

    /**
     * Filled from the "onClick" preference in reloadIni, or by setClickCommand, which also
     * persists it. A null value makes runCommand fall back to "!openMenu".
     */
    private String clickCmd;
    /**
     * Captured once in the constructor from the display metrics. No code here updates them
     * afterwards.
     */
    int screenWidth;
    int screenHeight;
    boolean ready = false;
    private Context context;
    /**
     * While true, loadLayout does nothing. reload sets it through suspend(), and finishLoad clears
     * it through resume().
     */
    private boolean suspended;

    /**
     * The constructor makes elements, cores and buttons synchronized lists, but hotspots a plain
     * ArrayList. The setters can replace any of them.
     */
    private List elements, cores, hotspots, buttons;

    /**
     * Set false at the start of reload and true at the end of clearAll.
     */
    private boolean loaded;

    /**
     * addListener rejects null and duplicate listeners. clearAll empties the list after posting
     * its final notifications.
     */
    private List listeners = new ArrayList(2);
    private int widgetId;

    /**
     * Names the widget's folder under the widgets directory, and together with widgetId it decides
     * equals and hashCode.
     */
    private String widgetKey = "";

    private String packageName;

    /**
     * Holds the descriptive metadata. copyConfig copies into this instance field by field rather
     * than replacing it.
     */
    private LocalWidgetInfo config = new LocalWidgetInfo();

    /**
     * The setters keep width and height at 1 or more. Both start at 10 until attributes are read.
     */
    private int width = 10, height = 10, widthLimit = 10, heightLimit = 10;

    /**
     * Rotation in degrees, applied in draw around the pivot. reloadIni raises scale to at least
     * 10.
     */
    public int rotation = 0;
    public int scale = 100;
    public int align = 0;
    public int opacity = 100;
    private int layoutWidth, layoutHeight;
    private String tag = "";
    private boolean frozen = false;
    /**
     * Set true when loadLayout hands off to onLayout. onLoadFailed and clearAll set it back to
     * false. While it is true, further loadLayout calls do nothing.
     */
    boolean started = false;
    /**
     * refresh sets this to 100, and loadLayout requires a value above 0, then resets it to 0. Each
     * refresh therefore allows at most one layout pass.
     */
    private int depth = 0;
    public boolean visible = true;
    /**
     * True means files come from the file system or this app's assets. setPackageName turns it
     * false once the owner package's context resolves, and clearAll sets it back to true.
     */
    private boolean localFiles = true;

    /**
     * Computed lazily by getBaseDirectory. setWidgetKey nulls it so that the next call rebuilds it
     * from the new key.
     */
    private String baseDirectory;

    public boolean modified = false;

    public boolean locked = false;

    public boolean openClockOnClick = false;

    /**
     * Rotation pivot as a fraction of the size. For a 200x100 widget, 0.5 and 0.5 rotate around
     * pixel (100, 50).
     */
    float pivotX = 0.5f, pivotY = 0.5f;

    /**
     * The widget id is set before the key. setWidgetKey also resets baseDirectory, so the first
     * getBaseDirectory call derives the folder from this key.
     */
    public WidgetBase(Context context, String widgetKey, int widgetId) {
        setContext(context);
        setWidgetId(widgetId);
        setWidgetKey(widgetKey);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        setElements(Collections.synchronizedList(new ArrayList()));
        setCores(Collections.synchronizedList(new ArrayList()));
        setButtons(Collections.synchronizedList(new ArrayList()));
        setHotspots(new ArrayList());
    }

    public List getHotspots() {
        return hotspots;
    }

    public List getButtons() {
        return buttons;
    }

    public String getName() {
        return config.name;
    }

    public boolean isFrozen() {
        return this.frozen;
    }

    public String getLabel() {
        return config.label;
    }

    public int getWidthLimit() {
        return widthLimit;
    }

    public int getHeightLimit() {
        return heightLimit;
    }

    public String getTag() {
        return tag;
    }

    public int getAlign() {
        return config.align;
    }

    public String getSourcePath() {
        return config.sourcePath;
    }

    public String getTitle() {
        return config.title;
    }

    public String getAuthor() {
        return config.author;
    }

    public String getVersion() {
        return config.version;
    }

    /**
     * A null or empty main file name is replaced by "main.xul" and stored back into config, so
     * later calls and reload agree on the file.
     */
    public String getMainFile() {
        if (config.mainFile == null || config.mainFile.length() == 0) {
            config.mainFile = "main.xul";
        }
        return config.mainFile;
    }

    public Context getContext() {
        return context;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Listeners are called synchronously on the caller's thread, in the order they were added.
     */
    protected void notifyReady() {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            XWidgetListener l = (XWidgetListener) it.next();
            l.onReady(this);
        }
    }

    protected void notifyRecycled() {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            XWidgetListener l = (XWidgetListener) it.next();
            l.onRecycled(this);
        }
    }

    /**
     * Posts one ListenerNotifyRunnable per listener to the main handler. Each runnable holds its
     * own listener, so clearing the list right after this call in clearAll does not drop them.
     */
    protected void notifyAllOnUi() {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            XWidgetListener l = (XWidgetListener) it.next();
            XWLib.getInstance();
            XWLib.mainHandler.post(new ListenerNotifyRunnable(this, l));
        }
    }

    /**
     * Takes the success path of finishLoad, which initializes the elements and starts the
     * auto-start cores.
     */
    public void start() {
        finishLoad(null);
    }

    /**
     * Calls init on the top-level elements only. This loop does not walk their children.
     */
    public void initElements() {
        Iterator it = getElements().iterator();
        while (it.hasNext()) {
            ClockHandSetting element = (ClockHandSetting) it.next();
            element.init();
        }
    }

    /**
     * Setting loaded to false and suspending come first, so loadLayout refuses to run while the
     * lists are emptied and refilled. widget.xwl is read before getMainFile builds the layout
     * path, because that file can set the main file name. reloadIni's refresh cannot lay anything
     * out while the widget stays suspended; that waits until resume is called.
     */
    public void reload() {
        loaded = false;
        suspend();
        WidgetFileReader.readWidgetInfo(getBaseDirectory() + "/widget.xwl",
                this);
        getElements().clear();
        getButtons().clear();
        getCores().clear();
        getHotspots().clear();
        // getBaseDirectory ends with "/", so a key "clock" and the default file give a path ending
        // in "clock/main.xul".
        String main = this.getBaseDirectory() + this.getMainFile();
        Log.d("Xwidget.load", toString() + " : xul filename = " + main);
        WidgetFileReader.readLayout(main, this);
        reloadIni();
    }

    /**
     * Every value comes from the "widget<id>" preferences. A stored scale of 5 becomes 10. align
     * is stored as a string and trimmed before parsing, so " 2 " gives 2, while "x" gives 0 and
     * prints a stack trace. Ends with refresh, so the new values can take effect at the next
     * allowed layout pass.
     */
    public void reloadIni() {
        this.rotation = this.readInt("rotate", 0);
        this.scale = this.readInt("scale", 100);
        this.opacity = this.readInt("opacity", 100);
        this.clickCmd = this.readString("onClick", null);
        this.openClockOnClick = this.readBoolean("isClickOpenClock", false);
        Log.i(toString() + ".reloadIni",
                "onClick=" + this.clickCmd);
        if (this.scale < 10) {
            this.scale = 10;
        }
        try {
            this.align = Integer.parseInt(this.readString("align", "0").trim());
        } catch (NumberFormatException ne) {
            this.align = 0;
            ne.printStackTrace();
        }
        refresh();
    }

    public String getGroup() {
        return config.group;
    }

    public String getOwnerPackage() {
        return packageName;
    }

    /**
     * The package context is created once with CONTEXT_IGNORE_SECURITY and cached in config. When
     * no package name is set, or no such package is installed, this returns null, and the failure
     * is not cached, so the next call tries again.
     */
    public Context getOwnerContext() {
        if (config.packageContext == null) {
            if (getOwnerPackage() == null) {
                return null;
            }
            try {
                config.packageContext = getContext().createPackageContext(
                        getOwnerPackage(), Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException ne) {
                Log.e(toString(), "no package with name:" + getOwnerPackage(),
                        ne);
                return null;
            }
        }
        return config.packageContext;
    }

    /**
     * The preference name is "widget" plus the id, e.g. id 42 gives "widget42", the same name
     * whose XML file clearAll deletes.
     */
    public float readFloat(String key, float def) {
        return XWLib.getFloatPref("widget" + String.valueOf(getWidgetId()),
                getContext(), key, def);
    }

    public int readInt(String key, int def) {
        return XWLib.getIntPrefFromFile("widget"
                + String.valueOf(getWidgetId()), getContext(), key, def);
    }

    /**
     * Returns null when the stream cannot be opened or decoding yields nothing. An IOException
     * from close is swallowed, and the decoded bitmap is still returned.
     */
    public Bitmap loadBitmap(String name, BitmapFactory.Options opt) {
        InputStream in = openStream(name);
        Bitmap bmp = null;
        if (in != null) {
            try {
                bmp = BitmapFactory.decodeStream(in, null, opt);
                in.close();
            } catch (IOException ne) {
            }
        }
        return bmp;
    }

    /**
     * Passes a null Rect, so onLayout gets no window bounds on this path.
     */
    public void relayout() {
        loadLayout(null);
    }

    /**
     * Refreshes only when the value actually changes, which avoids needless layout passes.
     */
    public void setPivotX(float pivotX) {
        if (this.pivotX != pivotX) {
            this.pivotX = pivotX;
            refresh();
        }
    }

    public void setWidgetId(int id) {
        this.widgetId = id;
    }

    public void onMeasured(int w, int h) {

    }

    /**
     * Clearing started lets the next refresh try the layout again. The degree argument is ignored.
     */
    public void onLoadFailed(int degree, Exception e) {
        started = false;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Walks from the last element to the first, so the element at index 0 is painted last and ends
     * up on top. findElementAt searches from index 0, which matches this stacking.
     */
    public void drawElements(Canvas canvas) {
        for (int i = getElements().size() - 1; i >= 0; i--) {
            ClockHandSetting element = ((ClockHandSetting) getElements().get(i));
            element.draw(canvas);
        }
    }

    public abstract void onLayout(Rect wnd);

    @Override
    public void onAttach(WidgetBase widget) {

    }

    /**
     * Null listeners and listeners already present are ignored.
     */
    public void addListener(XWidgetListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Copies the metadata field by field. The widget key is copied into config only when it is
     * non-null, and the widgetKey field used by getBaseDirectory and equals is left as it is.
     * packageName is taken from the copied package context whenever there is one.
     */
    public void copyConfig(LocalWidgetInfo config) {
        if (config != null) {
            this.config.sourcePath = config.sourcePath;
            this.config.title = config.title;
            this.config.align = config.align;
            this.config.name = config.name;
            this.config.mainFile = config.mainFile;
            this.config.id = config.id;
            this.config.packageContext = config.packageContext;
            this.config.group = config.group;
            this.config.version = config.version;
            this.config.author = config.author;
            this.config.label = config.label;
            this.config.description = config.description;
            if (this.config.packageContext != null) {
                packageName = this.config.packageContext.getPackageName();
            }
            if (config.widgetKey != null) {// copy widget key from config
                this.config.widgetKey = config.widgetKey;
            }
        }
    }

    /**
     * Sets the handler's back-reference to this widget before adding it. Null is ignored, and the
     * same id can be added twice, in which case findCoreByName returns the first.
     */
    public void addCore(CommandHandler handler) {
        if (handler != null) {
            Log.d(toString(), "add core=" + handler.getId());
            handler.setWidget(this);
            cores.add(handler);
        }
    }

    protected void notifyError(Exception error) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            XWidgetListener l = (XWidgetListener) it.next();
            l.onError(this, error);
        }
    }

    @Override
    public void setId(String id) {
        config.id = id;
    }

    public void setHotspots(ArrayList list) {
        this.hotspots = list;
    }

    protected void setCores(List cores) {
        this.cores = cores;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Rejects null and elements already at the top level. A child is detached from its old parent
     * and becomes top-level with no parent. The index is clamped: -3 becomes 0, and 99 with four
     * children becomes 4, an append.
     */
    public boolean insertElement(int i, ClockHandSetting child) {
        if (child == null) {
            return false;
        }
        if (containsElement(child)) {
            return false;
        }
        if (child.getParentElement() != null) {
            child.getParentElement().removeElement(child);
        }
        child.setParentElement(null);
        if (i < 0) {
            i = 0;
        }
        if (i > getChildCount()) {
            i = getChildCount();
        }
        getElements().add(i, child);
        return true;
    }

    /**
     * Reads width and height with no namespace, using the current values as defaults. The setters
     * then raise anything below 1 to 1.
     */
    @Override
    public boolean readAttributes(AttributeSet attrs) {
        setWidth(attrs.getAttributeIntValue(null, "width",
                width));
        setHeight(attrs.getAttributeIntValue(null, "height",
                height));
        return super.readAttributes(attrs);
    }

    public boolean addElement(ClockHandSetting child) {
        return insertElement(getChildCount(), child);
    }

    public boolean readBoolean(String key, boolean def) {
        return XWLib.getBooleanPrefFromFile("widget"
                + String.valueOf(getWidgetId()), getContext(), key, def);
    }

    public boolean isLocalFiles() {
        return localFiles;
    }

    /**
     * Builds a pre-order depth-first list with an explicit stack. Pushing children in reverse
     * keeps document order: top-level [A, B], where A has [A1, A2], gives A, A1, A2, B.
     */
    public List flattenElements() {
        List ls = new ArrayList();
        Stack stack = new Stack();
        for (int i = getElements().size() - 1; i >= 0; i--) {
            stack.push(getElements().get(i));
        }

        while (stack.size() > 0) {
            ClockHandSetting node = (ClockHandSetting) stack.pop();
            ls.add(node);
            for (int i = node.getChildren().size() - 1; i >= 0; i--) {
                stack.push(node.getChildren().get(i));
            }
        }

        return ls;
    }

    @Override
    public int getLayoutWidth() {
        return layoutWidth;
    }

    @Override
    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * Counts the top-level elements, then adds each one's own descendant count.
     */
    public int countDescendants() {
        int count = getElements().size();
        for (int i = 0, n = getElements().size(); i < n; i++) {
            ClockHandSetting element = ((ClockHandSetting) getElements().get(i));
            count += element.countDescendants();
        }

        return count;
    }

    public Bitmap getDefaultBitmap() {
        return loadBitmapFromPath("Default.png");
    }

    public String getClickCommand() {
        return clickCmd;
    }

    /**
     * Opens XWMenuActivity unless openClockOnClick is set and XWLib finds an alarm clock app; in
     * that case nothing happens here. FLAG_ACTIVITY_NEW_TASK is required because the activity is
     * started from the application context.
     */
    public void openMenu() {
        if (!openClockOnClick || !XWLib.findAlarmClockApp(getContext())) {
            Intent intent = new Intent(context, XWMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
            context.getApplicationContext().startActivity(intent);
        }
    }

    public void runClickCommand() {
        runCommand(this.clickCmd);
    }

    /**
     * Takes the first visible top-level element whose hit test passes, and converts the point into
     * its local coordinates. A point (50, 40) over an element at left 30, top 10 becomes (20, 30).
     * Whatever findChildAt returns, including null, ends the search; later elements are not tried.
     */
    public ClockHandSetting findElementAt(int x, int y) {
        Iterator it = getElements().iterator();
        while (it.hasNext()) {
            ClockHandSetting element = (ClockHandSetting) it.next();
            if (element.isVisible()) {
                if (element.hitTest(x, y)) {
                    return element.findChildAt(x
                            - element.left, y
                            - element.top);
                }
            }
        }

        return null;
    }

    /**
     * A linear search by id that returns the first match, or null for a null or empty name.
     */
    public CommandHandler findCoreByName(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        Iterator it = cores.iterator();
        while (it.hasNext()) {
            CommandHandler h = (CommandHandler) it.next();
            if (name.equals(h.getId())) {
                return h;
            }
        }

        return null;
    }

    public String readString(String key, String def) {
        return XWLib.getStringPrefFromFile("widget"
                + String.valueOf(getWidgetId()), getContext(), key, def);
    }

    protected void onInit() {

    }

    public void setPivotY(float pivotY) {
        if (this.pivotY != pivotY) {
            this.pivotY = pivotY;
            refresh();
        }
    }

    @Override
    public void setHeight(int height) {
        this.height = (height < 1 ? 1 : height);
    }

    protected void notifyBitmapLoaded(Bitmap b) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            XWidgetListener l = (XWidgetListener) it.next();
            l.onBitmapReady(this, b);
        }
    }

    /**
     * Synchronized, so a draw cannot overlap another synchronized call on this widget, such as
     * suspend or resume. The pivot fractions are turned into pixels before rotating. The canvas is
     * not saved or restored here, so the rotation stays on it for the caller. CountParser times
     * the paint for the log line.
     */
    public synchronized void draw(Canvas canvas) {
        CountParser.start();
        if (rotation != 0) {
            canvas.rotate(rotation, pivotX * getWidth(), pivotY
                    * getHeight());
        }
        drawElements(canvas);
        drawHotspots(canvas);
        Log.i(toString(),
                "paint use time(ms):" + CountParser.elapsed());
    }

    /**
     * All of these must hold: not suspended, not started, a refresh pending (depth above 0), XWLib
     * not loading, and the SD card mounted. Depth is reset and started is set before onLayout, so
     * calls made during the layout do not start it a second time.
     */
    public void loadLayout(Rect wnd) {
        if (!isSuspended() && !started && getDepth() > 0 && !XWLib.isLoading
                && XWLib.isSdCardMounted()) {
            setDepth(0);
            started = true;
            onLayout(wnd);
        }
    }

    /**
     * On error, an error notification is posted, the widget is resumed, and a TextElement carrying
     * the message is added so the failure shows on the widget. On success, a refresh is posted
     * first, the elements are initialized, and every non-null core is activated and initialized;
     * auto-start cores also get prepare and then start. The widget then resumes, refreshes, and
     * posts StartRunnable.
     */
    public void finishLoad(Exception error) {
        if (error != null) {
            XWLib.mainHandler.post(new ErrorNotifyRunnable(this, error));
            resume();

            TextElement text = new TextElement(
                    this);
            text.setText("Widget loding error:"
                    + error.getLocalizedMessage());
            addElement(text);
            refresh();
        } else {
            XWLib.mainHandler.post(new RefreshRunnable(this));
            initElements();
            Log.d(toString(), "Start to run xwidget");
            Iterator it = getCores().iterator();
            while (it.hasNext()) {
                CommandHandler core = (CommandHandler) it.next();
                if (core != null) {
                    core.setActive(true);
                    core.init();
                    if (core.isAutoStart()) {
                        core.prepare();
                        core.start();
                        // When a core's start did not mark it started, the flag is forced so that
                        // later isStarted checks report it as running.
                        if (!core.isStarted()) {
                            core.setStarted(true);
                        }
                    }
                }
            }
            resume();
            refresh();
            XWLib.mainHandler.post(new StartRunnable(this));
        }

    }

    public void writeInt(String key, int pref) {
        XWLib.putIntPref("widget" + String.valueOf(getWidgetId()),
                getContext(), key, pref);
    }

    public void writeBoolean(String key, boolean bool) {
        XWLib.putBooleanPref("widget" + String.valueOf(getWidgetId()),
                getContext(), key, bool);
    }

    public void setElements(List elements) {
        this.elements = elements;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * Clears the child's parent even when the child is not in this list. The return value tells
     * whether it was removed.
     */
    public boolean removeElement(ClockHandSetting child) {
        child.setParentElement(null);
        return getElements().remove(child);
    }

    /**
     * Returns the first enabled hotspot, in list order, that contains the point.
     */
    public Hotspot findHotspotAt(int x, int y) {
        Iterator it = getHotspots().iterator();
        while (it.hasNext()) {
            Hotspot hotspot = (Hotspot) it.next();
            if (hotspot.isEnabled()) {
                if (hotspot.contains(x, y)) {
                    return hotspot;
                }
            }
        }
        return null;
    }

    /**
     * Releases every element and destroys every core before clearing the lists. It then wipes the
     * key, base directory, id and metadata, and deletes this widget's preference file. Listeners
     * get a final notification on the UI thread before the list is emptied, so the same listeners
     * are not reused for a later load.
     */
    public void clearAll() {
        Iterator it = (this.getElements()).iterator();
        while (it.hasNext()) {
            ClockHandSetting element = (ClockHandSetting) it.next();
            element.release();
        }

        (this.getElements()).clear();
        it = cores.iterator();
        while (it.hasNext()) {
            CommandHandler h = (CommandHandler) it.next();
            h.destroy();
        }
        this.getCores().clear();
        this.getButtons().clear();
        this.getHotspots().clear();

        setWidgetKey(null);
        setBaseDirectory(null);
        setId(null);

        started = false;
        localFiles = true;
        config.sourcePath = null;
        config.title = null;
        config.align = 0;
        config.name = null;
        config.author = null;
        config.mainFile = null;
        config.group = null;
        config.version = null;
        config.packageContext = null;
        config.description = null;
        config.widgetKey = null;
        config.label = null;
        // The parent of the files directory is the app's data directory, which holds shared_prefs.
        // So id 7 removes shared_prefs/widget7.xml there.
        String filesDir = context.getApplicationContext().getFilesDir()
                .getParentFile().getPath();
        File sharedPrefs = new File(filesDir + "/shared_prefs", "widget"
                + getWidgetId() + ".xml");
        sharedPrefs.delete();

        loaded = true;
        notifyAllOnUi();
        listeners.clear();
    }

    @Override
    public void setWidth(int width) {
        this.width = (width < 1 ? 1 : width);
    }

    /**
     * The overlay is black with alpha 0x5a, about 35 percent opaque, across the whole widget, so
     * each hotspot drawn after it stands out.
     */
    public void drawHotspots(Canvas canvas) {
        if (showHotspots) {
            Paint p = new Paint();
            p.setColor(Color.argb(0x5a, 0x00, 0x00, 0x00));
            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), p);

            Iterator it = getHotspots().iterator();
            while (it.hasNext()) {
                Hotspot hotspot = (Hotspot) it.next();
                hotspot.draw(canvas);
            }
        }
    }

    protected void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    public void writeString(String key, String value) {
        XWLib.putStringPref("widget" + String.valueOf(getWidgetId()),
                getContext(), key, value);
    }

    public void setButtons(List list) {
        this.buttons = list;
    }

    public boolean containsElement(ClockHandSetting child) {
        return getElements().contains(child);
    }

    public void setWidthLimit(int widthLimit) {
        this.widthLimit = widthLimit;
    }

    /**
     * Keeps the field and config in step, and drops the cached base directory so that it follows
     * the new key.
     */
    public void setWidgetKey(String widgetKey) {
        this.widgetKey = widgetKey;
        config.widgetKey = widgetKey;
        setBaseDirectory(null);
    }

    /**
     * Appends ids in pre-order, each element before its subtree. Duplicates and null ids are added
     * as they are.
     */
    public void collectNames(List names) {
        Iterator it = getElements().iterator();
        while (it.hasNext()) {
            ClockHandSetting element = (ClockHandSetting) it.next();
            names.add(element.getId());
            element.collectNames(names);
        }
    }

    @Override
    public boolean isInside(int x, int y) {
        // Bounds are exclusive at 0 and inclusive at the size: for a width of 100, x from 1 to 100
        // counts as inside.
        return (x > 0 && y > 0 && x <= getWidth() && y <= getHeight());
    }

    public void onPause() {

    }

    public void setHeightLimit(int heightLimit) {
        this.heightLimit = heightLimit;
    }

    /**
     * Only hotspots take clicks here. When none is enabled at the point, nothing happens.
     */
    public void clickAt(int x, int y) {
        Hotspot hotspot = findHotspotAt(x, y);
        if (hotspot != null) {
            hotspot.click();
        }
    }

    public void setName(String name) {
        config.name = name;
    }

    /**
     * Two widgets are equal when both the key and the id match. hashCode combines the same two
     * values.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof WidgetBase) {
            WidgetBase widget = (WidgetBase) o;
            return widget.getWidgetKey().equals(getWidgetKey())
                    && getWidgetId() == widget.widgetId;
        }
        return false;
    }

    public Bitmap getPreview() {
        return null;
    }

    public void setAlign(int align) {
        config.align = align;
    }

    public void setLabel(String label) {
        config.label = label;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setLayoutWidth(int width) {
        this.layoutWidth = width;
    }

    public void setSourcePath(String path) {
        config.sourcePath = path;
    }

    /**
     * Consistent with equals. For example, a key hash of 7 and id 3 give 73.
     */
    @Override
    public int hashCode() {
        return getWidgetKey().hashCode() * 10 + getWidgetId();
    }

    @Override
    public String getType() {
        return "window";
    }

    @Override
    public void setLayoutHeight(int height) {
        this.layoutHeight = height;
    }

    public void setTitle(String title) {
        config.title = title;
    }

    @Override
    public WidgetBase getWidget() {
        return this;
    }

    public void setAuthor(String author) {
        config.author = author;
    }

    public void setVersion(String version) {
        config.version = version;
    }

    /**
     * An exact, case-sensitive match on id. Each top-level element is checked, then its own
     * subtree, before the next element, so the first match in depth-first order wins.
     */
    public ClockHandSetting findElementByName(String name) {
        if (name == null || name.trim().equals("")) {
            return null;
        }

        Iterator it = getElements().iterator();
        while (it.hasNext()) {
            ClockHandSetting element = (ClockHandSetting) it.next();
            if (element.getId().equals(name)) {
                return element;
            }

            ClockHandSetting result = element.findChildByName(name);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * The label is trimmed and compared without case, in the same depth-first order as
     * findElementByName.
     */
    public ClockHandSetting findElementByLabel(String label) {
        if (label == null || label.trim().equals("")) {
            return null;
        }
        label = label.trim();

        Iterator it = getElements().iterator();
        while (it.hasNext()) {
            ClockHandSetting element = (ClockHandSetting) it.next();
            if (label.equalsIgnoreCase(element.getLabel())) {
                return element;
            }

            ClockHandSetting result = element.findChildByLabel(label);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    @Override
    public String getId() {
        return config.id;
    }

    public void incrementDepth() {
        setDepth(getDepth() + 1);
    }

    public void setGroup(String group) {
        config.group = group;
    }

    public String resolvePath(String path) {
        if (path.startsWith("/storage/")
                || XWLib.fileExists(path)) {
            return path;
        }
        if (path.startsWith("xw://")) {
            path = path.substring(5);
        } else if (path.startsWith("/")) {
            String dest = XWLib.getAppDirectory() + path;
            if (!XWLib.fileExists(dest)) {
                path = getBaseDirectory() + path;
            } else {
                path = dest;
            }
        } else {
            path = getBaseDirectory() + path;
        }

        return path;
    }

    public synchronized void suspend() {
        setSuspended(true);
    }

    /**
     * Returns null for a null or empty name and whenever no readable source is found. The caller
     * owns the returned stream and must close it. In local mode the lookup order matches
     * resolvePath. Otherwise the file is read from the owner package's assets under the base
     * directory.
     */
    public InputStream openStream(String filename) {
        if (filename == null || filename.length() == 0) {
            return null;
        }
        InputStream in = null;
        // Backslashes are normalized, so Windows-style names in layout files still match the
        // prefixes and paths below.
        filename = filename.replace("\\", "/");
        if (isLocalFiles()) {
            File file = null;
            if (filename.startsWith("xw://")) {
                try {
                    in = getContext().getAssets().open(
                            filename.substring(5));
                } catch (IOException e) {
                    in = null;
                }
            } else {
                if (filename.startsWith("/storage/")
                        || XWLib.fileExists(filename)) {
                    file = new File(filename);
                } else if (filename.startsWith("/")) {
                    if (XWLib.fileExists(filename)) {
                        file = new File(filename);
                    } else if (XWLib
                            .fileExists(XWLib.getAppDirectory() + filename)) {
                        file = new File(XWLib.getAppDirectory() + filename);
                    } else if (XWLib.fileExists(getBaseDirectory() + filename)) {
                        file = new File(getBaseDirectory() + filename);
                    }
                } else {
                    file = new File(getBaseDirectory() + filename);
                }

                if (file != null && file.exists()) {
                    try {
                        in = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        in = null;
                    }
                }
            }
        } else if (packageName != null) {
            try {
                in = getOwnerContext().getAssets().open(
                        getBaseDirectory() + filename);
            } catch (IOException ie) {
                in = null;
            }
        }
        return in;
    }

    public synchronized void resume() {
        setSuspended(false);
    }

    /**
     * The cache is static and keyed by the widget's folder and the name, so each widget gets its
     * own font file, and nothing in this class removes entries.
     */
    public Typeface loadTypeface(String name) {
        // The cache key uses the raw name, and the path is resolved only on a miss.
        Typeface type = (Typeface) typefaceCache.get(getBaseDirectory() + name);
        if (type == null) {
            if (isLocalFiles()) {
                String path = resolvePath(name);
                if (name.startsWith("xw://")) {
                    type = Typeface.createFromAsset(getContext().getAssets(),
                            path);
                } else {
                    type = Typeface.createFromFile(path);
                }
            } else {
                // Returns null without caching, so a later call retries once the owner package
                // resolves.
                if (getOwnerContext() == null) {
                    return null;
                }
                type = Typeface.createFromAsset(getOwnerContext().getAssets(),
                        getBaseDirectory() + name);
            }
            typefaceCache.put(getBaseDirectory() + name, type);
        }

        return type;
    }

    /**
     * Arms one layout pass. Whether it runs right away depends on the other checks in loadLayout.
     */
    public void refresh() {
        setDepth(100);
        relayout();
    }

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * The decoding goes through BitmapDecoder with a WidgetStreamSource for this widget, so the
     * file is located by that source rather than here. A null name returns null before that.
     */
    public Bitmap loadBitmapFromPath(String filename) {
        if (filename == null) {
            return null;
        }
        return BitmapDecoder.decode(new WidgetStreamSource(this,
                filename));
    }

    /**
     * localFiles becomes false only when the owner package's context resolves; otherwise it keeps
     * its current value. getOwnerContext caches that context as a side effect.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
        if (packageName != null && getOwnerContext() != null) {
            localFiles = false;
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    public List getCores() {
        return cores;
    }

    /**
     * Persisted under "onClick", the key that reloadIni reads back.
     */
    public void setClickCommand(String command) {
        clickCmd = command;
        writeString("onClick", command);
    }

    @Override
    public String toString() {
        // Used as the log tag throughout. Before an id is set it reads like "null/5".
        return getId() + "/" + getWidgetId();
    }

    /**
     * Built once and cached. Without a package context it is the widgets directory plus the key
     * and "/". With one, it uses the folder name reported for that package: a null name becomes
     * "Widgets" and an empty name means no prefix, so key "clock" gives "Widgets/clock/" or
     * "clock/".
     */
    public String getBaseDirectory() {
        if (baseDirectory == null || baseDirectory.length() == 0) {
            if (config.packageContext == null) {
                baseDirectory = XWLib.getWidgetsDirectory() + widgetKey + "/";
            } else {
                String homeDir = XWidgetManager.getAppInstance()
                        .getWidgetFolderName(config.packageContext);

                if (homeDir == null) {
                    homeDir = "Widgets";
                }
                if (homeDir.length() > 0) {
                    homeDir += "/";
                }
                baseDirectory = homeDir + widgetKey + "/";
            }
        }
        return baseDirectory;
    }

    /**
     * Splits at the first '=': "!open=com.example,x" gives the command "!open" with parameters
     * ["com.example", "x"]. A null line means "!openMenu". "!open" with "@" starts
     * ShortcutCoreActivity for this widget with "nocore" set; any other first parameter goes to
     * Launcher. "!open" without parameters opens the menu. Command names ignore case, and unknown
     * commands return false.
     */
    public boolean runCommand(String cmdLine) {
        if (cmdLine == null) {
            cmdLine = "!openMenu";
        }
        String cmd = cmdLine;
        String argsLine = null;
        String[] params = null;
        if (cmdLine.contains("=")) {
            argsLine = cmdLine.substring(cmdLine.indexOf('=') + 1);
            params = argsLine.split(",");
            cmd = cmdLine.substring(0, cmdLine.indexOf('='));
        }

        Log.d(toString(), "doCmd:" + cmd + "=" + argsLine);
        boolean success = false;
        if ("!openMenu".equalsIgnoreCase(cmd) || cmd == null) {
            openMenu();
            success = true;
        } else if ("!open".equalsIgnoreCase(cmd)) {
            if (params != null && params.length > 0) {
                if ("@".equals(params[0])) {
                    Intent i = new Intent(getContext(),
                            ShortcutCoreActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("nocore", true);
                    i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                            getWidgetId());
                    success = Launcher.launch(i, null);
                } else {
                    success = Launcher.launch(params[0], Integer.valueOf(0));
                }
            } else {
                this.openMenu();
                success = true;
            }
        }
        return success;
    }

    public String getWidgetKey() {
        return widgetKey;
    }

    /**
     * Counts the top-level elements only, which is the range insertElement clamps its index to.
     */
    public int getChildCount() {
        return getElements().size();
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public List getElements() {
        return this.elements;
    }
}
