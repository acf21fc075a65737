package com.belrerel.wendys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.db.dao.AbstractDAO;
import com.belrerel.wendys.db.handler.DatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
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
		// The database helper and the DAOs' open database are static too; left alone they keep the
		// previous test's database.
		DatabaseHandler handler = ReflectionHelpers.getStaticField(DatabaseHandler.class, "sInstance");
		// Closing before the field is cleared releases the old connection instead of dropping it
		// open.
		if (handler != null) {
			handler.close();
		}
		ReflectionHelpers.setStaticField(DatabaseHandler.class, "sInstance", null);
		ReflectionHelpers.setStaticField(AbstractDAO.class, "database", null);
	}

	@After
	public void finishTasks() {
		// AsyncTasks still running would otherwise post their results into the next test.
		waitForTasks();
	}

	/** Waits until no AsyncTask is queued or running, then runs what they posted. */
	public static void waitForTasks() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Tasks started with execute() pass through the serial executor first, and its mActive
		// stays set until its queue has drained, so the pool counts alone could read idle between
		// two serial tasks.
		BooleanSupplier idle = () -> ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null
				&& pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
		// onPostExecute runs on the main looper, and it may start further tasks, so this waits,
		// runs the posted results, then waits again.
		waitUntil(idle);
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(idle);
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		// Wall-clock deadline, so it is unaffected by the server clock that tests fix.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling before the check means waitUntil(() -> true) still runs posted work once;
			// tests rely on that to let clicks and listeners take effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			try {
				// The short sleep gives worker threads time to make progress.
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
			// The dialog is null until the download starts, so a null dialog must not count as
			// done.
			Dialog dialog = ReflectionHelpers.getField(main, "dialog");
			return dialog != null && !dialog.isShowing();
		});
		return main;
	}
}
