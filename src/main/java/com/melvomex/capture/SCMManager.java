package com.melvomex.capture;

/**
 * The home screen under role 10's name, as Login and Splash open it for that role.
 */
public class SCMManager extends Homapage {
}
