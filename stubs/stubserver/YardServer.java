/*
 * A stand-in for the app's server, which cannot be had here. It answers the app's calls from the
 * seed data in stubs/yard-data.json, loaded into memory at start. Every reply is computed from
 * that data and the request; changes stay in memory and are never written back to the file.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Every call is a form POST to /CALLNAME and answers {"status", "message", "data"}. Requests are
 * handled one at a time on the live data, which tests can read through data().
 */
public final class YardServer {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The status id for which the shift screens ask for a vehicle number. */
    private static final String DISPATCH = "11";

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Call> calls = new HashMap<>();

    /** One server call: takes the posted fields, returns the reply. */
    private interface Call {
        JsonObject answer(Map<String, String> form);
    }

    /** Thrown inside a call to answer status false with its message. */
    private static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    private YardServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
        calls.put("userLogin", this::userLogin);
        calls.put("getSettings", this::getSettings);
        calls.put("changePassword", this::changePassword);
        calls.put("getLocation", this::getLocation);
        calls.put("addLocation", this::addLocation);
        calls.put("getSaddleListByPlantID", this::getSaddleListByPlantID);
        calls.put("getSaddleListBySaddleID", this::getSaddleListBySaddleID);
        calls.put("searchCoil", this::searchCoil);
        calls.put("SearchCoilForShifting", this::searchCoilForShifting);
        calls.put("getTierList", this::getTierList);
        calls.put("addCoilToSaddle", this::addCoilToSaddle);
        calls.put("updateCoil", this::updateCoil);
        calls.put("fetchInventoryDetails", this::fetchInventoryDetails);
        calls.put("validateCoil", this::validateCoil);
        calls.put("ValidateSaddleCoils", this::validateSaddleCoils);
        calls.put("ValidateSheet", this::validateSheet);
        calls.put("getBatchList", this::getBatchList);
        calls.put("ValidatePDI", this::validatePDI);
        calls.put("ValidatePDIChecklist", this::validatePDIChecklist);
    }

    /**
     * Starts on 127.0.0.1 at the given port (0 picks a free one), with the data read from
     * stubs/yard-data.json under the working directory.
     */
    public static YardServer start(int port) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "yard-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        YardServer server = new YardServer(http, data);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live data, one JsonArray of JsonObjects per collection. */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        YardServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Yard server stand-in at http://127.0.0.1:" + server.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = calls.get(exchange.getRequestURI().getPath().substring(1));
            if (call == null) {
                send(exchange, 404, reply(false, "Unknown call " + exchange.getRequestURI().getPath(), null));
                return;
            }
            JsonObject answer;
            try {
                answer = call.answer(readForm(exchange.getRequestBody()));
            } catch (Refused e) {
                answer = reply(false, e.getMessage(), null);
            }
            send(exchange, 200, answer);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject reply(boolean status, String message, JsonElement body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        if (body != null) {
            answer.add("data", body);
        }
        return answer;
    }

    // ---------------------------------------------------------------- login and settings

    private JsonObject userLogin(Map<String, String> form) {
        String name = need(form, "username");
        String code = need(form, "pass");
        for (JsonObject user : all("users")) {
            if (str(user, "user_name").equalsIgnoreCase(name) && str(user, "code").equals(code)) {
                return reply(true, "Login successful", profile(user));
            }
        }
        throw new Refused("Invalid username or verification code");
    }

    private JsonObject getSettings(Map<String, String> form) {
        JsonObject user = must("users", "id", need(form, "user_id"), "user");
        return reply(true, "Settings loaded", profile(user));
    }

    /** The user's profile with the lists of the user's plant, as Login and Splash read them. */
    private JsonObject profile(JsonObject user) {
        String plantId = str(user, "plant_id");
        JsonObject profile = new JsonObject();
        profile.add("user_info", copy(user, "id", "plant_id", "manager_id", "user_name", "role", "admin_type"));
        profile.addProperty("device_type", user.get("device_type").getAsInt());
        profile.add("plant_info", array(where("plants", "id", plantId)));
        profile.add("pdi_checklist", array(where("checklist", "p_id", plantId)));
        profile.add("location_info", array(where("locations", "pid", plantId)));
        profile.add("location_stock", array(where("inventory_locations", "pid", plantId)));
        profile.add("saddle_type", list("saddle_types"));
        profile.add("wstatus", list("statuses"));
        return profile;
    }

    private JsonObject changePassword(Map<String, String> form) {
        JsonObject user = must("users", "id", need(form, "u_id"), "user");
        String code = need(form, "new_pass");
        if (!code.equals(need(form, "confirm_pass"))) {
            throw new Refused("New and confirm password do not match");
        }
        if (!code.matches("\\d{4}")) {
            throw new Refused("Password must be 4 digits");
        }
        user.addProperty("code", code);
        return reply(true, "Password changed successfully", null);
    }

    // ---------------------------------------------------------------- locations

    private JsonObject getLocation(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        List<JsonObject> rows = where("locations", "pid", str(plant, "id"));
        return reply(true, "Locations: " + rows.size(), array(rows));
    }

    private JsonObject addLocation(Map<String, String> form) {
        JsonObject plant = plant(form, "pid");
        must("users", "id", need(form, "u_id"), "user");
        String name = need(form, "loc_name");
        String code = need(form, "loc_code");
        if (first("locations", plant, "zcode", code) != null) {
            throw new Refused("Location code " + code + " already exists");
        }
        JsonObject location = new JsonObject();
        location.addProperty("id", nextId("locations"));
        location.addProperty("zone", name);
        location.addProperty("pid", str(plant, "id"));
        location.addProperty("zcode", code);
        location.addProperty("status", opt(form, "status").isEmpty() ? "y" : opt(form, "status"));
        list("locations").add(location);
        return reply(true, "Location " + name + " added", location);
    }

    // ---------------------------------------------------------------- saddles and slots

    private JsonObject getSaddleListByPlantID(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        JsonArray rows = new JsonArray();
        for (JsonObject saddle : where("saddles", "pid", str(plant, "id"))) {
            List<JsonObject> slots = where("slots", "saddle_id", str(saddle, "id"));
            int inUse = 0;
            for (JsonObject slot : slots) {
                if (occupant(slot, null) != null) {
                    inUse++;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", str(saddle, "id"));
            row.addProperty("saddle_id", str(saddle, "id"));
            row.addProperty("pname", str(plant, "plant_name"));
            row.addProperty("zname", str(first("locations", "id", str(saddle, "zone_id")), "zone"));
            row.addProperty("stype", str(first("saddle_types", "id", str(saddle, "type")), "saddle_type"));
            row.addProperty("saddle_name", str(saddle, "saddle_name"));
            row.addProperty("total_stack", String.valueOf(slots.size()));
            row.addProperty("in_use", String.valueOf(inUse));
            rows.add(row);
        }
        return reply(true, "Saddles: " + rows.size(), rows);
    }

    private JsonObject getSaddleListBySaddleID(Map<String, String> form) {
        return slotRows(saddle(form, "p_id", "id", "s_id"));
    }

    private JsonObject getTierList(Map<String, String> form) {
        return slotRows(saddle(form, "plant_id", "code", "code"));
    }

    private JsonObject slotRows(JsonObject saddle) {
        JsonArray rows = new JsonArray();
        for (JsonObject slot : where("slots", "saddle_id", str(saddle, "id"))) {
            rows.add(slotRow(slot));
        }
        return reply(true, "Slots in " + str(saddle, "code") + ": " + rows.size(), rows);
    }

    /** A slot as the tier list and the saddle grid read it; wstatus "e" marks an empty slot. */
    private JsonObject slotRow(JsonObject slot) {
        JsonObject saddle = first("saddles", "id", str(slot, "saddle_id"));
        JsonObject coil = occupant(slot, null);
        JsonObject row = copy(slot, "id", "saddle_id", "tier", "row", "stack", "status");
        row.addProperty("code", str(saddle, "code"));
        row.addProperty("saddle_name", str(saddle, "saddle_name"));
        row.addProperty("type", str(saddle, "type"));
        row.addProperty("pid", str(saddle, "pid"));
        row.addProperty("zone_id", str(saddle, "zone_id"));
        row.addProperty("wstatus", coil == null ? "e" : str(coil, "wstatus"));
        row.addProperty("batch_no", str(coil, "batch_no"));
        row.addProperty("gross_wt", str(coil, "gross_wt"));
        row.addProperty("net_wt", str(coil, "net_wt"));
        row.addProperty("date_in", str(coil, "date_in"));
        return row;
    }

    // ---------------------------------------------------------------- coils

    private JsonObject searchCoil(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        String type = need(form, "search_type");
        Predicate<JsonObject> test;
        if (type.equals("1")) {
            String batch = need(form, "batch_no").toLowerCase();
            test = coil -> str(coil, "batch_no").toLowerCase().contains(batch);
        } else if (type.equals("2")) {
            String zone = str(mustIn("locations", plant, "id", need(form, "loc_id"), "location"), "id");
            test = coil -> str(saddleOf(coil), "zone_id").equals(zone);
        } else if (type.equals("3")) {
            LocalDate from = date(need(form, "from_dt"));
            LocalDate to = date(need(form, "to_dt"));
            if (from.isAfter(to)) {
                throw new Refused("From date is after to date");
            }
            test = coil -> {
                LocalDate in = LocalDate.parse(str(coil, "date_in").substring(0, 10));
                return !in.isBefore(from) && !in.isAfter(to);
            };
        } else {
            throw new Refused("Unknown search type " + type);
        }
        return coilRows(plant, test);
    }

    private JsonObject searchCoilForShifting(Map<String, String> form) {
        String batch = need(form, "batch_no");
        return coilRows(plant(form, "p_id"), coil -> str(coil, "batch_no").equalsIgnoreCase(batch));
    }

    private JsonObject coilRows(JsonObject plant, Predicate<JsonObject> test) {
        JsonArray rows = new JsonArray();
        for (JsonObject coil : where("coils", "p_id", str(plant, "id"))) {
            if (test.test(coil)) {
                rows.add(coilRow(coil));
            }
        }
        return reply(true, rows.size() == 0 ? "No coil found" : "Coils found: " + rows.size(), rows);
    }

    /** A coil as the search screens read it; sval "c" marks a dispatched coil. */
    private JsonObject coilRow(JsonObject coil) {
        JsonObject slot = first("slots", "id", str(coil, "slot_id"));
        JsonObject status = first("statuses", "id", str(coil, "wstatus"));
        JsonObject row = copy(coil, "batch_no", "gross_wt", "net_wt", "date_in", "date_out");
        row.addProperty("cid", str(coil, "id"));
        row.addProperty("sval", str(coil, "date_out").isEmpty() ? "a" : "c");
        row.addProperty("color_code", str(status, "color_code"));
        row.addProperty("row", str(slot, "row"));
        row.addProperty("tier", str(slot, "tier"));
        row.addProperty("stack", str(slot, "stack"));
        row.addProperty("zone", str(first("locations", "id", str(saddleOf(coil), "zone_id")), "zone"));
        row.addProperty("wstatus", str(status, "wstatus"));
        return row;
    }

    private JsonObject addCoilToSaddle(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        JsonObject user = must("users", "id", need(form, "u_id"), "user");
        JsonObject slot = slot(plant, need(form, "s_id"));
        String batch = need(form, "batch_no");
        JsonObject status = must("statuses", "id", need(form, "wstatus"), "status");
        JsonObject placed = first("coils", plant, "batch_no", batch);
        if (placed != null) {
            throw new Refused("Batch " + batch + " is already in " + place(placed) + "; use Shift Coil to move it");
        }
        checkFree(slot, null, form);
        JsonObject coil = new JsonObject();
        coil.addProperty("id", nextId("coils"));
        coil.addProperty("batch_no", batch);
        coil.addProperty("batch_log", opt(form, "batch_log"));
        coil.addProperty("slot_id", str(slot, "id"));
        coil.addProperty("p_id", str(plant, "id"));
        // The scan screen posts weights of 0.0 with the raw read "batch;net;gross" in batch_log.
        String[] log = opt(form, "batch_log").split(";");
        coil.addProperty("gross_wt", log.length > 2 ? log[2] : opt(form, "gross_wt").isEmpty() ? "0.0" : opt(form, "gross_wt"));
        coil.addProperty("net_wt", log.length > 1 ? log[1] : opt(form, "net_wt").isEmpty() ? "0.0" : opt(form, "net_wt"));
        coil.addProperty("wstatus", str(status, "id"));
        coil.addProperty("date_in", now());
        coil.addProperty("date_out", "");
        coil.addProperty("vehicle_no", "");
        coil.addProperty("added_by", str(user, "id"));
        coil.addProperty("latitude", opt(form, "latitude"));
        coil.addProperty("longitude", opt(form, "longitude"));
        list("coils").add(coil);
        return reply(true, "Coil " + batch + " added to " + place(coil), coil);
    }

    private JsonObject updateCoil(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        JsonObject user = must("users", "id", need(form, "u_id"), "user");
        JsonObject coil = mustIn("coils", plant, "id", need(form, "id"), "coil");
        JsonObject slot = slot(plant, need(form, "s_id"));
        JsonObject status = must("statuses", "id", need(form, "wstatus"), "status");
        String vehicle = opt(form, "vehicle_no");
        boolean dispatch = str(status, "id").equals(DISPATCH);
        if (dispatch && vehicle.isEmpty()) {
            throw new Refused("Please enter vehicle number");
        }
        checkFree(slot, coil, form);
        String from = place(coil);
        coil.addProperty("slot_id", str(slot, "id"));
        coil.addProperty("wstatus", str(status, "id"));
        coil.addProperty("vehicle_no", vehicle);
        coil.addProperty("date_out", dispatch ? now() : "");
        if (!opt(form, "gross_wt").isEmpty()) {
            coil.addProperty("gross_wt", opt(form, "gross_wt"));
        }
        if (!opt(form, "net_wt").isEmpty()) {
            coil.addProperty("net_wt", opt(form, "net_wt"));
        }
        coil.addProperty("updated_by", str(user, "id"));
        coil.addProperty("date_updated", now());
        coil.addProperty("latitude", opt(form, "latitude"));
        coil.addProperty("longitude", opt(form, "longitude"));
        return reply(true, "Coil " + str(coil, "batch_no") + " shifted from " + from + " to " + place(coil), coil);
    }

    /** Refuses a slot holding a coil other than the moving one, unless allow_multiple is "1". */
    private void checkFree(JsonObject slot, JsonObject moving, Map<String, String> form) {
        JsonObject other = occupant(slot, moving);
        if (other != null && !opt(form, "allow_multiple").equals("1")) {
            throw new Refused("Tier is occupied by batch " + str(other, "batch_no") + "; tick allow multiple to stack another coil");
        }
    }

    // ---------------------------------------------------------------- inventory

    private JsonObject fetchInventoryDetails(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        String batch = need(form, "batch_no");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject record : where("inventory", "p_id", str(plant, "id"))) {
            if (str(record, "batch_no").equalsIgnoreCase(batch)) {
                rows.add(record);
            }
        }
        return reply(true, rows.isEmpty() ? "No record found for batch " + batch : "Records for batch " + batch + ": " + rows.size(), array(rows));
    }

    /**
     * validate "1" (OK) or "2" (not OK) marks inventory record id; "3" records a batch that has no
     * record yet. Each accepted scan is logged and its log id answered as scan_id.
     */
    private JsonObject validateCoil(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        JsonObject user = must("users", "id", need(form, "validate_by"), "user");
        String batch = need(form, "batch_no");
        String validate = need(form, "validate");
        JsonObject record;
        String message;
        if (validate.equals("1") || validate.equals("2")) {
            record = mustIn("inventory", plant, "id", need(form, "id"), "inventory record");
            if (!str(record, "batch_no").equalsIgnoreCase(batch)) {
                throw new Refused("Inventory record " + str(record, "id") + " is not batch " + batch);
            }
            record.addProperty("validate", validate);
            record.addProperty("validate_by", str(user, "id"));
            record.addProperty("validate_dt", now());
            record.addProperty("validate_comment", opt(form, "validate_comment"));
            record.addProperty("sticker_id", opt(form, "sticker_id"));
            message = "Batch " + batch + (validate.equals("1") ? " verified OK" : " marked not OK");
        } else if (validate.equals("3")) {
            if (first("inventory", plant, "batch_no", batch) != null) {
                throw new Refused("Batch " + batch + " already has inventory records; validate one of them");
            }
            String location = opt(form, "location");
            if (!location.isEmpty()) {
                mustIn("inventory_locations", plant, "id", location, "inventory location");
            }
            record = new JsonObject();
            record.addProperty("id", nextId("inventory"));
            record.addProperty("inv_id", "");
            record.addProperty("p_id", str(plant, "id"));
            record.addProperty("batch_no", batch);
            record.addProperty("coil_no", "");
            record.addProperty("type", "Coil");
            record.addProperty("net_wt", need(form, "net_wt"));
            record.addProperty("gross_wt", need(form, "gross_wt"));
            record.addProperty("status", "y");
            record.addProperty("validate", "0");
            record.addProperty("validate_by", str(user, "id"));
            record.addProperty("validate_dt", now());
            record.addProperty("validate_comment", opt(form, "validate_comment"));
            record.addProperty("sticker_id", opt(form, "sticker_id"));
            record.addProperty("location", location);
            record.addProperty("length", opt(form, "length"));
            record.addProperty("width", opt(form, "width"));
            record.addProperty("thickness", opt(form, "thickness"));
            list("inventory").add(record);
            message = "Batch " + batch + " recorded as a new inventory entry";
        } else {
            throw new Refused("Search the batch and choose OK or Not OK first");
        }
        JsonObject scan = copyPosted(form, "validate", "sticker_id", "remarks", "latitude", "longitude", "device_type", "deviceID");
        scan.addProperty("id", nextId("inventory_scans"));
        scan.addProperty("inventory_id", str(record, "id"));
        scan.addProperty("batch_no", batch);
        scan.addProperty("validate_by", str(user, "id"));
        scan.addProperty("date", now());
        list("inventory_scans").add(scan);
        JsonObject answer = reply(true, message, record);
        answer.addProperty("scan_id", str(scan, "id"));
        return answer;
    }

    // ---------------------------------------------------------------- sticker scans

    /** WIP scan (wip1 against h1, h2) or FG scan (wip1 when type "T", against fg1 to fg3). */
    private JsonObject validateSaddleCoils(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        String scan = need(form, "scan");
        String[] keys;
        if (scan.equals("wip")) {
            keys = new String[] {"wip1", "h1", "h2"};
        } else if (scan.equals("fg")) {
            keys = opt(form, "type").equals("T") ? new String[] {"wip1", "fg1", "fg2", "fg3"} : new String[] {"fg1", "fg2", "fg3"};
        } else {
            throw new Refused("Unknown scan " + scan);
        }
        String batch = batchOf(need(form, keys[0]));
        JsonObject coil = first("coils", plant, "batch_no", batch);
        String found = coil == null ? null : "coil in " + place(coil) + ", status " + str(first("statuses", "id", str(coil, "wstatus")), "wstatus");
        return recordScan(form, plant, "coil_scans", keys, batch, found);
    }

    /** Type "T": pallet sticker against wip1, wip2, fg1 to fg3; type "D": wip1 against fg1, fg2. */
    private JsonObject validateSheet(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        boolean transfer = need(form, "type").equals("T");
        String[] keys = transfer ? new String[] {"pallet_sticker", "wip1", "wip2", "fg1", "fg2", "fg3"} : new String[] {"wip1", "fg1", "fg2"};
        String batch = batchOf(need(form, keys[0]));
        JsonObject sheet = transfer ? first("sheets", plant, "pallet_no", need(form, keys[0])) : first("sheets", plant, "batch_no", batch);
        String found = sheet == null ? null : "pallet " + str(sheet, "pallet_no") + " of " + str(sheet, "sheet_count") + " sheets";
        return recordScan(form, plant, "sheet_scans", keys, batch, found);
    }

    /**
     * Logs a sticker scan in the given collection: every sticker must belong to the batch of the
     * first one, and found describes where that batch is (null when it is not known).
     */
    private JsonObject recordScan(Map<String, String> form, JsonObject plant, String collection, String[] keys, String batch, String found) {
        JsonObject user = must("users", "id", need(form, "validate_by"), "user");
        String wrong = mismatches(batch, form, keys);
        String result;
        String message;
        if (found == null) {
            result = "unknown";
            message = keys[0] + " " + need(form, keys[0]) + " is not known in this plant";
        } else if (!wrong.isEmpty()) {
            result = "mismatch";
            message = "Stickers do not match batch " + batch + ": " + wrong;
        } else {
            result = "ok";
            message = "Batch " + batch + " verified: " + found;
        }
        JsonObject record = copyPosted(form, "scan", "type", "latitude", "longitude", "device_type", "deviceID");
        for (String key : keys) {
            record.addProperty(key, opt(form, key));
        }
        record.addProperty("id", nextId(collection));
        record.addProperty("p_id", str(plant, "id"));
        record.addProperty("validate_by", str(user, "id"));
        record.addProperty("batch_no", batch);
        record.addProperty("result", result);
        record.addProperty("date", now());
        list(collection).add(record);
        return reply(result.equals("ok"), message, record);
    }

    // ---------------------------------------------------------------- PDI

    private JsonObject getBatchList(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        String order = need(form, "do_no");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject batch : where("batches", "p_id", str(plant, "id"))) {
            if (str(batch, "do_no").equalsIgnoreCase(order)) {
                rows.add(batch);
            }
        }
        if (rows.isEmpty()) {
            throw new Refused("No DO number " + order + " found");
        }
        return reply(true, "Batches on DO " + order + ": " + rows.size(), array(rows));
    }

    /**
     * All six stickers must belong to the batch: the batch becomes validated ("v"), otherwise it
     * is put on hold.
     */
    private JsonObject validatePDI(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        JsonObject batch = pdiBatch(form, plant);
        if (!isOpen(batch)) {
            throw new Refused("Batch " + str(batch, "batch_no") + " is already validated");
        }
        String[] keys = {"pallet", "wip1", "wip2", "fg1", "fg2", "fg3"};
        JsonObject answer = recordScan(form, plant, "pdi_scans", keys, str(batch, "batch_no"), "DO " + str(batch, "do_no"));
        JsonObject record = answer.getAsJsonObject("data");
        record.addProperty("do_no", str(batch, "do_no"));
        record.addProperty("batch_id", str(batch, "id"));
        boolean ok = answer.get("status").getAsBoolean();
        batch.addProperty("wstatus", ok ? "v" : "hold");
        answer.addProperty("message", "Batch " + str(batch, "batch_no") + (ok ? " validated" : " put on hold. " + answer.get("message").getAsString()));
        return answer;
    }

    /** Stores checklist_value, "id-answer[-detail]" entries joined by "|", for a validated batch. */
    private JsonObject validatePDIChecklist(Map<String, String> form) {
        JsonObject plant = plant(form, "p_id");
        JsonObject user = must("users", "id", need(form, "validate_by"), "user");
        JsonObject batch = pdiBatch(form, plant);
        if (isOpen(batch)) {
            throw new Refused("Batch " + str(batch, "batch_no") + " must pass PDI validation first");
        }
        String value = need(form, "checklist_value");
        JsonArray answers = new JsonArray();
        for (String entry : value.split("\\|")) {
            String[] parts = entry.split("-", 3);
            JsonObject item = mustIn("checklist", plant, "id", parts[0].trim(), "checklist item");
            if (parts.length < 2 || parts[1].trim().isEmpty()) {
                throw new Refused("No answer for checklist item " + str(item, "id"));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("checklist_id", str(item, "id"));
            answer.addProperty("checklist", str(item, "checklist"));
            answer.addProperty("answer", parts[1].trim());
            answer.addProperty("detail", parts.length > 2 ? parts[2].trim() : "");
            answers.add(answer);
        }
        JsonObject record = copyPosted(form, "checklist_value", "latitude", "longitude", "device_type", "deviceID");
        record.addProperty("id", nextId("pdi_checklists"));
        record.addProperty("p_id", str(plant, "id"));
        record.addProperty("batch_id", str(batch, "id"));
        record.addProperty("do_no", str(batch, "do_no"));
        record.addProperty("batch_no", str(batch, "batch_no"));
        record.addProperty("validate_by", str(user, "id"));
        record.add("answers", answers);
        record.addProperty("date", now());
        list("pdi_checklists").add(record);
        return reply(true, "Checklist saved for batch " + str(batch, "batch_no") + " (" + answers.size() + " answers)", record);
    }

    /** The batch posted as id, which must carry the posted batch_no and do_no. */
    private JsonObject pdiBatch(Map<String, String> form, JsonObject plant) {
        JsonObject batch = mustIn("batches", plant, "id", need(form, "id"), "batch");
        if (!str(batch, "batch_no").equalsIgnoreCase(need(form, "batch_no")) || !str(batch, "do_no").equalsIgnoreCase(need(form, "do_no"))) {
            throw new Refused("Batch " + form.get("batch_no") + " is not on DO " + form.get("do_no"));
        }
        return batch;
    }

    /** "hold" and "w" still await sticker validation; any other state counts as validated. */
    private static boolean isOpen(JsonObject batch) {
        String state = str(batch, "wstatus");
        return state.equalsIgnoreCase("hold") || state.equalsIgnoreCase("w");
    }

    // ---------------------------------------------------------------- stickers

    /** The batch a sticker names: a pallet's batch, else the text before any ';' or ','. */
    private String batchOf(String sticker) {
        JsonObject sheet = first("sheets", "pallet_no", sticker);
        return sheet != null ? str(sheet, "batch_no") : sticker.split("[;,]")[0].trim();
    }

    /** The posted stickers, among keys, that do not belong to batch, as "key (value)" items. */
    private String mismatches(String batch, Map<String, String> form, String[] keys) {
        List<String> wrong = new ArrayList<>();
        for (String key : keys) {
            if (!batchOf(need(form, key)).equalsIgnoreCase(batch)) {
                wrong.add(key + " (" + form.get(key).trim() + ")");
            }
        }
        return String.join(", ", wrong);
    }

    // ---------------------------------------------------------------- lookups

    private JsonObject plant(Map<String, String> form, String key) {
        return must("plants", "id", need(form, key), "plant");
    }

    /** The plant's saddle whose field matches the posted value. */
    private JsonObject saddle(Map<String, String> form, String plantKey, String field, String key) {
        JsonObject saddle = first("saddles", plant(form, plantKey), field, need(form, key));
        if (saddle == null) {
            throw new Refused("No saddle " + form.get(key).trim() + " in this plant");
        }
        return saddle;
    }

    private JsonObject slot(JsonObject plant, String id) {
        JsonObject slot = must("slots", "id", id, "tier");
        if (!str(saddleOf(slot), "pid").equals(str(plant, "id"))) {
            throw new Refused("Tier " + id + " is not in this plant");
        }
        return slot;
    }

    /** The saddle of a slot, or of the slot a coil is in. */
    private JsonObject saddleOf(JsonObject slotOrCoil) {
        JsonObject slot = slotOrCoil.has("slot_id") ? first("slots", "id", str(slotOrCoil, "slot_id")) : slotOrCoil;
        return first("saddles", "id", str(slot, "saddle_id"));
    }

    /** The last coil placed in the slot, other than except; null when there is none. */
    private JsonObject occupant(JsonObject slot, JsonObject except) {
        JsonObject found = null;
        for (JsonObject coil : where("coils", "slot_id", str(slot, "id"))) {
            if (coil != except) {
                found = coil;
            }
        }
        return found;
    }

    private String place(JsonObject coil) {
        JsonObject slot = first("slots", "id", str(coil, "slot_id"));
        return "saddle " + str(saddleOf(coil), "code") + ", tier " + str(slot, "tier") + ", row " + str(slot, "row") + ", stack " + str(slot, "stack");
    }

    private JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    private List<JsonObject> all(String name) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : list(name)) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    /** Objects whose field equals value, ignoring case. */
    private List<JsonObject> where(String name, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject object : all(name)) {
            if (str(object, field).equalsIgnoreCase(value)) {
                found.add(object);
            }
        }
        return found;
    }

    private JsonObject first(String name, String field, String value) {
        List<JsonObject> found = where(name, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first object of the plant (its p_id or pid) whose field equals value. */
    private JsonObject first(String name, JsonObject plant, String field, String value) {
        for (JsonObject object : where(name, field, value)) {
            if (str(object, object.has("pid") ? "pid" : "p_id").equals(str(plant, "id"))) {
                return object;
            }
        }
        return null;
    }

    private JsonObject must(String name, String field, String value, String what) {
        JsonObject found = first(name, field, value);
        if (found == null) {
            throw new Refused("Unknown " + what + " " + value);
        }
        return found;
    }

    private JsonObject mustIn(String name, JsonObject plant, String field, String value, String what) {
        JsonObject found = first(name, plant, field, value);
        if (found == null) {
            throw new Refused("Unknown " + what + " " + value + " in this plant");
        }
        return found;
    }

    private String nextId(String name) {
        int max = 0;
        for (JsonObject object : all(name)) {
            max = Math.max(max, Integer.parseInt(str(object, "id")));
        }
        return String.valueOf(max + 1);
    }

    // ---------------------------------------------------------------- values

    private static String need(Map<String, String> form, String key) {
        String value = opt(form, key);
        if (value.isEmpty()) {
            throw new Refused("Missing " + key);
        }
        return value;
    }

    private static String opt(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value.trim();
    }

    /** The field as a string; "" when the object or the field is missing. */
    private static String str(JsonObject object, String field) {
        if (object == null || !object.has(field) || object.get(field).isJsonNull()) {
            return "";
        }
        return object.get(field).getAsString();
    }

    private static JsonObject copy(JsonObject object, String... fields) {
        JsonObject copy = new JsonObject();
        for (String field : fields) {
            copy.addProperty(field, str(object, field));
        }
        return copy;
    }

    /** The posted fields among keys, as an object. */
    private static JsonObject copyPosted(Map<String, String> form, String... keys) {
        JsonObject record = new JsonObject();
        for (String key : keys) {
            if (form.containsKey(key)) {
                record.addProperty(key, opt(form, key));
            }
        }
        return record;
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new Refused("Date " + text + " is not yyyy-MM-dd");
        }
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }
}
