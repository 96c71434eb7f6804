package org.chromium.caster_receiver_apk_pictravel;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int progress_bar=0x7f020002;
        public static final int progress_bar_border=0x7f020003;
        public static final int progress_bar_clip=0x7f020004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class id {
        public static final int progress_bar=0x7f070004;
        public static final int progress_bar_clip=0x7f070005;
        public static final int progress_precent=0x7f070003;
        public static final int progress_prompt=0x7f070002;
        public static final int splashscreen_image_container=0x7f070001;
        public static final int splashscreen_rootview=0x7f070000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int plugin_item=0x7f030001;
        public static final int splash_screen=0x7f030002;
    }
    public static final class string {
        public static final int App_TVname=0x7f040004;
        public static final int App_TVname_test=0x7f040008;
        public static final int App_VideoName=0x7f040007;
        public static final int Seldanix_Education=0x7f040005;
        public static final int Seldanix_Video=0x7f040006;
        public static final int app_name=0x7f040000;
        public static final int empty=0x7f040003;
        public static final int fatal_dialog_exit=0x7f040002;
        public static final int fatal_dialog_message=0x7f040001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
