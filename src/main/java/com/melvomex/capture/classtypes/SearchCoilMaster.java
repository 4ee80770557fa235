/*
 * A plain holder for one coil from a search: every field is public and is set once by the
 * constructor, which takes thirteen strings in the same order as the fields.
 */
package com.melvomex.capture.classtypes;

/**
 * One coil found by a search, with the saddle slot and location it sits in.
 */
public class SearchCoilMaster {
    public String cid;
    public String batch_no;
    public String gross_wt;
    public String net_wt;
    public String date_in;
    public String date_out;
    public String sval;
    public String color_code;
    public String row;
    public String tier;
    public String stack;
    public String zone;
    public String wstatus;

    /**
     * All parameters are Strings and are placed by position only, so swapping two of them, such as
     * net_wt and gross_wt, still compiles but stores each value under the wrong field.
     */
    public SearchCoilMaster(String cid, String batch_no, String gross_wt, String net_wt, String date_in, String date_out, String sval, String color_code, String row, String tier, String stack, String zone, String wstatus) {
        this.cid = cid;
        this.batch_no = batch_no;
        this.gross_wt = gross_wt;
        this.net_wt = net_wt;
        this.date_in = date_in;
        this.date_out = date_out;
        this.sval = sval;
        this.color_code = color_code;
        this.row = row;
        this.tier = tier;
        this.stack = stack;
        this.zone = zone;
        this.wstatus = wstatus;
    }
}
