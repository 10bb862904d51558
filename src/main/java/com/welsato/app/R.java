package com.welsato.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int icon = 0x7f0700c9;
        public static int push = 0x7f0700e3;
        public static int splash = 0x7f0700fe;
        public static int splash_for_android11 = 0x7f0700ff;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int icon_collect_bottom = 0x7f0d0043;
        public static int icon_titlebar_close = 0x7f0d0059;
        public static int icon_titlebar_close_p = 0x7f0d005a;
        public static int icon_titlebar_voice1 = 0x7f0d005b;
        public static int icon_titlebar_voice2 = 0x7f0d005c;
        public static int icon_titlebar_voice_close = 0x7f0d005d;
        public static int icon_titlebar_voice_close_p = 0x7f0d005e;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
    }

    public static final class style {
        private style() {}
        public static int DCloudActivityTheme = 0x7f1000a4;
        public static int DCloudActivityWithSPlashTheme = 0x7f1000a5;
        public static int DCloudSplashTheme = 0x7f1000a6;
        public static int DCloudTranslucentTheme = 0x7f1000a9;
    }
}
