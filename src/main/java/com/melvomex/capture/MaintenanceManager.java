package com.melvomex.capture;

/**
 * The home screen under role 12's name, as Login and Splash open it for that role.
 */
public class MaintenanceManager extends Homapage {
}
