/*
 * Collects the string keys the app shares for storing and looking up user, plant, role and list
 * values, so every reader and writer uses the same spelling.
 */
package com.melvomex.capture.utils;

public class Constant {
    public static String USER_ID = "user_id";
    public static String PLANT_ID = "plant_id";
    public static String USER_NAME = "user_name";
    public static String MANAGER_ID = "manager_id";
    /**
     * Its key text is admin_role, so any lookup through USER_ROLE uses that spelling.
     */
    public static String USER_ROLE = "admin_role";
    public static String ADMIN_TYPE = "admin_type";
    public static String WORKSHOP_LIST = "workshop_list";
    public static String INVENTORY_LOCATION_LIST = "inv_loc_list";
    public static String CHECK_LIST = "checklist";
    public static String PLANT_LIST = "plant_list";
    public static String SADDLE_TYPE_LIST = "saddle_type_list";
    public static String STATUS_LIST = "status_list";
    public static String DEVICE_TYPE = "device_type";
}
