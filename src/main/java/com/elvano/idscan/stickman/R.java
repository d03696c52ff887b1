package com.elvano.idscan.stickman;

public final class R {
    private R() {
    }

    public static final class string {
        public static int static_resource_directory = 2131886750;

        private string() {
        }
    }
}
