/*
 * Stand-in for the Honeywell reader library's read event (see BarcodeReader): one decoded code.
 */
package com.honeywell.aidc;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BarcodeReadEvent {
    private final String barcodeData;
    private final String codeId;
    private final String aimId;
    private final String timestamp;

    public BarcodeReadEvent(String barcodeData, String codeId, String aimId) {
        this.barcodeData = barcodeData;
        this.codeId = codeId;
        this.aimId = aimId;
        this.timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getAimId() {
        return aimId;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
