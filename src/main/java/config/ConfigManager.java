/*
 * Reads and writes int settings in SharedPreferences, using the group name as the preferences file
 * name. Values are read from the preferences on every call, and this class keeps none of them.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetec.apps.qqxbook.App;

/**
 * Small settings kept in SharedPreferences, one preferences file per group. A missing key reads
 * as 0.
 */
public class ConfigManager {
    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private SharedPreferences group(String group) {
        return App.getAppContext().getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public void putInt(String group, String key, int value) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        group(group).edit().putInt(key, value).apply();
    }

    public int getInt(String group, String key) {
        return group(group).getInt(key, 0);
    }
}
