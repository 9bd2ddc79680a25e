package com.yahoo.mobile.client.android.util;

public final class R {

    public static final class array {
        public static final int hourArray = 2131296262;
    }

    public static final class attr {
        public static final int absoluteMaxValue = 2130771975;
        public static final int absoluteMinValue = 2130771974;
        public static final int singleThumb = 2130771976;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837642;
        public static final int seek_thumb_disabled = 2130837664;
        public static final int seek_thumb_normal = 2130837665;
        public static final int seek_thumb_pressed = 2130837666;
    }

    public static final class string {
        public static final int app_name = 2131230723;
        public static final int demo_max_label = 2131230727;
        public static final int demo_min_label = 2131230726;
    }

    public static final class styleable {
        public static final int RangeSeekBar_absoluteMaxValue = 1;
        public static final int RangeSeekBar_absoluteMinValue = 0;
        public static final int RangeSeekBar_singleThumb = 2;
        public static final int[] RangeSeekBar = {2130771974, 2130771975, 2130771976};
    }
}
