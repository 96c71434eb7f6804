package cn.seldanix.seldanix_launcher_common;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test-scope shadow of SystemClock that stands for the host's clock: sleep(ms) waits until the
 * fake clock, moved on by the test, has passed now+ms, as on a device, instead of moving it on
 * itself. The library's code runs unchanged.
 */
@Implements(SystemClock.class)
public class ShadowHostSystemClock extends ShadowPausedSystemClock {

    private static final Map<Thread, Long> WAKE_TIMES = new ConcurrentHashMap<>();

    @Implementation
    protected static void sleep(long ms) {
        long wake = SystemClock.elapsedRealtime() + ms;
        WAKE_TIMES.put(Thread.currentThread(), wake);
        try {
            while (SystemClock.elapsedRealtime() < wake) {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            WAKE_TIMES.remove(Thread.currentThread());
        }
    }

    /** Moves the clock on in 100 ms steps, letting the progress threads and the main looper follow. */
    public static void advance(long ms) {
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ShadowLooper main = shadowOf(getMainLooper());
        do {
            long step = Math.min(100, ms);
            ms -= step;
            main.idleFor(Duration.ofMillis(step));
            while (true) {
                awaitWorkersAsleep();
                if (main.isIdle()) {
                    break;
                }
                main.idle();
            }
        } while (ms > 0);
    }

    private static void awaitWorkersAsleep() {
        long giveUp = System.currentTimeMillis() + 10000;
        while (!workersAsleep()) {
            if (System.currentTimeMillis() > giveUp) {
                throw new AssertionError("progress threads did not go back to sleep");
            }
            Thread.yield();
        }
    }

    /** True when every live progress thread waits in sleep() for a later time. */
    private static boolean workersAsleep() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            boolean starting = e.getValue().length == 0 && t.getName().startsWith("Thread-");
            boolean worker = Arrays.toString(e.getValue()).contains("SmoothProgress");
            Long wake = WAKE_TIMES.get(t);
            if (t != Thread.currentThread() && t.isAlive() && (starting || worker)
                    && (wake == null || wake <= SystemClock.elapsedRealtime())) {
                return false;
            }
        }
        return true;
    }
}
