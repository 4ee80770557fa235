package com.melvomex.capture.classtypes;

/**
 * A favourite kept by DataStore, keyed by its cat_id.
 */
public class Category {
    private String cat_id;

    public String getCat_id() {
        return cat_id;
    }
}
