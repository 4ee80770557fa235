/*
 * Stand-in for the Honeywell reader library's ScannerUnavailableException (see BarcodeReader).
 */
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
}
