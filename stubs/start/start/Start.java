/*
 * The host's part of the start (a stand-in for the device, not part of the app): under Robolectric,
 * with the backend stand-in running, it launches the launcher activity that the manifest names,
 * plays the taps a first-time user makes on the screens it opens (Guide's pages, a city, a school),
 * and writes a PNG of each screen it reaches to target/screens/. Then it starts the app again, as a
 * later run does. Run it with: mvn test -Dtest=Start
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.telvivo.brw.R;
import com.telvivo.brw.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	private static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws Exception {
		Backend.start();
		SCREENS.mkdirs();
		firstRun(true);
		shoot(next(shoot(launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)), "later-1-splash")),
				"later-2-main");
	}

	/** Splash, Guide's four pages, a city, a school, then Main, which it returns */
	public static Activity firstRun(boolean shoot) throws IOException {
		Activity splash = launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		Activity guide = next(shot(splash, "1-splash", shoot));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.mViewPager);
		for (int i = 0; i < 4; i++) {
			pages.setCurrentItem(i, false);
			shot(guide, "2-guide-" + (i + 1), shoot);
		}
		guide.findViewById(R.id.guide_experience_btn).performClick();
		Activity city = shot(next(guide), "3-city", shoot);
		ListView cities = (ListView) city.findViewById(R.id.listView);
		cities.performItemClick(null, 1, 0);
		Activity school = shot(next(city), "4-school", shoot);
		((ListView) school.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		return shot(next(school), "5-main", shoot);
	}

	public static Activity launch(Intent intent) {
		Activity activity;
		try {
			// as on a device, the shown screen's window has the focus
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().windowFocusChanged(true).get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		settle();
		return activity;
	}

	/** waits for the activity that current starts, and launches it */
	public static Activity next(Activity current) {
		// Robolectric only records a started activity, where a device would show it, so this polls
		// for that record, up to 100 times with 50 ms between tries, and launches it.
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(current).getNextStartedActivity();
			}
			if (intent != null) {
				return launch(intent);
			}
			idle(50);
		}
		throw new AssertionError(current.getClass().getSimpleName() + " started no screen");
	}

	/** lets replies, images and animations come in */
	public static void settle() {
		idle(1500);
	}

	static void idle(int millis) {
		// Robolectric's main looper runs posted tasks only when told, unlike a device's, so fake
		// time goes forward 25 ms at a time while the real sleep lets other threads answer.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity shoot(Activity activity, String name) throws IOException {
		return shot(activity, name, true);
	}

	static Activity shot(Activity activity, String name, boolean shoot) throws IOException {
		settle();
		if (shoot) {
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return activity;
	}
}
