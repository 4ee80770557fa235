/*
 * Holds fixed app-wide strings: the platform name and a generic message for failed data fetches.
 */
package com.melvomex.capture.utils;

public class FOGlobalVariable {
    /********************
     * Constants
     *********************/
    public static final String APP_OS = "Android";
    public static final String SERVER_ERROR = "There are some problem during fetch data. Please try again.";

}
