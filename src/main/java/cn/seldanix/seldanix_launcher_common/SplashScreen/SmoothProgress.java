package cn.seldanix.seldanix_launcher_common.SplashScreen;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

/**
 * Utility class for showing progress bar smoothly.
 *
 * A same period of time will cause a same step.
 * Progress revision can be started with a larger step temporarily.
 */
public class SmoothProgress {

    private static final String TAG = "SmoothProgress";

    /**
     * Callback interface for advancing progress status.
     */
    public interface StepCallback {
        /**
         * Update progress bar status to the given one.
         *
         * @param new_progress
         *          [in]  the progress that the progress bar should be advanced to.
         */
        void advance(double new_progress);
    }

    private StepCallback mStepCallback;
    private Handler mStepExecThreadHandler = null;

    /**
     * Progress is mBaseProgress + mProgressPerMillisecond * (now - mBaseTimeMs), capped at
     * mMaxProgress; the rate is per millisecond.
     */
    private double mMaxProgress;
    private double mBaseProgress;
    private double mProgressPerMillisecond;

    private long mBaseTimeMs;
    private double mCurrentProgress;
    /**
     * start() and stop() each increment this token. A worker thread exits once the token differs
     * from the one it captured, so only the newest thread keeps posting.
     */
    private int mRunningToken = 0;

    private final Object mLocker = new Object();
    private Runnable mLastStepTask = null;

    /**
     * Start showing progress bar with a pre-defined step and maximum progress.
     *
     * @param step_callback
     *          [in]  callback for depeting completed progress.
     * @param exec_thread_msg_handler
     *          [in]  handler object of the thread that step_callback is to be executed
     * @param max_progress_start_with
     *          [in]  the maximum progress for current sequence.
     *                with this parameter, we can display progress smoothly between segments of long time task.
     * @param expect_total_time
     *          [in]  expected time interval in second to finish the task.
     */
    public void start(final StepCallback step_callback, Handler exec_thread_msg_handler, final double max_progress_start_with, final double expect_total_time) {
        if(exec_thread_msg_handler==null || step_callback==null) {
            Log.e(TAG,"SmoothProgress(): StepCallback is null, execute thread handler is null");
            return;
        }

        final int running_token;
        synchronized (mLocker) {

            mStepExecThreadHandler = exec_thread_msg_handler;
            mStepCallback = step_callback;

            // 设置当前的运行标志，该标志在旧进度因为超过当前的最大进度阈值而需要结束时，用于标志本次调用和下次调用不能使用同一个进度条显示线程
            mRunningToken ++;
            running_token = mRunningToken;

            // 计算进度依赖的各种值
            mBaseTimeMs = SystemClock.elapsedRealtime();
            // For example, an expect_total_time of 2.0 s gives 1/2000 per ms, which reaches 1.0 after
            // 2000 ms.
            mProgressPerMillisecond = 1.0 / (1000.0 * expect_total_time);
            mMaxProgress = max_progress_start_with;
            mCurrentProgress = 0.0;
            mBaseProgress = 0.0;

        }

        // 进度显示线程
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Samples every 300 ms. The token is checked again inside the monitor shared with
                // stop(), so a stopped run posts nothing more.
                while(mRunningToken==running_token) {
                    synchronized (mLocker) {

                        if (mRunningToken == running_token) {

                            long elapsed_time = SystemClock.elapsedRealtime() - mBaseTimeMs;
                            mCurrentProgress = mBaseProgress + mProgressPerMillisecond * elapsed_time;
                            if (mCurrentProgress > mMaxProgress) {
                                mCurrentProgress = mMaxProgress;
                            }
                            final double new_progress = mCurrentProgress;

                            // 对于同一个progress bar只需要使用一个定时器即可。进度跳转发生时，前一跳不需要执行了
                            if (mLastStepTask != null) {
                                mStepExecThreadHandler.removeCallbacks(mLastStepTask);
                            }

                            // 更新进度条
                            mLastStepTask = new Runnable() {
                                @Override
                                public void run() {
                                    mStepCallback.advance(new_progress);
                                }
                            };
                            mStepExecThreadHandler.post(mLastStepTask);
                        }
                    }
                    SystemClock.sleep(300);
                }
            }
        })).start();
    }

    /**
     * Stop showing progress bar.
     */
    public void stop() {
        synchronized (mLocker) {
            // 对于同一个progress bar只需要使用一个定时器即可。进度跳转发生时，前一跳不需要执行了
            if (mLastStepTask != null) {
                mStepExecThreadHandler.removeCallbacks(mLastStepTask);
            }

            mRunningToken ++;
        }
    }

    /**
     * Set maximum progress.
     *
     * @param new_max_progress
     *          [in]  new maximum progress.
     */
    public void setMaxProgress(double new_max_progress) {
        synchronized (mLocker) {
            if (new_max_progress > mMaxProgress) {
                // 如果最大进度不变时，set过程中进度已经达到当前的最大值，需要让当前进度加速到set的最大值。这段加速的过程时间设定为800毫秒
                if ((mCurrentProgress == mMaxProgress) || (mBaseProgress > 0)) {
                    mProgressPerMillisecond = (new_max_progress - mCurrentProgress) / 800.0;
                    mBaseProgress = mCurrentProgress;
                    mBaseTimeMs = SystemClock.elapsedRealtime();
                }

                mMaxProgress = new_max_progress;
            }
        }
    }

    /**
     * Speed up the progress.
     *
     * @param expect_total_time
     *          [in]  expected time interval in second to finish the task.
     */
    public void speedUpToMax(double expect_total_time) {
        changeToMaxSpeed(expect_total_time);
    }

    /**
     * Let the progress to be slower.
     *
     * @param expect_total_time
     *          [in]  expected time interval in second to finish the task.
     */
    public void slowDownToMax(double expect_total_time) {
        changeToMaxSpeed(expect_total_time);
    }

    private void changeToMaxSpeed(double expect_total_time) {
        // Rebases so the remaining distance takes expect_total_time; e.g. from 0.4 to 1.0 in 1.5 s
        // gives 0.6/1500 = 0.0004 per ms. If current already equals max, the rate is 0.
        synchronized (mLocker) {
            mProgressPerMillisecond = (mMaxProgress - mCurrentProgress) / (1000.0 * expect_total_time);
            mBaseProgress = mCurrentProgress;
            mBaseTimeMs = SystemClock.elapsedRealtime();
        }
    }
}
