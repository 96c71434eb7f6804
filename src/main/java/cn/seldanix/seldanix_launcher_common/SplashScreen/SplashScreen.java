/*
 * Builds the splash view from the splash_screen layout, shows a startup image when the configured
 * path names an existing file, and wraps the layout's progress views in an inner ProgressBar. The
 * outer methods forward prompt and level changes to that ProgressBar, which clips a drawable and
 * prints the matching percentage. Callers put the layout returned by getLayout() into a window
 * themselves.
 */
package cn.seldanix.seldanix_launcher_common.SplashScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldanix.apk_launcher_common.R;
import cn.seldanix.dyload_common.base_utils.DiskIOUtils;
import cn.seldanix.seldanix_launcher_common.multiplets.DyLoadConstants;

import java.util.Locale;

public class SplashScreen {

    FrameLayout mSplashScreenLayout = null;

    public SplashScreen(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against a throwaway FrameLayout with attachToRoot false resolves the root's
        // layout params without attaching it anywhere.
        mSplashScreenLayout = (FrameLayout)inflater.inflate(R.layout.splash_screen, new FrameLayout(context),false);
        mSplashScreenLayout.setFocusable(true);

        // 从配置文件中声明的图片文件获取图片并进行显示
        ImageView splashscreen_imgctn = mSplashScreenLayout.findViewById(R.id.splashscreen_image_container);
        String image_path = DyLoadConstants.getStartupImagePath(context);
        // An empty path skips the file check; if the file is missing, the image view keeps
        // whatever the layout defines.
        if(!image_path.isEmpty() && DiskIOUtils.isFileExist(image_path)) {
            Bitmap bitmap_src = BitmapFactory.decodeFile(image_path);
            splashscreen_imgctn.setImageBitmap(bitmap_src);
        }

        // This runs after the field initializer at its declaration, so that null never overwrites
        // this value.
        mProgressBar = new ProgressBar(mSplashScreenLayout);
    }

    public FrameLayout getLayout() {
        return mSplashScreenLayout;
    }
    public void setVisibility(int visibility) {
        mSplashScreenLayout.setVisibility(visibility);
    }

    private ProgressBar mProgressBar = null;
    public void setPrompt(String prompt) {

        mProgressBar.setPrompt(prompt);
    }
    public void setLevel(int level) {

        mProgressBar.setLevel(level);
    }

    public class ProgressBar {

        /**
         * Top of the ClipDrawable level range, where the drawable is shown uncut.
         */
        public final static int LEVEL_MAX = 10000;

        private TextView text_prompt_ = null;
        private FrameLayout layout_progress_ = null;
        private ClipDrawable clip_progress_ = null;
        private TextView text_precent_ = null;

        public ProgressBar(FrameLayout splash_screen_layout) {
            text_prompt_ = splash_screen_layout.findViewById(R.id.progress_prompt);
            layout_progress_ = splash_screen_layout.findViewById(R.id.progress_bar);
            ImageView img_progress = layout_progress_.findViewById(R.id.progress_bar_clip);
            clip_progress_ = (ClipDrawable)img_progress.getDrawable();
            text_precent_ = splash_screen_layout.findViewById(R.id.progress_precent);
            setLevel(0);
        }

        public void setVisibility(int visibility) {

            text_prompt_.setVisibility(visibility);
            layout_progress_.setVisibility(visibility);
            text_precent_.setVisibility(visibility);
        }

        public void setPrompt(String prompt) {

            if(text_prompt_!=null) {
                text_prompt_.setText(prompt);
            }
        }

        public void setLevel(int level) {

            if(clip_progress_!=null) {
                clip_progress_.setLevel(level);
                // Levels are in hundredths of a percent: 5000 gives 50.00% and 1234 gives 12.34%,
                // while LEVEL_MAX is replaced by the shorter 100% below.
                String precent = String.format(Locale.getDefault(), "%.02f%%", level/100.0f);
                if(level==LEVEL_MAX) {
                    precent = "100%";
                }
                text_precent_.setText(precent);
            }
        }
    }
}
