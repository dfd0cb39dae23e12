package com.example;

/**
 * Application Resource Constants (R)
 * 
 * Maps resource IDs to their respective values for application. 
 * Contains String, Color, and Drawable constants used by UI.
 */
public final class R {

    // Private constructor to prevent instantiation of utility class
    private R() {}

    /**
     * Color resource constants
     * Contains IDs of colors used throughout the app.
     */
    public static final class color {
        public static int black = 0x7f020002;
        public static int purple_200 = 0x7f020012;
        public static int purple_500 = 0x7f020013;
        public static int purple_700 = 0x7f020014;
        public static int teal_200 = 0x7f020015;
        public static int teal_700 = 0x7f020016;
        public static int white = 0x7f020019;

        // Private constructor to prevent instantiation of utility class
        private color() {}
    }

    /**
     * Drawable resource constants
     * Contains IDs for drawables and other graphic assets.
     */
    public static final class drawable {
        public static int ic_launcher_background = 0x7f04001c;
        public static int ic_launcher_foreground = 0x7f04001d;

        // Private constructor to prevent instantiation of utility class
        private drawable() {}
    }

    /**
     * Mipmap Resource Constants
     * Contains IDs for launcher icons used by app.
     */
    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        // Private constructor to prevent instantiation of utility class
        private mipmap() {}
    }

    /**
     * String resource constants
     * Contains text labels, UI strings, and category names used in views.
     */
    public static final class string {
        public static int add_details = 0x7f0a0000;
        public static int app_name = 0x7f0a0002;
        public static int cancel = 0x7f0a000a;
        public static int category_camping = 0x7f0a000b;
        public static int category_car_shoot = 0x7f0a000c;
        public static int category_off_road = 0x7f0a000d;
        public static int custom_name_placeholder = 0x7f0a0022;
        public static int delete = 0x7f0a0025;
        public static int footer_designed_by = 0x7f0a0027;
        public static int getting_location = 0x7f0a0028;
        public static int gps_coordinates_copied = 0x7f0a0029;
        public static int history = 0x7f0a002a;
        public static int latitude = 0x7f0a002d;
        public static int location_permission_denied = 0x7f0a002e;
        public static int longitude = 0x7f0a002f;
        public static int nav_to = 0x7f0a0069;
        public static int no_saved_pins = 0x7f0a006b;
        public static int pin_saved = 0x7f0a006d;
        public static int save = 0x7f0a0070;
        public static int save_current_location = 0x7f0a0071;
        public static int select_category = 0x7f0a0072;
        public static int share = 0x7f0a0074;
        public static int time = 0x7f0a007c;

        // Private constructor to prevent instantiation of utility class
        private string() {}
    }

    /**
     * Style Resource Constants
     * Contains IDs for base application themes and style definitions.
     */
    public static final class style {
        public static int Theme_MyApplication = 0x7f0b000a;

        // Private constructor to prevent instantiation of utility class
        private style() {}
    }

    /**
     * XML Resource Constants
     * Contains IDs for configuration files like backup rules and file paths.
     */
    public static final class xml {
        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;
        public static int file_paths = 0x7f0d0002;

        // Private constructor to prevent instantiation of utility class
        private xml() {}
    }
}
