/*
 * Owns one process-wide splash window and drives its prompt text and progress bar from a list of
 * status messages. Public calls may come from any thread; each posts its view and list work to a
 * main-thread Handler, and SmoothProgress posts its steps there too. A status list starts progress
 * toward 1.0. Each time the bar reaches 1.0, the step callback moves to the next prompt and
 * restarts progress with a new duration. A preference flag lets only the first open create the
 * window until resetSplashScreenFlag() clears it.
 */
package cn.seldanix.seldanix_launcher_common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.seldanix.seldanix_launcher_common.SplashScreen.SmoothProgress;
import cn.seldanix.seldanix_launcher_common.SplashScreen.SplashScreen;
import cn.seldanix.seldanix_launcher_common.multiplets.DyLoadConstants;

import java.util.Random;

public class SplashScreenController {

	private static volatile SplashScreenController mInstance = null;

	private static final String TAG="SplashScreenController";

	private static final String KEY_STARTUP_PREF_SPLASH_SCREEN_FLAG = "splash_screen_flag";

	Handler mMainThreadHandler = null;
	Context mAppContext = null;

	private SplashScreen mSplashScreen = null;


	// 用于模拟启动动画执行进度。
	private SmoothProgress mSmoothProgress = null;
	/**
	 * Runs on the main thread, because SmoothProgress posts each step to mMainThreadHandler.
	 * Progress 0.4567 becomes level 4567; reaching the 1.0 cap hands over to the next prompt
	 * instead, and once the list is exhausted each later 1.0 step returns with no change.
	 */
	private SmoothProgress.StepCallback mSmoothProgressStepCallback = new SmoothProgress.StepCallback() {
		@Override
		public void advance(double new_progress) {
			if(mSplashScreen!=null) {
				if(new_progress<1.0) {
					mSplashScreen.setLevel((int)(SplashScreen.ProgressBar.LEVEL_MAX*new_progress));
				} else {
					changeSplashScreenStatusToNext();
				}
			}
		}
	};

	private String[] mLaunchStatusPromptList = null;
	private int mLaunchStatusPromptIdx = 0;
	private double mLaunchStatusEstimatedTime = 0.0;
	private Integer[] mLaunchStatusSpareMsecRange = null;



	/**
	 * Double-checked locking on a volatile field, so at most one instance is made; it keeps the
	 * application context rather than the caller's.
	 */
	public static SplashScreenController getInstance(Context context) {
		if(mInstance==null) {
			synchronized (SplashScreenController.class) {
				if (mInstance == null) {
					SplashScreenController instance = new SplashScreenController();
					instance.mAppContext = context.getApplicationContext();
					instance.mMainThreadHandler = new Handler(Looper.getMainLooper());
					// Published only once set up, so no other thread sees it half made.
					mInstance = instance;
				}
			}
		}
		return mInstance;
	}

