/*
 * Maps single JSON entries from the server's album, category and track lists into QqxAlbum,
 * Category and Song. Keys read with getInt or getString are required, and keys read with optInt or
 * optString fall back to 0 or an empty string.
 */
package com.solmetec.apps.qqxbook.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the API server's list entries into model objects. A missing required key throws
 * JSONException.
 */
public class AlbumParser {

    public static QqxAlbum parseAlbum(JSONObject object) throws JSONException {
        QqxAlbum album = new QqxAlbum();
        // Only aid, type and name are required for an album; for example, an entry without xid
        // parses with nXid 0.
        album.nAid = object.getInt("aid");
        album.nXid = object.optInt("xid");
        album.nType = object.getInt("type");
        album.strName = object.getString("name");
        album.strArtist = object.optString("artist");
        album.strPic = object.optString("pic");
        album.strDesc = object.optString("desc");
        album.resType = object.optString("res");
        album.nTracks = object.optInt("tracks");
        return album;
    }

    public static Category parseCategory(JSONObject object) throws JSONException {
        Category category = new Category();
        category.nCid = object.getInt("cid");
        category.strName = object.getString("name");
        return category;
    }

    public static Song parseSong(JSONObject object) throws JSONException {
        Song song = new Song();
        song.nRid = object.getInt("rid");
        song.strName = object.getString("name");
        // A track needs rid, name and url; url is the value PlayerManager passes to
        // MediaPlayer.setDataSource.
        song.url = object.getString("url");
        song.pic = object.optString("pic");
        song.time = object.optString("time");
        return song;
    }
}
