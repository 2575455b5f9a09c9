/*
 * Activity base class that passes most content, menu, panel, title and lifecycle callbacks to an h
 * delegate kept in n_2. The delegate is created by h.a(this) at the start of onCreate. The
 * package-private a/b overloads call the superclass versions directly, so the delegate can reach
 * the default behaviour without going back through these overrides. Selecting the home item leads
 * from onMenuItemSelected to g(), which either fills and starts a ba builder or hands the parent
 * intent to ae.b.
 */
package android.support.v7.a;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ae;
import android.support.v4.app.ba;
import android.support.v4.app.bb;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class g extends android.support.v4.app.j implements bb, b {
   /**
    * Delegate that receives the forwarded calls. It is null until onCreate, so none of the
    * forwarding overrides may run before then.
    */
   h n_2;

   @Override
   public Intent a() {
      return ae.a(this);
   }

   /**
    * Goes straight to the superclass setContentView, skipping the override below that would call
    * the delegate again.
    */
   void a(int i) {
      super.setContentView(i);
   }

   public void a(ba builder) {
      builder.a(this);
   }

   public void a(android.support.v7.c.a mode) {
   }

   void a(View view) {
      super.setContentView(view);
   }

   void a(View view, ViewGroup.LayoutParams params) {
      super.setContentView(view, params);
   }

   /**
    * Superclass panel and menu defaults, kept reachable for the delegate.
    */
   boolean a(int i, Menu menu) {
      return super.onCreatePanelMenu(i, menu);
   }

   boolean a(int i, MenuItem item) {
      return super.onMenuItemSelected(i, item);
   }

   boolean a(int i, View view, Menu menu) {
      return super.onPreparePanel(i, view, menu);
   }

   public boolean a(Intent intent) {
      return ae.a(this, intent);
   }

   /**
    * Asks the delegate, which may in turn call b(View, Menu) to get the superclass answer.
    */
   @Override
   protected boolean a(View view, Menu menu) {
      return this.n_2.a(view, menu);
   }

   @Override
   public void addContentView(View view, ViewGroup.LayoutParams params) {
      this.n_2.b(view, params);
   }

   public void b(Intent intent) {
      ae.b(this, intent);
   }

   public void b(ba builder) {
   }

   public void b(android.support.v7.c.a mode) {
   }

   void b(View view, ViewGroup.LayoutParams params) {
      super.addContentView(view, params);
   }

   boolean b(View view, Menu menu) {
      return super.a(view, menu);
   }

   @Override
   public void c() {
      // The superclass c() is called only from SDK 14 up; the delegate's f() runs on every
      // version.
      if(Build.VERSION.SDK_INT >= 14) {
         super.c();
      }

      this.n_2.f();
   }

   public a f() {
      return this.n_2.b();
   }

   /**
    * Returns false only when a() gives no parent intent; any other case counts as handled.
    */
   public boolean g() {
      boolean result;
      Intent intent = this.a();
      if(intent == null) {
         result = false;
      } else {
         // If ae.a accepts the intent, a ba builder is filled by a(ba) and then the b(ba) hook,
         // and started by builder.a(). Otherwise the intent goes to ae.b.
         if(this.a(intent)) {
            ba builder = ba.a((Context) this);
            this.a(builder);
            this.b(builder);
            builder.a();

            // If this call throws IllegalStateException, the activity simply finishes.
            try {
               android.support.v4.app.a.a(this);
            }
            catch(IllegalStateException e) {
               this.finish();
            }
         } else {
            this.b(intent);
         }
         result = true;
      }

      return result;
   }

   @Override
   public MenuInflater getMenuInflater() {
      return this.n_2.c();
   }

   public void h() {
   }

   @Override
   public void onBackPressed() {
      // The system back handling runs only when the delegate did not consume the press.
      if(!this.n_2.g()) {
         super.onBackPressed();
      }
   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      this.n_2.a(configuration);
   }

   @Override
   public final void onContentChanged() {
      this.n_2.h();
   }

   @Override
   protected void onCreate(Bundle bundle) {
      // Must come before super.onCreate, because the superclass may already call overridden
      // methods that dereference n_2.
      this.n_2 = h.a(this);
      super.onCreate(bundle);
      this.n_2.a(bundle);
   }

   @Override
   public boolean onCreatePanelMenu(int i, Menu menu) {
      return this.n_2.a(i, menu);
   }

   @Override
   public View onCreatePanelView(int i) {
      View view;
      // Only panel 0 is built by the delegate; other panel ids keep the default view.
      if(i == 0) {
         view = this.n_2.b(i);
      } else {
         view = super.onCreatePanelView(i);
      }

      return view;
   }

   @Override
   public final boolean onMenuItemSelected(int i, MenuItem item) {
      boolean result;
      if(this.n_2.a(i, item)) {
         result = true;
      } else {
         a actionBar = this.f();
         // Falls back to g() only for the home item when an action bar exists and bit 4 of its b()
         // flags is set. For example, b() returning 6 gives 6 & 4 = 4, so g() runs; b() returning
         // 2 gives 0, so the result is false.
         if(item.getItemId() != android.R.id.home || actionBar == null || (actionBar.b() & 4) == 0) {
            result = false;
         } else {
            result = this.g();
         }
      }

      return result;
   }

   @Override
   protected void onPostResume() {
      super.onPostResume();
      this.n_2.e();
   }

   @Override
   public boolean onPreparePanel(int i, View view, Menu menu) {
      return this.n_2.a(i, view, menu);
   }

   @Override
   protected void onStop() {
      super.onStop();
      this.n_2.d();
   }

   @Override
   protected void onTitleChanged(CharSequence sequence, int i) {
      super.onTitleChanged(sequence, i);
      this.n_2.a(sequence);
   }

   @Override
   public void setContentView(int i) {
      this.n_2.a(i);
   }

   @Override
   public void setContentView(View view) {
      this.n_2.a(view);
   }

   @Override
   public void setContentView(View view, ViewGroup.LayoutParams params) {
      this.n_2.a(view, params);
   }
}
