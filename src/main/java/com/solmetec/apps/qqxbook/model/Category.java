package com.solmetec.apps.qqxbook.model;

import java.io.Serializable;

/**
 * Serializable so CategoryFragment can pass it as the "category" Intent extra.
 */
public class Category implements Serializable {
    public int nCid;
    public String strName;
}
