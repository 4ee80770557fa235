package com.melvomex.capture.classtypes;

/**
 * One slot (tier, row, stack) of a saddle, as getTierList returns it. id is the slot key posted as s_id.
 */
public class TierMaster {
    public String id;
    public String saddle_id;
    public String code;
    public String saddle_name;
    public String tier;
    public String row;
    public String stack;
    public String wstatus;
    public String type;
    public String pid;
    public String zone_id;
    public String status;

    public TierMaster(String id, String saddle_id, String code, String saddle_name, String tier, String row, String stack, String wstatus, String type, String pid, String zone_id, String status) {
        this.id = id;
        this.saddle_id = saddle_id;
        this.code = code;
        this.saddle_name = saddle_name;
        this.tier = tier;
        this.row = row;
        this.stack = stack;
        this.wstatus = wstatus;
        this.type = type;
        this.pid = pid;
        this.zone_id = zone_id;
        this.status = status;
    }
}
