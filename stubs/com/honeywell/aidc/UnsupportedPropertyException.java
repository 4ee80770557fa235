/*
 * Stand-in for the Honeywell reader library's UnsupportedPropertyException (see BarcodeReader).
 */
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
}
