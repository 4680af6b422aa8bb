package com.galdaria;

public final class R {
    private R() {}

    public static final class color {
        public static int black;
        public static int purple_200;
        public static int purple_500;
        public static int purple_700;
        public static int teal_200;
        public static int teal_700;
        public static int white;

        private color() {}

        static {
            black = 2130837506;
            purple_200 = 2130837511;
            purple_500 = 2130837512;
            purple_700 = 2130837513;
            teal_200 = 2130837514;
            teal_700 = 2130837515;
            white = 2130837518;
        }
    }

    public static final class mipmap {
        public static int ic_launcher;
        public static int ic_launcher_foreground;
        public static int ic_launcher_round;

        private mipmap() {}

        static {
            ic_launcher = 2131230720;
            ic_launcher_foreground = 2131230721;
            ic_launcher_round = 2131230722;
        }
    }

    public static final class string {
        public static int app_name;

        private string() {}

        static {
            app_name = 2131296259;
        }
    }

    public static final class style {
        public static int Theme_GaldaRia;

        private style() {}

        static {
            Theme_GaldaRia = 2131361801;
        }
    }

    public static final class xml {
        public static int backup_rules;
        public static int data_extraction_rules;

        private xml() {}

        static {
            backup_rules = 2131492864;
            data_extraction_rules = 2131492865;
        }
    }
}
