package com.melvomex.capture.classtypes;

/**
 * One plant from the login lists. gps_enabled "1" makes the scan screens wait for a location fix.
 */
public class PlantMaster {
    public String id;
    public String plant_name;
    public String plant_code;
    public String latitude;
    public String longitude;
    public String gps_enabled;
    public String status;

    public PlantMaster(String id, String plant_name, String plant_code, String latitude, String longitude, String gps_enabled, String status) {
        this.id = id;
        this.plant_name = plant_name;
        this.plant_code = plant_code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gps_enabled = gps_enabled;
        this.status = status;
    }
}
