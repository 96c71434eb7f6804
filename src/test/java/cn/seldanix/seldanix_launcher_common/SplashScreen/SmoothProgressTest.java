/*
 * Checks the values SmoothProgress posts to the main looper, which the callback records in order.
 * Each test moves the clock with ShadowHostSystemClock.advance, which waits for the progress
 * thread to sleep and drains the main looper, then compares the last recorded value.
 */
package cn.seldanix.seldanix_launcher_common.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.seldanix.seldanix_launcher_common.ShadowHostSystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostSystemClock.class)
public class SmoothProgressTest {

    private final SmoothProgress mProgress = new SmoothProgress();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Double> mPosted = new ArrayList<>();
    private final SmoothProgress.StepCallback mCallback = mPosted::add;

    @After
    public void tearDown() {
        mProgress.stop();
        ShadowHostSystemClock.advance(400);
    }

    private void start(double max, double seconds) {
        mProgress.start(mCallback, mHandler, max, seconds);
        // A zero advance still makes one pass, so the first value, 0.0, is posted before the test
        // goes on.
        ShadowHostSystemClock.advance(0);
    }

    private void assertLastPosted(double expected, long after_ms) {
        ShadowHostSystemClock.advance(after_ms);
        assertEquals(expected, mPosted.get(mPosted.size() - 1), 1e-9);
    }

    @Test
    public void postsAdvancingValueCappedAtMax() {
        start(0.5, 1.0);
        assertLastPosted(0.0, 0);
        // Max 0.5 over 1.0 s gives 0.3 at 300 ms; at 600 ms the value would be 0.6 and is capped
        // to 0.5, where it then stays.
        assertLastPosted(0.3, 300);
        assertLastPosted(0.5, 300);
        assertLastPosted(0.5, 600);
    }

    @Test
    public void stopEndsPosting() {
        start(1.0, 1.0);
        ShadowHostSystemClock.advance(300);
        mProgress.stop();
        int posted = mPosted.size();
        ShadowHostSystemClock.advance(900);
        assertEquals(posted, mPosted.size());
    }

    @Test
    public void setMaxProgressRebasesFromReachedMaxOver800ms() {
        start(0.5, 1.0);
        assertLastPosted(0.5, 600);
        mProgress.setMaxProgress(0.8);
        // From the reached 0.5, the new max 0.8 is approached over 800 ms: 0.5 + 0.3 × 300/800 =
        // 0.6125 after 300 ms, and 0.8 after 900 ms.
        assertLastPosted(0.5 + 0.3 * 300 / 800, 300);
        assertLastPosted(0.8, 600);
    }

    @Test
    public void speedUpToMaxFinishesInGivenTime() {
        start(1.0, 10.0);
        assertLastPosted(0.09, 900);
        mProgress.speedUpToMax(0.6);
        // speedUpToMax(0.6) covers the remaining 0.91 in 0.6 s: half of it, giving 0.545, after
        // 300 ms, and 1.0 after 600 ms.
        assertLastPosted(0.09 + 0.91 / 2, 300);
        assertLastPosted(1.0, 300);
    }

    @Test
    public void nullCallbackOrHandlerIsRefused() {
        mProgress.start(null, mHandler, 1.0, 1.0);
        mProgress.start(mCallback, null, 1.0, 1.0);
        ShadowHostSystemClock.advance(300);

        assertTrue(mPosted.isEmpty());
        // Each refused start should log one error under the SmoothProgress tag.
        assertEquals(2, ShadowLog.getLogsForTag("SmoothProgress").stream()
                .filter(item -> item.type == Log.ERROR).count());
    }
}
