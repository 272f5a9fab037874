/*
 * Stores byte arrays as files under the app's cache directory, one subdirectory per group, each
 * file named by the MD5 of its key. A file holds an 8-byte expiry time in milliseconds followed by
 * the data. get returns the data without checking that time, so callers must ask isExpired
 * separately.
 */
package com.solmetec.apps.qqxbook.utils.cache;

import com.solmetec.apps.qqxbook.App;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Byte entries in the app's cache dir, one file per group and key, each starting with the time
 * it expires. A missing or unreadable entry reads as null and counts as expired.
 */
public class DiskCache {
    private static DiskCache instance;

    public static synchronized DiskCache getInstance() {
        if (instance == null) {
            instance = new DiskCache();
        }
        return instance;
    }

    private File entry(String group, String key) {
        File dir = new File(App.getAppContext().getCacheDir(), group);
        dir.mkdirs();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // The digest is read as a positive number and printed in hex, which drops leading
            // zeros. Names can therefore be shorter than 32 characters, but they are always the
            // same for the same key.
            return new File(dir, new BigInteger(1, digest).toString(16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] get(String group, String key) {
        File file = entry(group, key);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readLong();
            // The file size minus the 8-byte time gives the data length; for example, a 108-byte
            // file holds 100 bytes of data.
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean isExpired(String group, String key) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(entry(group, key)))) {
            // An entry whose time equals the current millisecond already counts as expired.
            return in.readLong() <= System.currentTimeMillis();
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * The entry lives seconds * units seconds, e.g. 86400 * 1 for a day.
     */
    public void put(String group, int seconds, int units, String key, byte[] data) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(entry(group, key)))) {
            // Starting with 1000L makes the product a long. For example, 86400 * 30 gives
            // 2,592,000,000 ms, which would overflow an int.
            out.writeLong(System.currentTimeMillis() + 1000L * seconds * units);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
