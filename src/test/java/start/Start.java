/*
 * Launches the app's launcher activity under Robolectric with native graphics and waits for
 * images. It then prints the visible view tree and the options menu to standard output and draws
 * the decor view into a PNG. Nothing is asserted; a run fails only if launching, drawing or
 * writing the file throws.
 */
package start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does (the manifest's Application, then the launcher activity from its
 * launcher intent), prints the views and menu items on the screen and saves target/screen.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The activity class comes from the launch intent's component, so whichever activity the
		// manifest marks as launcher is started.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		android.app.Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch)
				.setup().visible().get();
		// Images load on background threads and arrive through the main looper.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("Activity: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// The menu is filled by the activity's own create and prepare callbacks, so the hidden
		// marks reflect what onPrepareOptionsMenu sets.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
		}
		// Math.max(1, ...) keeps createBitmap, which rejects a zero width or height, working even
		// if the decor view was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	private static void print(View view, String indent) {
		// Both INVISIBLE and GONE views are skipped along with their children, so only what can
		// appear on screen is listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view without an id has View.NO_ID, which is -1, so the check prints no name for it.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
