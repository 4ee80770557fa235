package com.melvomex.capture.classtypes;

/**
 * One PDI checklist entry; PDIValidation keeps the entries whose type contains "loading".
 */
public class CheckListMaster {
    public String id;
    public String type;
    public String checklist;
    public String p_id;
    public String status;
    public String comment;

    public CheckListMaster(String id, String type, String checklist, String p_id, String status, String comment) {
        this.id = id;
        this.type = type;
        this.checklist = checklist;
        this.p_id = p_id;
        this.status = status;
        this.comment = comment;
    }
}
