/*
 * Holds one status entry that pairs a status value with a color code, plus an id. All three are
 * public strings with getters and setters.
 */
package com.melvomex.capture.classtypes;

public class StatusMaster {
    public String id;
    public String wstatus;
    public String color_code;

    /**
     * No validation is done, so the color code is stored exactly as given.
     */
    public StatusMaster(String ID, String wstatus, String color_code) {
        this.id = ID;
        this.wstatus = wstatus;
        this.color_code = color_code;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWstatus() {
        return wstatus;
    }

    public void setWstatus(String wstatus) {
        this.wstatus = wstatus;
    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }
}
