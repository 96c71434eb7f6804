/*
 * Checks that appendTimeStampToArray both stores and debug-logs one formatted entry.
 */
package cn.seldanix.seldanix_launcher_common.multiplets;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DyLoadConstantsTest {

    @Test
    public void appendTimeStampToArrayStoresAndLogsEntry() {
        // The list is static and outlives a test, so the new entry is found by the size before the
        // call.
        int before = DyLoadConstants.sLaunchTimeStamps.size();
        DyLoadConstants.appendTimeStampToArray("launch", 2.5);

        // Rebuilt after the call: Robolectric's paused clock moves only when a test advances it,
        // so elapsedRealtime is unchanged.
        String entry = "launch @" + SystemClock.elapsedRealtime() + " ms, estimated 2.500 s";
        assertEquals(before + 1, DyLoadConstants.sLaunchTimeStamps.size());
        assertEquals(entry, DyLoadConstants.sLaunchTimeStamps.get(before));
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("DyLoadConstants").get(0);
        assertEquals(Log.DEBUG, logged.type);
        assertEquals(entry, logged.msg);
    }
}
