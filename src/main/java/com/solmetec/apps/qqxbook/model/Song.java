/*
 * Serializable track record: a numeric nRid plus name, pic, url and time strings.
 */
package com.solmetec.apps.qqxbook.model;

import java.io.Serializable;

public  class Song implements Serializable {
    public int nRid;
    public String strName;
    public String pic;
    public String url;
    public String time;
}
