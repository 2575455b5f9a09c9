// Stand-in for the support library's ActionBar, whose obfuscated a(Drawable), a(int), b(boolean)
// and d(boolean) no served support library has: it hands on to the platform's android.app.ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
	private final android.app.ActionBar bar;

	public ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void a(Drawable background) {
		bar.setBackgroundDrawable(background);
	}

	public void a(int iconRes) {
		bar.setIcon(iconRes);
	}

	public void b(boolean showHome) {
		bar.setDisplayShowHomeEnabled(showHome);
		bar.setHomeButtonEnabled(showHome);
	}

	public void d(boolean homeAsUp) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}
}
