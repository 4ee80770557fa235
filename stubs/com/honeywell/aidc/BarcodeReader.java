/*
 * Stand-in for the Honeywell hand-held reader library (com.honeywell.aidc), which no registry
 * serves and which drives a device. Only the members the app calls, written from its callers.
 * The property constants hold the setting names that the device screens set.
 */
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeReader {
    public static final String PROPERTY_TRIGGER_CONTROL_MODE = "TRIG_CONTROL_MODE";
    public static final String TRIGGER_CONTROL_MODE_AUTO_CONTROL = "autoControl";
    public static final String PROPERTY_CODE_128_ENABLED = "DEC_CODE128_ENABLED";
    public static final String PROPERTY_GS1_128_ENABLED = "DEC_GS1_128_ENABLED";
    public static final String PROPERTY_QR_CODE_ENABLED = "DEC_QR_ENABLED";
    public static final String PROPERTY_CODE_39_ENABLED = "DEC_CODE39_ENABLED";
    public static final String PROPERTY_DATAMATRIX_ENABLED = "DEC_DATAMATRIX_ENABLED";
    public static final String PROPERTY_UPC_A_ENABLE = "DEC_UPCA_ENABLE";
    public static final String PROPERTY_EAN_13_ENABLED = "DEC_EAN13_ENABLED";
    public static final String PROPERTY_AZTEC_ENABLED = "DEC_AZTEC_ENABLED";
    public static final String PROPERTY_CODABAR_ENABLED = "DEC_CODABAR_ENABLED";
    public static final String PROPERTY_INTERLEAVED_25_ENABLED = "DEC_I25_ENABLED";
    public static final String PROPERTY_PDF_417_ENABLED = "DEC_PDF417_ENABLED";
    public static final String PROPERTY_CODE_39_MAXIMUM_LENGTH = "DEC_CODE39_MAX_LENGTH";
    public static final String PROPERTY_NOTIFICATION_BAD_READ_ENABLED = "NTF_BAD_READ_ENABLED";

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    private final List<BarcodeListener> barcodeListeners = new ArrayList<>();
    private final List<TriggerListener> triggerListeners = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    private boolean claimed;

    public void addBarcodeListener(BarcodeListener listener) {
        if (!barcodeListeners.contains(listener)) {
            barcodeListeners.add(listener);
        }
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        barcodeListeners.remove(listener);
    }

    public void addTriggerListener(TriggerListener listener) {
        if (!triggerListeners.contains(listener)) {
            triggerListeners.add(listener);
        }
    }

    public void removeTriggerListener(TriggerListener listener) {
        triggerListeners.remove(listener);
    }

    /** The device refuses a trigger mode it does not have. */
    public void setProperty(String name, String value) throws UnsupportedPropertyException {
        if (name.equals(PROPERTY_TRIGGER_CONTROL_MODE) && !value.equals(TRIGGER_CONTROL_MODE_AUTO_CONTROL)) {
            throw new UnsupportedPropertyException();
        }
        properties.put(name, value);
    }

    public void setProperties(Map<String, Object> values) {
        properties.putAll(values);
    }

    public void claim() throws ScannerUnavailableException {
        claimed = true;
    }

    public void release() {
        claimed = false;
    }

    /**
     * What the device does on a good read: while the reader is claimed, each listener gets the
     * event; a released reader reads nothing.
     */
    public void deliver(BarcodeReadEvent event) {
        if (claimed) {
            for (BarcodeListener listener : new ArrayList<>(barcodeListeners)) {
                listener.onBarcodeEvent(event);
            }
        }
    }
}
