package com.priterix.underwaterwallpaper;

public final class R {
    public static final class array {
        public static final int fps_entries = 2131034116;
        public static final int fps_values = 2131034117;
        public static final int godrays_entries = 2131034114;
        public static final int godrays_values = 2131034115;
        public static final int theme_entries = 2131034112;
        public static final int theme_values = 2131034113;
    }
    public static final class attr {
    }
	public static final class drawable {
        public static final int all_caustics = 2130837504;
        public static final int all_godrays = 2130837505;
        public static final int all_wavemap = 2130837506;
        public static final int brighter_day_seabed = 2130837507;
        public static final int brighter_day_skymap = 2130837508;
        public static final int deep_turquoise_seabed = 2130837509;
        public static final int deep_turquoise_skymap = 2130837510;
        public static final int ic_launcher = 2130837511;
        public static final int thumbnail = 2130837512;
    }
    public static final class string {
        public static final int app_description = 2130968577;
        public static final int app_name = 2130968576;
        public static final int settings_label = 2130968578;
        public static final int theme_title = 2130968579;
        public static final int theme_summary = 2130968580;
        public static final int godrays_title = 2130968581;
        public static final int godrays_summary = 2130968582;
        public static final int fps_title = 2130968583;
        public static final int fps_summary = 2130968584;
    }
    public static final class style {
        public static final int AppTheme = 2131099648;
    }
    public static final class xml {
        public static final int settings = 2130903040;
        public static final int wallpaper = 2130903041;
    }
}
