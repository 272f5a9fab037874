/*
 * Persistent record of a downloaded track, mapped by LitePal column by column. Tracks point to an
 * album through aid, which is indexed but not unique, so many rows may share one aid.
 */
package com.solmetec.apps.qqxbook.model;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DownTrack extends LitePalSupport {

    @Column(unique = true)
    public long nXid;
    /**
     * Indexed and unique: each nRid value may appear in one row only, and lookups by it use the
     * index.
     */
    @Column(index = true, unique = true)
    public long nRid;
    @Column(index = true)
    public int aid;
    @Column(nullable = false)
    public String strName;
    @Column(nullable = false)
    public String strArtist;
    @Column(nullable = false)
    public String strUrl;
    @Column(defaultValue = "0", nullable = false)
    public String time;
    @Column(defaultValue = "0", nullable = false)
    public long downTime;
    @Column(defaultValue = "0", nullable = false)
    public float percent;
    @Column(defaultValue = "0", nullable = false)
    public int status;
    @Column(nullable = false)
    public String strExt;

}
