/*
 * Runs the app's launch path under Robolectric with location granted. It builds SplashActivity,
 * waits until it finishes, and starts MainActivity with the intent the splash launched. It then
 * prints the row counts of the four DAOs and every visible text on screen, and draws the window
 * into a 480 by 800 PNG.
 */
package com.belrerel.wendys;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.dao.PromoDAO;
import com.belrerel.wendys.db.dao.StoreDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app from its launcher against the replacement server,
 * prints what the home screen shows and saves its picture to target/screens/home.png.
 * Its name keeps it out of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(splash::isFinishing);
		// The splash's own started intent is handed to startMain, so MainActivity opens with
		// whatever extras the splash put in it.
		Intent next = shadowOf(splash).getNextStartedActivity();

		MainActivity main = startMain(next);
		// Runs main-looper work queued for up to one second of fake time, so posted and delayed UI
		// updates land before the screen is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View root = main.getWindow().getDecorView();
		System.out.println("Downloaded: " + new CategoryDAO(main).findAll().size() + " categories, "
				+ new CategoryItemDAO(main).findAll().size() + " items, "
				+ new StoreDAO(main).findAll().size() + " stores, "
				+ new PromoDAO(main).findAll().size() + " promos");
		System.out.println("Home screen of " + main.getString(R.string.app_name) + ":");
		printTexts(root);

		// The decor view is measured and laid out at exactly the bitmap's 480 by 800 size, so draw
		// fills the whole picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/home.png");
		// mkdirs creates target/screens when it is missing; its result is not checked, and an
		// existing folder is fine.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so Android ignores the quality value of 100 for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first and stops at any view that is not VISIBLE, so hidden branches
	 * print nothing. Every TextView with text prints on its own line, Buttons included since they
	 * are TextViews.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
