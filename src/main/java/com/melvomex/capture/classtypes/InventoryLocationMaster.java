/*
 * Holds one inventory location as five strings: id, zone, a pid, a zone code and a status. All
 * five are passed to the constructor by position and exposed as public fields and through getters
 * and setters.
 */
package com.melvomex.capture.classtypes;

public class InventoryLocationMaster {

    public String id;
    public String zone;
    public String pid;
    public String zcode;
    public String status;


    /**
     * Arguments are positional and all Strings, so the compiler cannot catch swapped zone and
     * zcode values.
     */
    public InventoryLocationMaster(String ID, String zone, String pid, String zcode, String status) {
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
