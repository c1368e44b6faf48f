package com.galsavik.liveprints;

public final class R {
    public static final class array {
        public static final int liveBackgroundNames=0x7f050000;
        public static final int liveBackgroundPrefix=0x7f050001;
        public static final int livePresetsIds=0x7f050003;
        public static final int livePresetsNames=0x7f050002;
        public static final int livePrintsIds=0x7f050005;
        public static final int livePrintsNames=0x7f050004;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int coyote_hdistance=0x7f040006;
        public static final int coyote_turnrate=0x7f040008;
        public static final int coyote_vdistance=0x7f040007;
        public static final int hands_hdistance=0x7f040003;
        public static final int hands_turnrate=0x7f040005;
        public static final int hands_vdistance=0x7f040004;
        public static final int shoes_hdistance=0x7f040000;
        public static final int shoes_turnrate=0x7f040002;
        public static final int shoes_vdistance=0x7f040001;
        public static final int turn_distance=0x7f040009;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int left_coyote=0x7f020001;
        public static final int left_hand=0x7f020002;
        public static final int left_shoe=0x7f020003;
        public static final int lonely=0x7f020004;
        public static final int marauder=0x7f020005;
        public static final int right_coyote=0x7f020006;
        public static final int right_hand=0x7f020007;
        public static final int right_shoe=0x7f020008;
        public static final int scary=0x7f020009;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int description=0x7f060002;
        public static final int settings_advanced=0x7f060004;
        public static final int settings_alpha=0x7f060006;
        public static final int settings_basic=0x7f060003;
        public static final int settings_bg=0x7f06000b;
        public static final int settings_bg_desc=0x7f06000c;
        public static final int settings_df=0x7f06000d;
        public static final int settings_df_desc=0x7f06000e;
        public static final int settings_one=0x7f060008;
        public static final int settings_pr=0x7f06000f;
        public static final int settings_pr_desc=0x7f060010;
        public static final int settings_speed=0x7f060005;
        public static final int settings_three=0x7f06000a;
        public static final int settings_title=0x7f060001;
        public static final int settings_tracks=0x7f060007;
        public static final int settings_two=0x7f060009;
    }
    public static final class xml {
        public static final int liveprints=0x7f030000;
        public static final int settings=0x7f030001;
    }
}
