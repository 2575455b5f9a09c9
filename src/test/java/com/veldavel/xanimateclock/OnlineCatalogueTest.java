/*
 * Runs the online catalogue against a StubServer that serves files from a temporary folder. setUp
 * lays out that folder to mirror the paths the feed items point to: a feed of three items, a
 * zipped package for "alpha" only, and one image. It then starts the server and sets the
 * xanimateclock.server system property, which tearDown clears after stopping the server. The tests
 * drive XWMainActivity's online adapter, DownloadWidgetActivity and DownloadWidgetService,
 * XWUnzipWidget and XWConfigActivity. They wait on background work through waitFor, which idles
 * the main looper between checks.
 */
package com.veldavel.xanimateclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.veldavel.xanimateclock.app.XWMainActivity;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.util.ItemPager;
import com.veldavel.xanimateclock.util.WebImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/**
 * The online catalogue against the stub server serving three widgets rated 2, 3 and 5 stars.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineCatalogueTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started fresh for each test; one test stops it early to simulate a failing refresh.
	 */
	private StubServer server;
	/**
	 * Root of the served files; a test rewrites the feed here to change what the next load
	 * returns.
	 */
	private File data;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data = tmp.newFolder("data");
		// The items are listed out of title order, Gamma then Alpha then Beta, so that the title
		// sort has an effect.
		String feed = "<rss><channel>" + item("Gamma Time", 5, "gamma") + item("Alpha Clock", 2, "alpha")
				+ item("Beta Weather", 3, "beta") + "</channel></rss>";
		write(new File(data, "feed.example/widgets_pro2.txt"), feed.getBytes(StandardCharsets.UTF_8));
		// Only alpha has a package, so a download of any other item fails on the server side.
		zip(new File(data, "feed.example/xwp/alpha.xwp"), "alpha/widget.xwl");
		new File(data, "feed.example/img").mkdirs();
		// The single image that every detail screen opened by openDetail requests.
		TestWidgets.png(new File(data, "feed.example/img/x.png"), 0xff3366cc);
		server = new StubServer(data);
		server.start();
		System.setProperty("xanimateclock.server", server.url());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("xanimateclock.server");
	}

	@Test
	public void onlineTabListsSortsAndFilters() throws Exception {
		XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		waitFor(() -> main.onlineAdapter.getCount() == 3);
		// A successful load leaves a copy of the feed in the cache.
		assertTrue(new File(XWLib.getAppDirectory() + "Cache/widgets.xml").exists());

		// the items have no publication date
		main.onContextItemSelected(new RoboMenuItem(R.id.online_sort_modify_time));
		// Sorting by a date that no item has still keeps all three items.
		assertEquals(3, main.onlineAdapter.getCount());
		main.onContextItemSelected(new RoboMenuItem(R.id.online_sort_title));
		assertEquals("Alpha Clock", main.onlineAdapter.getFeed(0).getTitle());
		assertEquals("Gamma Time", main.onlineAdapter.getFeed(2).getTitle());

		((android.widget.EditText) main.findViewById(R.id.searchEdit)).setText("weather");
		waitFor(() -> main.onlineAdapter.getCount() == 1);
		assertEquals("Beta Weather", main.onlineAdapter.getFeed(0).getTitle());

		File oldPackage = new File(XWLib.getAppDirectory() + "Cache/old.xwp");
		// A one-byte package placed in the cache directory must be removed by clearing the cache.
		write(oldPackage, new byte[1]);
		main.onContextItemSelected(new RoboMenuItem(R.id.action_clear_cache));
		assertFalse(oldPackage.exists());
		// After clearing, the list loads again from the server.
		waitFor(() -> main.onlineAdapter.getCount() == 3);
	}

	@Test
	public void downloadsFreeWidgetAndAsksUpgradeForFiveStars() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Fetches the index straight from the manager so the test can read links and ratings
		// without the list screen.
		ItemPager pager = XWidgetManager.getAppInstance().fetchWidgetIndex(null, -1);
		// Sorted by title, item 0 is Alpha Clock with two stars and item 2 is Gamma Time with
		// five.
		pager.sortByTitle();
		DownloadWidgetActivity detail = openDetail(pager.getItem(0).getTitle(), pager.getItem(0).getLink(), pager.getItem(0).getRating());
		WebImageView image = (WebImageView) detail.findViewById(R.id.img);
		waitFor(() -> image.getDrawable() != null);
		// The detail image is cached as exactly one file.
		assertTrue(new File(XWLib.getAppDirectory() + "Cache/imgs").list().length == 1);
		detail.findViewById(R.id.download_button).performClick();
		assertTrue(detail.isFinishing());
		// Skips any other service starts until the download service's intent turns up.
		Intent start = nextDownloadService();
		// the download is held until its notification has been seen, else it may end first
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are collected here instead of run, so the notification can be checked
		// before the download ends.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		DownloadWidgetService service = Robolectric.buildService(DownloadWidgetService.class, start).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("download", shadowOf(nm).getAllNotifications().get(0).getChannelId());
		// Each held task runs on its own thread, so the download really happens against the stub
		// server.
		for (Runnable download : held)
			new Thread(download).start();
		waitFor(() -> service.tasks.isEmpty());
		assertTrue(XWidgetManager.getAppInstance().hasWidgetFolder("alpha"));
		// On success the progress notification is gone, and the last broadcast announces the
		// install.
		assertEquals(0, shadowOf(nm).size());
		assertEquals("com.veldavel.xanimateclock.widgetInstallComplete", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

		DownloadWidgetActivity pro = openDetail("Gamma Time", pager.getItem(2).getLink(), pager.getItem(2).getRating());
		pro.findViewById(R.id.download_button).performClick();
		// A five-star item starts no download and shows the upgrade notice instead.
		assertNull(nextDownloadService());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.veldavel.xanimateclock_pro"), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void failedDownloadLeavesNoWidgetAndNoNotification() throws Exception {
		// The link names a package the server does not have.
		Intent start = new Intent().putExtra("id", 7).putExtra("title", "Missing").putExtra("link", "https://feed.example/xwp/missing.xwp");
		DownloadWidgetService service = Robolectric.buildService(DownloadWidgetService.class, start).create().startCommand(0, 1).get();
		waitFor(() -> service.tasks.isEmpty());
		// A failed download leaves no partial file in the cache under the item's title.
		assertFalse(new File(XWLib.getAppDirectory() + "Cache/Missing.xwp").exists());
		assertEquals(0, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals("Download failed: Missing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensXwpFileAndUnpacksIt() throws Exception {
		File xwp = new File(tmp.getRoot(), "Delta Clock.xwp");
		// The entry sits at the root of the archive; the widget folder is named after the file,
		// without ".xwp".
		zip(xwp, "widget.xwl");
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(xwp));
		XWUnzipWidget unzip = Robolectric.buildActivity(XWUnzipWidget.class, view).setup().get();
		// The action button becomes visible only once unpacking has ended.
		waitFor(() -> unzip.actionButton.getVisibility() == View.VISIBLE);
		assertTrue(new File(XWLib.getWidgetsDirectory() + "Delta Clock/widget.xwl").exists());
		assertEquals(100, unzip.progressBar.getProgress());
		unzip.actionButton.performClick();
		assertTrue(unzip.isFinishing());
	}

	@Test
	public void refreshWithServerStoppedShowsTheErrorAndKeepsTheList() throws Exception {
		XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		Intent configIntent = new Intent().putExtra("appWidgetId", 5);
		XWConfigActivity config = Robolectric.buildActivity(XWConfigActivity.class, configIntent).setup().get();
		// Page 1 of the config screen is the online list, so the refresh loads the catalogue there
		// as well.
		config.mainViewPager.setCurrentItem(1);
		config.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		waitFor(() -> main.onlineAdapter.getCount() == 3 && config.onlineAdapter.getCount() == 3);
		server.stop();
		// With the server stopped, the refresh fails, shows download_error and keeps the three
		// items already loaded.
		main.onContextItemSelected(new RoboMenuItem(R.id.action_refresh));
		waitFor(() -> !main.onlineAdapter.isLoading());
		assertEquals(main.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
		assertEquals(3, main.onlineAdapter.getCount());

		config.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		waitFor(() -> !config.onlineAdapter.isLoading());
		// The config screen keeps its list on the same failure.
		assertEquals(3, config.onlineAdapter.getCount());
	}

	@Test
	public void footerPagesThroughTheWholeCatalogue() throws Exception {
		StringBuilder feed = new StringBuilder("<rss><channel>");
		// Twelve items with ratings cycling 1 to 5 (i = 7 gives 1 + 7 % 5 = 3 stars), more than
		// one page.
		for (int i = 0; i < 12; i++)
			feed.append(item("Clock " + i, 1 + i % 5, "c" + i));
		write(new File(data, "feed.example/widgets_pro2.txt"), feed.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
		XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		// The first page holds 10 items, and the footer shows 10 of 12 loaded.
		waitFor(() -> main.onlineAdapter.getCount() == 10);
		assertEquals(main.getString(R.string.LoadingTxt) + "(10/12)",
				((android.widget.TextView) main.footerView.findViewById(R.id.text1)).getText().toString());
		main.footerView.performClick();
		// A footer click loads the next page, which brings the two remaining items.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(12, main.onlineAdapter.getCount());

		// a catalogue of exactly one page shows the footer that says no page remains
		feed = new StringBuilder("<rss><channel>");
		// Exactly ten items fill one page with nothing left.
		for (int i = 0; i < 10; i++)
			feed.append(item("Clock " + i, 1 + i % 5, "c" + i));
		write(new File(data, "feed.example/widgets_pro2.txt"), feed.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
		main.onContextItemSelected(new RoboMenuItem(R.id.action_refresh));
		waitFor(() -> !main.onlineAdapter.isLoading() && main.onlineAdapter.getPager().getItemCount() == 10);
		// The footer stays visible to say that no further page remains.
		assertEquals(View.VISIBLE, main.footerView.findViewById(R.id.layout).getVisibility());
	}

	private static Intent nextDownloadService() {
		Intent i;
		// Drains started services until it finds the download service's intent; it returns null if
		// the queue runs out first.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !i.getComponent().getClassName().equals(DownloadWidgetService.class.getName())) {
		}
		return i;
	}

	private DownloadWidgetActivity openDetail(String title, String link, String rating) {
		// Every detail screen gets id 1 and the same image, so only title, link and rating vary
		// between calls.
		Intent intent = new Intent().putExtra("id", 1).putExtra("title", title).putExtra("link", link)
				.putExtra("img", "https://feed.example/img/x.png").putExtra("rating", rating);
		return Robolectric.buildActivity(DownloadWidgetActivity.class, intent).setup().get();
	}

	private static String item(String title, int stars, String name) {
		// Filled stars first, then empty ones, five in all: stars = 2 gives "★★☆☆☆". stars must be
		// from 0 to 5, or substring throws.
		String rating = "★★★★★".substring(0, stars) + "☆☆☆☆☆".substring(stars);
		// The downloads count is the star count with a zero appended, so 3 stars gives "30".
		return "<item><title>" + title + "</title><link>https://feed.example/xwp/" + name + ".xwp</link>"
				+ "<img>https://feed.example/img/" + name + ".png</img><author>Ann</author><category>1</category>"
				+ "<description>A " + title + "</description><rating>" + rating + "</rating><size>1 KB</size>"
				+ "<downloads>" + stars + "0</downloads><updated>2024-01-0" + stars + "</updated></item>";
	}

	/**
	 * Writes a one-entry archive whose entry holds "<widget/>", creating parent folders first.
	 */
	private static void zip(File file, String entry) throws Exception {
		file.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry(entry));
		out.write("<widget/>".getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/**
	 * Creates parent folders so the caller can write into paths that do not exist yet.
	 */
	private static void write(File file, byte[] bytes) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
		// posted results land.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A condition still false after the last round fails the test with "timed out".
		assertTrue("timed out", done.getAsBoolean());
	}
}
