/*
 * Holds one saddle summary as eight public strings, including its names, type, total stack count
 * and in-use value, with no accessors.
 */
package com.melvomex.capture.classtypes;

public class SaddleMaster {
    public String id;
    public String saddle_id;
    public String pname;
    public String zname;
    public String stype;
    public String saddle_name;
    public String total_stack;
    public String in_use;

    /**
     * total_stack and in_use arrive as text, and nothing here parses or checks them.
     */
    public SaddleMaster(String ID, String saddle_id, String pname, String zname, String stype, String saddle_name,String total_stack, String in_use) {

        this.id = ID;
        this.saddle_id = saddle_id;
        this.pname = pname;
        this.zname = zname;
        this.stype = stype;
        this.saddle_name = saddle_name;
        this.total_stack = total_stack;
        this.in_use = in_use;

    }

}
