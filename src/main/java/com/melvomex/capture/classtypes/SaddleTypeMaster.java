/*
 * Holds one saddle type as five strings: id, type name, a color code, a has_weight value and a
 * status. Each is exposed as a public field and through a getter and setter.
 */
package com.melvomex.capture.classtypes;

public class SaddleTypeMaster {

    public String id;
    public String saddle_type;
    public String color_code;
    public String has_weight;
    public String status;

    /**
     * has_weight is kept as a String, so any check of it must compare text, and this class defines
     * no true or false form for it.
     */
    public SaddleTypeMaster(String ID, String saddle_type, String color_code, String has_weight, String status) {
        this.id = ID;
        this.saddle_type = saddle_type;
        this.color_code = color_code;
        this.has_weight = has_weight;
        this.status = status;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSaddle_type() {
        return saddle_type;
    }

    public void setSaddle_type(String saddle_type) {
        this.saddle_type = saddle_type;
    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public String getHas_weight() {
        return has_weight;
    }

    public void setHas_weight(String has_weight) {
        this.has_weight = has_weight;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
