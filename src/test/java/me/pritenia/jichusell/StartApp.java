/*
 * Runs the whole app inside one Robolectric test: SplashActivity is set up first, and every
 * activity it leads to is set up in turn. For each screen it idles the looper, draws the decor
 * view to a PNG under target/, then polls in 100 ms steps, up to four seconds, for the next
 * started activity. A GuideActivity that has started nothing after two seconds gets a back press.
 * The loop ends when a screen starts nothing within the limit.
 */
package me.pritenia.jichusell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import me.pritenia.jichusell.net.MyURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric as the app's host. Starts the launcher activity with the API stand-in
 * running, runs the main looper, follows each activity that is started, prints the screen shown
 * and saves a PNG of it under target/. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Prints the server's port beside the base URL the app calls.
		System.out.println("API stand-in on port " + ApiStandIn.server.port() + ": " + MyURL.BASE_URL);
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int screen = 1; activity != null; screen++) {
			show(activity, screen);
			Intent next = null;
			// 40 rounds of 100 ms give each screen up to four seconds of looper time.
			for (int i = 0; i < 40 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// At round 20, two seconds in, a GuideActivity that has started nothing is sent a
				// back press.
				if (next == null && i == 20 && activity instanceof GuideActivity) {
					System.out.println("back pressed on " + activity.getClass().getSimpleName());
					activity.onBackPressed();
				}
			}
			// Builds the class the intent names, with that intent, so the next screen sees the
			// same extras; a null next ends the loop.
			activity = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void show(Activity activity, int screen) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		// A view that is not laid out reports zero size, and createBitmap rejects a zero width or
		// height, hence the minimum of 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String file = "target/screen" + screen + "-" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + screen + ": " + name + " -> " + file);
	}
}
