/*
 * Holds one workshop as five strings: id, zone, pid, zone code and status. It has the same fields
 * and constructor order as InventoryLocationMaster.
 */
package com.melvomex.capture.classtypes;

public class WorkshopMaster {
    public String id;
    public String zone;
    public String pid;
    public String zcode;
    public String status;

    /**
     * Arguments map by position to id, zone, pid, zcode and status, and every field stays public
     * and can also be changed through its setter.
     */
    public WorkshopMaster(String ID, String zone, String pid, String zcode, String status) {
        this.id = ID;
        this.zone = zone;
        this.pid = pid;
        this.zcode = zcode;
        this.status = status;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getZcode() {
        return zcode;
    }

    public void setZcode(String zcode) {
        this.zcode = zcode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
