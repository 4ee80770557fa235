/*
 * Holds one inventory entry as twelve strings: two identifiers, batch and coil numbers, a type,
 * net and gross weight, and a status. Four more fields record whether, by whom, when and with what
 * comment the entry was validated. Every field is public and also has a getter and setter, so
 * callers may read or change any of them either way. Nothing is parsed or checked, so the weights
 * and the date stay as text.
 */
package com.melvomex.capture.classtypes;

public class InventoryMaster {
    /**
     * id and inv_id are separate fields, and the constructor takes id first and inv_id second.
     */
    public String id;
    public String inv_id;
    public String batch_no;
    public String coil_no;
    public String type;
    public String net_wt;
    public String gross_wt;
    public String status;
    /**
     * validate, validate_by, validate_dt and validate_comment are plain strings, and no format or
     * allowed values are enforced here.
     */
    public String validate;
    public String validate_by;
    public String validate_dt;
    public String validate_comment;


    /**
     * All twelve parameters are Strings in field order, so a call must list them exactly that way.
     * For example, net_wt is the sixth argument and gross_wt the seventh, and swapping them still
     * compiles.
     */
    public InventoryMaster(
            String id,
            String inv_id,
            String batch_no,
            String coil_no,
            String type,
            String net_wt,
            String gross_wt,
            String status,
            String validate,
            String validate_by,
            String validate_dt,
            String validate_comment) {
        this.id = id;
        this.inv_id = inv_id;
        this.batch_no = batch_no;
        this.coil_no = coil_no;
        this.type = type;
        this.net_wt = net_wt;
        this.gross_wt = gross_wt;
        this.status = status;
        this.validate = validate;
        this.validate_by = validate_by;
        this.validate_dt = validate_dt;
        this.validate_comment = validate_comment;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInv_id() {
        return inv_id;
    }

    public void setInv_id(String inv_id) {
        this.inv_id = inv_id;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public String getCoil_no() {
        return coil_no;
    }

    public void setCoil_no(String coil_no) {
        this.coil_no = coil_no;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public String getValidate_by() {
        return validate_by;
    }

    public void setValidate_by(String validate_by) {
        this.validate_by = validate_by;
    }

    public String getValidate_dt() {
        return validate_dt;
    }

    public void setValidate_dt(String validate_dt) {
        this.validate_dt = validate_dt;
    }

    public String getValidate_comment() {
        return validate_comment;
    }

    public void setValidate_comment(String validate_comment) {
        this.validate_comment = validate_comment;
    }
}
