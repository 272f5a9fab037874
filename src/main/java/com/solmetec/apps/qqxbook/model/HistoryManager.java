package com.solmetec.apps.qqxbook.model;

import com.solmetec.apps.qqxbook.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import config.ConfigManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Albums listened to, per album type (nType), the last one first, kept in the app's files dir.
 * The position reached in an album is kept under its nAid in the "StrQQXBookHistoryGroup" group.
 */
public class HistoryManager {
    private static HistoryManager instance;
    private HashMap<Integer, ArrayList<QqxAlbum>> history = new HashMap<>();

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
            instance.read();
        }
        return instance;
    }

    private File file() {
        return new File(App.getAppContext().getFilesDir(), "history.dat");
    }

    @SuppressWarnings("unchecked")
    private void read() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
            history = (HashMap<Integer, ArrayList<QqxAlbum>>) in.readObject();
        } catch (Exception e) {
            // No history yet.
        }
    }

    /**
     * Puts the album first in its type's history and tells the grids with E_HISTORY_CHG, its type
     * as text. Nothing happens without an album.
     */
    public void save(QqxAlbum album, int position) {
        if (album == null) {
            return;
        }
        ArrayList<QqxAlbum> list = getHistoryAlbums(album.nType);
        for (int n_index = list.size() - 1; n_index >= 0; n_index--) {
            if (list.get(n_index).nAid == album.nAid) {
                list.remove(n_index);
            }
        }
        list.add(0, album);
        history.put(album.nType, list);
        ConfigManager.getInstance().putInt("StrQQXBookHistoryGroup", String.valueOf(album.nAid), position);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
            out.writeObject(history);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new AppEvent(AppEvent.EventType.E_HISTORY_CHG, String.valueOf(album.nType)));
    }

    public ArrayList<QqxAlbum> getHistoryAlbums(int type) {
        ArrayList<QqxAlbum> list = history.get(type);
        return list == null ? new ArrayList<QqxAlbum>() : new ArrayList<>(list);
    }

    public boolean isInHistory(QqxAlbum album) {
        for (QqxAlbum item : getHistoryAlbums(album.nType)) {
            if (item.nAid == album.nAid) {
                return true;
            }
        }
        return false;
    }
}
