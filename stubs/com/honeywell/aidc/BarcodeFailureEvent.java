/*
 * Stand-in for the Honeywell reader library's BarcodeFailureEvent (see BarcodeReader); the app reads nothing
 * from it.
 */
package com.honeywell.aidc;

public class BarcodeFailureEvent {
}
