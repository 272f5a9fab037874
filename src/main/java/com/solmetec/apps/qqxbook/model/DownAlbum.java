/*
 * Persistent record of a downloaded album, kept through LitePal, which maps each public field to a
 * table column with its annotated constraints.
 */
package com.solmetec.apps.qqxbook.model;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DownAlbum extends LitePalSupport {
    @Column(unique = true)
    public long nXid;
    @Column(nullable = false)
    public String strName;
    @Column(nullable = false)
    public String strPic;
    @Column(nullable = false)
    public String strArtist;
    /**
     * Indexed and unique, so no two album rows may hold the same nAid.
     */
    @Column( index = true, unique = true)
    public int nAid;
    @Column(defaultValue = "0", nullable = false)
    public int nTracks;
    @Column(defaultValue = "0", nullable = false)
    public long downTime;
    public String strDesc;

}
