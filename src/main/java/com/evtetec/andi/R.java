package com.evtetec.andi;

public final class R {
    public static final class attr {
    }
    public static final class string {
        /**
         * App name
         */
        public static int app_name=0x7f020000;
    }
}
