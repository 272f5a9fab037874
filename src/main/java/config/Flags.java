package config;

/**
 * Switches of the show slot that MainActivity opens at start, and when it last showed.
 */
public class Flags {
    public static boolean showEnabled = false;
    public static boolean showAllowed = false;
    public static long lastShowTime = 0;
}
