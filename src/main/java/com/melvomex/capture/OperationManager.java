package com.melvomex.capture;

/**
 * The home screen under role 11's name, as Login and Splash open it for that role.
 */
public class OperationManager extends Homapage {
}
