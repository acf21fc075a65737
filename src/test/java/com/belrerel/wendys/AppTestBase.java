package com.belrerel.wendys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.db.handler.DatabaseHandler;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Runs the app under Robolectric against the replacement server. AsyncTasks work on real threads
 * while the main looper is paused, so tests wait with {@link #waitUntil}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.start();
	}

	@Before
	public void emptyCart() {
		// The cart lives in a static field, which outlives each test's application.
		Cart.clear();
		// So is the database helper: dropped, each test's application opens its own fresh database.
		ReflectionHelpers.setStaticField(DatabaseHandler.class, "sInstance", null);
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens MainActivity as the splash screen does and waits until the first download is done. */
	public static MainActivity startMain() {
		return startMain(null);
	}

	public static MainActivity startMain(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitUntil(() -> {
			Dialog dialog = ReflectionHelpers.getField(main, "dialog");
			return dialog != null && !dialog.isShowing();
		});
		return main;
	}
}
