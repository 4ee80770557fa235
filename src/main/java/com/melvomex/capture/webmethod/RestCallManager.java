/*
 * Each public method is a one-line wrapper that passes its own server path, spelled with the same
 * case as the method name, to the one private post method. post URL-encodes the map into a form
 * body, sends it, checks for status 200, reads the whole reply and parses it as a JSON object. The
 * only state shared across calls is the static BASE_URL, read again on every request. The single
 * instance is created lazily and has no fields of its own.
 */
package com.melvomex.capture.webmethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every server call: the form fields are posted to BASE_URL + the call's name, and the JSON reply
 * comes back parsed. Each call runs on the caller's thread, so screens call it from an AsyncTask.
 */
public class RestCallManager {

    /**
     * The server's address. It points at this machine; tests point it at the server they start.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    /**
     * Created on the first getInstance call. It keeps no per-request state, so all callers can
     * share it.
     */
    private static RestCallManager instance = null;

    private RestCallManager() {
    }

    /**
     * synchronized so that two threads calling this first at the same time still get one instance.
     */
    public static synchronized RestCallManager getInstance() {
        if (instance == null) {
            instance = new RestCallManager();
        }
        return instance;
    }

    public JSONObject userLogin(HashMap<String, String> postData) {
        return post("userLogin", postData);
    }

    public JSONObject getSettings(HashMap<String, String> postData) {
        return post("getSettings", postData);
    }

    public JSONObject changePassword(HashMap<String, String> postData) {
        return post("changePassword", postData);
    }

    public JSONObject getLocation(HashMap<String, String> postData) {
        return post("getLocation", postData);
    }

    public JSONObject addLocation(HashMap<String, String> postData) {
        return post("addLocation", postData);
    }

    public JSONObject getSaddleListByPlantID(HashMap<String, String> postData) {
        return post("getSaddleListByPlantID", postData);
    }

    public JSONObject getSaddleListBySaddleID(HashMap<String, String> postData) {
        return post("getSaddleListBySaddleID", postData);
    }

    public JSONObject searchCoil(HashMap<String, String> postData) {
        return post("searchCoil", postData);
    }

    /**
     * The path is case-sensitive as written, so SearchCoilForShifting and getTierList differ in
     * case from each other.
     */
    public JSONObject SearchCoilForShifting(HashMap<String, String> postData) {
        return post("SearchCoilForShifting", postData);
    }

    public JSONObject getTierList(HashMap<String, String> postData) {
        return post("getTierList", postData);
    }

    public JSONObject addCoilToSaddle(HashMap<String, String> postData) {
        return post("addCoilToSaddle", postData);
    }

    public JSONObject updateCoil(HashMap<String, String> postData) {
        return post("updateCoil", postData);
    }

    public JSONObject fetchInventoryDetails(HashMap<String, String> postData) {
        return post("fetchInventoryDetails", postData);
    }

    public JSONObject validateCoil(HashMap<String, String> postData) {
        return post("validateCoil", postData);
    }

    public JSONObject ValidateSaddleCoils(HashMap<String, String> postData) {
        return post("ValidateSaddleCoils", postData);
    }

    public JSONObject ValidateSheet(HashMap<String, String> postData) {
        return post("ValidateSheet", postData);
    }

    public JSONObject getBatchList(HashMap<String, String> postData) {
        return post("getBatchList", postData);
    }

    public JSONObject ValidatePDI(HashMap<String, String> postData) {
        return post("ValidatePDI", postData);
    }

    public JSONObject ValidatePDIChecklist(HashMap<String, String> postData) {
        return post("ValidatePDIChecklist", postData);
    }

    /**
     * Returns null when the request, the HTTP status or the parse fails. A null field value (a
     * location before its fix) is sent as an empty field.
     */
    private JSONObject post(String call, HashMap<String, String> postData) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined with '&' in HashMap iteration order, which need not match the order
            // the caller put them in.
            for (Map.Entry<String, String> field : postData.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Both the key and the value are encoded as UTF-8, so the value "a b&c" is sent as
                // "a+b%26c" and cannot break the body into extra fields.
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + call).openConnection();
            // Up to 15 s to connect and up to 30 s for each read. A timeout throws an IOException,
            // which the catch turns into null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The request goes out as the body is written, and try-with-resources closes the
            // stream before the status is read.
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.toString().getBytes("UTF-8"));
            }
            // Any status other than 200, including another 2xx such as 201, gives null without
            // reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream is = connection.getInputStream()) {
                // Reads in 4 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[4096];
                for (int n; (n = is.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // The reply must be a single JSON object. An empty body or a top-level array throws
            // JSONException and gives null.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // The failure is only printed, so callers get null with no indication of which step
            // failed.
            e.printStackTrace();
            return null;
        }
    }
}
