/*
 * Prints, with the simulated time, each change of the overlay's prompt and percent texts instead
 * of asserting them. Its static helpers text and windows are shared with
 * SplashScreenControllerTest.
 */
package cn.seldanix.seldanix_launcher_common;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.seldanix.apk_launcher_common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The launcher's part under Robolectric: opens the splash overlay, shows two lists of launch
 * status prompts, hurries the bar and closes the overlay, printing what the overlay shows.
 * Run it with: mvn -B test -Dtest=SplashScreenExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostSystemClock.class)
public class SplashScreenExample {

    /**
     * Simulated time since launch() began and the last printed line, so that only changes are
     * printed.
     */
    private long mTimeMs = 0;
    private String mShown = "";

    @Test
    public void launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the singleton as it is; unlike the controller test, nothing resets it first.
        SplashScreenController controller = SplashScreenController.getInstance(app);

        controller.openSplashScreen();
        run(0);
        controller.changeSplashScreenStatus(
                new String[] {"Checking plug-ins", "Loading plug-ins", "Starting services"},
                1.2, new Integer[] {600, 900});
        run(0);
        run(1800);
        System.out.println("-- a second list while the first runs");
        controller.changeSplashScreenStatus(
                new String[] {"Updating configuration", "Loading resources", "Ready"}, 0.9, new Integer[] {1500, 1500});
        run(3000);
        System.out.println("-- resetSplashScreenStatus(0.3)");
        controller.resetSplashScreenStatus(0.3);
        run(1200);
        controller.closeSplashScreen();
        run(300);
        System.out.println("overlay windows left: " + windows(app).size());
    }

    private void run(long ms) {
        // Moves the clock in 100 ms steps and reads the overlay after each, so a change is printed
        // at most 100 ms late; for ms = 0 the do-while still runs once.
        do {
            long step = Math.min(100, ms);
            ShadowHostSystemClock.advance(step);
            mTimeMs += step;
            ms -= step;
            List<View> windows = windows(RuntimeEnvironment.getApplication());
            // Once closeSplashScreen has run no window is left, so nothing is read.
            if (!windows.isEmpty()) {
                View overlay = windows.get(0);
                String shown = text(overlay, R.id.progress_prompt) + "  "
                        + text(overlay, R.id.progress_precent);
                if (!shown.equals(mShown)) {
                    System.out.printf("%5d ms  %s%n", mTimeMs, shown);
                    mShown = shown;
                }
            }
        } while (ms > 0);
    }

    static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists the views added through it, which is how the overlay
        // windows are found.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }
}
