/*
 * Holds one batch record as five strings: id, batch number, net weight, gross weight and a status.
 * The constructor sets all five together, and callers can then read or change them through the
 * accessors or the public fields.
 */
package com.melvomex.capture.classtypes;

public class BatchMaster {

    public String id;
    public String batch_no;
    public String net_wt;
    public String gross_wt;
    public String wstatus;

    public BatchMaster(String ID, String batch_no, String net_wt, String gross_wt, String wstatus) {
        this.id = ID;
        this.batch_no = batch_no;
        this.net_wt = net_wt;
        this.gross_wt = gross_wt;
        this.wstatus = wstatus;

    }

    /**
     * id has a getter but no setter, though the public field can still be assigned directly.
     */
    public String getId() {
        return id;
    }


    public String getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public String getNet_wt() {
        return net_wt;
    }

    public void setNet_wt(String net_wt) {
        this.net_wt = net_wt;
    }

    public String getGross_wt() {
        return gross_wt;
    }

    public void setGross_wt(String gross_wt) {
        this.gross_wt = gross_wt;
    }

    public String getWstatus() {
        return wstatus;
    }

    public void setWstatus(String wstatus) {
        this.wstatus = wstatus;
    }
}
