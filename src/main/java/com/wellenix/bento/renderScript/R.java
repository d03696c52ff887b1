package com.wellenix.bento.renderScript;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131886291;

        private string() {
        }
    }
}
