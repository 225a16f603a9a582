package com.solrito.api.charts;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f0200ba;
    }
    public static final class id {
        public static final int webkitWebView1=0x7f0f011a;
    }
    public static final class layout {
        public static final int main=0x7f040052;
    }
    public static final class string {
        public static final int app_name=0x7f080035;
        public static final int hello=0x7f080070;
    }
}
