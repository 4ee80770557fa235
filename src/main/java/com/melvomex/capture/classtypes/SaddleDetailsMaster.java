/*
 * Holds one saddle's placement and load as fifteen public strings. They cover its identity, its
 * tier, row and stack position, zone, status, weights, batch number and date in. There are no
 * accessors, so callers use the fields directly.
 */
package com.melvomex.capture.classtypes;

public class SaddleDetailsMaster {
    public String id;
    public String saddle_id;
    public String saddle_name;
    public String tier;
    public String row;
    public String stack;
    public String wstatus;
    public String type;
    public String pid;
    public String zone_id;
    public String status;
    public String gross_wt;
    public String net_wt;
    public String batch_no;
    public String date_in;

    /**
     * Gross weight comes before net weight here, the reverse of BatchMaster's constructor, so
     * arguments should be matched by name rather than copied by position.
     */
    public SaddleDetailsMaster(String ID, String saddle_id, String saddle_name, String tier, String row, String stack, String wstatus, String type, String pid,  String zone_id, String status, String gross_wt, String net_wt,String batch_no,String date_in) {

        this.id = ID;
        this.saddle_id = saddle_id;
        this.saddle_name = saddle_name;
        this.tier = tier;
        this.row = row;
        this.stack = stack;
        this.wstatus = wstatus;
        this.type = type;
        this.pid = pid;
        this.zone_id = zone_id;
        this.status = status;
        this.gross_wt = gross_wt;
        this.net_wt = net_wt;
        this.batch_no = batch_no;
        this.date_in = date_in;

    }
}