	public void openSplashScreen() {
		// 在启动画面打开标志的Preferences中写入打开启动画面标志
		SharedPreferences prefs = DyLoadConstants.getDyLoadInfoPrefs(mAppContext);
		// The flag persists, so once it is set, later opens do nothing until
		// resetSplashScreenFlag() writes false; closing alone does not clear it.
		boolean splashscreen_flag = prefs.getBoolean(KEY_STARTUP_PREF_SPLASH_SCREEN_FLAG,false);
		if(!splashscreen_flag) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(KEY_STARTUP_PREF_SPLASH_SCREEN_FLAG,true);
			editor.apply();

			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG,"openSplashScreen()");
					if(mSplashScreen==null) {
						mSplashScreen = new SplashScreen(mAppContext);
						mSmoothProgress = new SmoothProgress();
						showSplashScreen();
					}
				}
			});

			DyLoadConstants.appendTimeStampToArray("SeldaNixLauncherActivity::openSplashScreen()",0);
		}
	}

	public void closeSplashScreen() {
		mMainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG,"closeSplashScreen()");
				if(mSplashScreen!=null) {
					mSmoothProgress.stop();
					hideSplashScreen();
					mSplashScreen = null;
					mSmoothProgress = null;
				}
				// Cleared on the main thread after any status change queued before, so the next
				// changeSplashScreenStatus() starts a new list with its first prompt.
				mLaunchStatusPromptList = null;
				mLaunchStatusPromptIdx = 0;
				mLaunchStatusEstimatedTime = 0.0;
			}
		});

		DyLoadConstants.appendTimeStampToArray("SeldaNixLauncherActivity::closeSplashScreen()",0);
	}

	public void resetSplashScreenFlag() {
		this.closeSplashScreen();

		// 在启动画面打开标志的Preferences中写入关闭启动画面标志
		SharedPreferences prefs = DyLoadConstants.getDyLoadInfoPrefs(mAppContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_STARTUP_PREF_SPLASH_SCREEN_FLAG,false);
		editor.apply();
	}

	/*
	 * @brief 要求启动画面改变显示的状态，显示一组新的状态信息
	 * @param [strings] prompt_list
	 *                         [in] 待显示的状态信息列表
	 * @param [double] estimated_time
	 *                             [in] 完成该状态被工作流程所需要的时间
	 * @param [int+] spare_msec_range
	 *                            [in] 第二个及以后的状态信息的显示时长在该范围内随机生成。
	 *                                 该随机范围以毫秒为单位，包含左右两端点数值。
	 *                                 例如，{100,5000}表示最小值是100毫秒、最大值是5000毫秒
	 */
	public void changeSplashScreenStatus(final String[] prompt_list, final double estimated_time, final Integer[] spare_msec_range) {

		// 参数检查。
		if(spare_msec_range.length!=2) {
			Log.e(TAG, "changeSplashScreenStatus() fault. invalid spare_range");
			return;
		}

		// 状态信息设置在主线程中完成。
		mMainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mSplashScreen!=null) {
					// With index 0 and a non-null list, the next 1.0 step in
					// changeSplashScreenStatusToNext() shows this list's first prompt and uses
					// estimated_time.
					mLaunchStatusPromptIdx = 0;
					if( mLaunchStatusPromptList==null ) {
						// 刚启动后的状态信息被立即更新。
						mSplashScreen.setPrompt(prompt_list[mLaunchStatusPromptIdx++]);
						mSmoothProgress.stop();
						mSmoothProgress.start(mSmoothProgressStepCallback, mMainThreadHandler, 1.0, estimated_time);
					} else {
						// 已有状态信息列表时，让当前进度加速走到最大进度。
						mSmoothProgress.setMaxProgress(1.0);
						mSmoothProgress.speedUpToMax(1.5);
					}

					mLaunchStatusPromptList = prompt_list;
					mLaunchStatusEstimatedTime = estimated_time;
					mLaunchStatusSpareMsecRange = spare_msec_range;
				}

			}
		});
		DyLoadConstants.appendTimeStampToArray("SeldaNixLauncherActivity::changeSplashScreenStatus() " + prompt_list[0],estimated_time);
	}

	/*
	 * @brief 要求进度条在给定时间内加速到当前的最大进度
	 * @param [double] estimated_time
	 *                             [in] 完成该状态被工作流程所需要的时间
	 */
	public void resetSplashScreenStatus(double estimated_time) {

		// Recomputes the rate so the bar covers what is left up to its current maximum in
		// estimated_time seconds. At 0.4 with maximum 1.0 and 2 seconds, that is 0.6 over 2000 ms.
		mSmoothProgress.speedUpToMax(estimated_time);
	}

	/*
	 * @brief 要求启动画面将状态更新为其显示信息列表中的下一条
	 */
	private void changeSplashScreenStatusToNext() {
		if(mLaunchStatusPromptList==null || mLaunchStatusPromptIdx>=mLaunchStatusPromptList.length) {
			return;
		}

		// 计算显示该条提示信息所需要的时间。
		double estimated_time = mLaunchStatusEstimatedTime;
		// Later prompts get a random inclusive duration: for the range {100,5000}, nextInt(4901)
		// gives 0..4900, plus 100 gives 100 to 5000 ms, which is 0.1 to 5.0 seconds.
		if(mLaunchStatusPromptIdx!=0) {
			// 用于第二条提示信息及以后的提示信息。
			Random random = new Random();
			int min_etime = mLaunchStatusSpareMsecRange[0];
			int max_etime = mLaunchStatusSpareMsecRange[1];
			estimated_time = (random.nextInt(max_etime-min_etime+1)+min_etime) / 1000.0;
		}

		// 切换到下一条提示信息。
		mSplashScreen.setPrompt(mLaunchStatusPromptList[mLaunchStatusPromptIdx++]);
		mSmoothProgress.stop();
		mSmoothProgress.start(mSmoothProgressStepCallback,mMainThreadHandler,1.0,estimated_time);
	}

	private void showSplashScreen() {

		View view = mSplashScreen.getLayout();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,	// 按照优先级和addView顺序会被覆盖在launcher主界面之上
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		WindowManager wm = (WindowManager)mAppContext.getSystemService(Context.WINDOW_SERVICE);
		// The view is attached straight to the window manager, not to an activity, so it stays
		// until hideSplashScreen() removes it.
		wm.addView(view, params);
	}

	private void hideSplashScreen() {

		if(mSplashScreen!=null) {
			View view = mSplashScreen.getLayout();
			if(view!=null) {
				WindowManager wm = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
				// Removed synchronously, so the window is gone before closeSplashScreen() drops
				// its references.
				wm.removeViewImmediate(view);
				mSplashScreen.setVisibility(View.GONE);
			}
		}
	}
}
