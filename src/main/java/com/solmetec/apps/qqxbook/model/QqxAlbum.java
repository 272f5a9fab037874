/*
 * Serializable album record, so AlbumListFragment can pass one to the next screen as an Intent
 * extra under "album".
 */
package com.solmetec.apps.qqxbook.model;

import java.io.Serializable;

public  class QqxAlbum implements Serializable {
    public String strName;
    public String resType;
    public String strPic;
    public int nType;
    public int nAid;
    public int nTracks;
    public int nXid;
    public String strArtist;
    public String strDesc;
}
