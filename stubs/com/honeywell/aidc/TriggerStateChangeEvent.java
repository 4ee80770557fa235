/*
 * Stand-in for the Honeywell reader library's TriggerStateChangeEvent (see BarcodeReader); the app reads nothing
 * from it.
 */
package com.honeywell.aidc;

public class TriggerStateChangeEvent {
}
