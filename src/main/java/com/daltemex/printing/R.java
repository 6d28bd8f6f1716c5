package com.daltemex.printing;

public final class R {

    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131886116;
    }

    public static final class array {
        private array() {}

        public static int modelList = 2130903040;
    }

    public static final class drawable {
        private drawable() {}

        public static int logo = 2131230885;
    }
}
