package com.zenlavio;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int close=0x7f020007;
        public static final int ic_launcher=0x7f020000;
        public static final int validate=0x7f020045;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
    }
}
