/*
 * Checks SplashScreenController end to end under Robolectric: opening adds an overlay window,
 * prompt lists move its prompt and percent texts as the test clock advances, and closing removes
 * it. Windows come from the shadow window manager, texts from the first overlay, and time stamps
 * from the debug log of DyLoadConstants. Each test starts with a new controller and ends by
 * closing the screen and moving the clock on.
 */
package cn.seldanix.seldanix_launcher_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldanix.apk_launcher_common.R;
import cn.seldanix.seldanix_launcher_common.SplashScreen.SplashScreen;
import cn.seldanix.seldanix_launcher_common.multiplets.DyLoadConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostSystemClock.class)
public class SplashScreenControllerTest {

    private Context mApp;
    private SplashScreenController mController;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mController = freshController();
    }

    @After
    public void tearDown() {
        mController.closeSplashScreen();
        // Moves the clock on after closing, so work queued by the close runs before the next test.
        ShadowHostSystemClock.advance(400);
    }

    /** The singleton keeps the first context it got; each test starts as a new app process. */
    private SplashScreenController freshController() throws Exception {
        // Clears the private static mInstance by reflection, so getInstance builds a new
        // controller for mApp.
        Field instance = SplashScreenController.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SplashScreenController.getInstance(mApp);
    }

    private List<View> windows() {
        return SplashScreenExample.windows(mApp);
    }

    private String text(int id) {
        return SplashScreenExample.text(windows().get(0), id);
    }

    private void assertShows(String prompt, String percent) {
        assertEquals(prompt, text(R.id.progress_prompt));
        assertEquals(percent, text(R.id.progress_precent));
    }

    private static void assertStamped(String part) {
        boolean found = false;
        // Matches any entry that DyLoadConstants.appendTimeStampToArray logged at debug level,
        // since that entry starts with the tag it was given.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DyLoadConstants")) {
            found |= item.msg.contains(part);
        }
        assertTrue("no time stamp for " + part, found);
    }

    private void change(double seconds, String... prompts) {
        // Every call uses the same two-number range, {600, 600}; advance(0) then lets the change
        // reach the overlay.
        mController.changeSplashScreenStatus(prompts, seconds, new Integer[] {600, 600});
        ShadowHostSystemClock.advance(0);
    }

    private void open() {
        mController.openSplashScreen();
        ShadowHostSystemClock.advance(0);
    }

    @Test
    public void openAddsFullScreenAlertWindowWithEmptyBar() {
        open();

        assertEquals(1, windows().size());
        WindowManager.LayoutParams params =
                (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        assertShows("", "0.00%");
        ImageView clip = windows().get(0).findViewById(R.id.progress_bar_clip);
        assertEquals(0, ((ClipDrawable) clip.getDrawable()).getLevel());
        assertTrue(DyLoadConstants.getDyLoadInfoPrefs(mApp).getBoolean("splash_screen_flag", false));
        assertStamped("openSplashScreen()");
    }

    @Test
    public void startupImageShownOnlyWhenDeclaredFileExists() throws Exception {
        assertEquals("", DyLoadConstants.getStartupImagePath(mApp));
        File image = new File(mApp.getFilesDir(), "startup.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Three declared paths: empty, a file that does not exist, and the PNG just written. Only
        // the last should give a BitmapDrawable.
        String[] paths = {"", image.getPath() + ".missing", image.getPath()};
        for (String path : paths) {
            DyLoadConstants.getDyLoadInfoPrefs(mApp).edit()
                    .putString(DyLoadConstants.KEY_STARTUP_IMAGE_PATH, path).commit();
            // The stored flag refuses a second open, so it is reset before each round.
            mController.resetSplashScreenFlag();
            open();
            ImageView container = windows().get(0).findViewById(R.id.splashscreen_image_container);
            assertEquals(path, path.equals(image.getPath()),
                    container.getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void promptsFollowEachOtherAndBarStaysAfterLast() {
        open();
        // Timeline from the asserts: A moves at the 1.0 s pace, 30% at 300 ms and 90% at 900 ms,
        // and gives way to B at 1200 ms. B is half-way after 300 ms and gives way to C after 600
        // ms. C, the last prompt, is still at 50% 1.5 s later.
        change(1.0, "A", "B", "C");
        assertShows("A", "0.00%");
        assertStamped("changeSplashScreenStatus() A");
        ShadowHostSystemClock.advance(300);
        assertShows("A", "30.00%");
        ShadowHostSystemClock.advance(600);
        assertShows("A", "90.00%");
        ShadowHostSystemClock.advance(300);
        assertShows("B", "0.00%");
        ShadowHostSystemClock.advance(300);
        assertShows("B", "50.00%");
        ShadowHostSystemClock.advance(300);
        assertShows("C", "0.00%");
        ShadowHostSystemClock.advance(1500);
        assertShows("C", "50.00%");
    }

    @Test
    public void rangeNotOfTwoNumbersIsRefused() {
        open();
        // A range of one number and a range of three numbers are each refused with one error log,
        // and the overlay stays as opened.
        mController.changeSplashScreenStatus(new String[] {"A"}, 1.0, new Integer[] {600});
        mController.changeSplashScreenStatus(new String[] {"B"}, 1.0, new Integer[] {1, 2, 3});
        ShadowHostSystemClock.advance(600);

        assertShows("", "0.00%");
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashScreenController")) {
            errors += item.type == Log.ERROR ? 1 : 0;
        }
        assertEquals(2, errors);
    }

    @Test
    public void secondListHurriesRunningBarThenStartsAtItsFirstPrompt() {
        open();
        change(1.0, "A", "B");
        ShadowHostSystemClock.advance(300);
        // The second list arrives 300 ms into A. A keeps the overlay and is hurried to 85.99% at
        // 1500 ms; the next prompt seen is X, not B. X shows 15% after 300 ms, that is 0.3 s of
        // 2.0 s.
        change(2.0, "X", "Y");
        ShadowHostSystemClock.advance(1200);
        assertShows("A", "85.99%");
        ShadowHostSystemClock.advance(300);
        assertShows("X", "0.00%");
        ShadowHostSystemClock.advance(300);
        assertShows("X", "15.00%");
    }

    @Test
    public void resetStatusHurriesBarToFull() {
        open();
        change(10.0, "A", "B");
        ShadowHostSystemClock.advance(900);
        assertShows("A", "9.00%");
        // From 9%, the asserts match a straight run to full over 0.9 s: after 600 ms the value is
        // 0.09 + 0.91 × 600/900 ≈ 0.6967, shown as 69.66%. After 1200 ms the bar has given way to
        // B.
        mController.resetSplashScreenStatus(0.9);
        ShadowHostSystemClock.advance(600);
        assertShows("A", "69.66%");
        ShadowHostSystemClock.advance(600);
        assertShows("B", "0.00%");
    }

    @Test
    public void closeRemovesWindowAndForgetsList() {
        open();
        change(1.0, "A", "B");
        ShadowHostSystemClock.advance(300);
        mController.closeSplashScreen();
        ShadowHostSystemClock.advance(0);
        assertTrue(windows().isEmpty());
        assertStamped("closeSplashScreen()");

        // The reopened overlay starts at the new list's first prompt, not at B of the closed list.
        mController.resetSplashScreenFlag();
        open();
        change(1.0, "X", "Y");
        assertShows("X", "0.00%");

        // A list still queued when the screen closes is forgotten as well.
        mController.changeSplashScreenStatus(new String[] {"P"}, 1.0, new Integer[] {600, 600});
        mController.resetSplashScreenFlag();
        open();
        change(1.0, "Q");
        assertShows("Q", "0.00%");
    }

    @Test
    public void storedFlagRefusesOpenUntilReset() throws Exception {
        open();
        open();
        // A second open while the overlay is shown is ignored, and after closing the stored flag
        // still refuses it.
        assertEquals(1, windows().size());
        mController.closeSplashScreen();
        open();
        assertTrue(windows().isEmpty());
        // A restarted app finds the flag stored.
        mController = freshController();
        open();
        assertTrue(windows().isEmpty());

        mController.resetSplashScreenFlag();
        assertFalse(DyLoadConstants.getDyLoadInfoPrefs(mApp).getBoolean("splash_screen_flag", true));
        open();
        assertEquals(1, windows().size());
    }

    @Test
    public void percentTextHasTwoDecimalsButFullIsHundred() {
        // SplashScreen is built directly, without the controller or a window; level 2500 shows as
        // 25.00%, while LEVEL_MAX shows as 100% with no decimals.
        SplashScreen screen = new SplashScreen(mApp);
        TextView percent = screen.getLayout().findViewById(R.id.progress_precent);
        screen.setLevel(2500);
        assertEquals("25.00%", percent.getText().toString());
        screen.setLevel(SplashScreen.ProgressBar.LEVEL_MAX);
        assertEquals("100%", percent.getText().toString());
    }
}
