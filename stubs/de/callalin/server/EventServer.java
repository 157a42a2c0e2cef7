/*
 * A small replacement of the app's event server (which can't be had here), written for this app.
 * It serves the event data, the timetable sync and the account merge on loopback (127.0.0.1).
 */
package de.callalin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * In-memory event server: GET .../lndw/mobile/database answers the event-data file, POST
 * /lndw/mobile/sync applies SAVE/DELETE actions to the caller's account timetable, and POST
 * /lndw/mobile/mergeaccount joins a device to the account of an email.
 */
public class EventServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer http;
    private final byte[] data;
    /** appointment id -> {begin, end} in epoch ms (either may be null). */
    private final Map<Long, Long[]> appointmentTimes = new HashMap<>();
    /** registration id -> account key; a device that never merged is its own account. */
    private final Map<String, String> accountOf = new HashMap<>();
    /** account key -> appointment id -> timetable entry. */
    private final Map<String, Map<Long, ObjectNode>> timetables = new HashMap<>();

    private EventServer(int port, File dataFile) throws IOException {
        data = Files.readAllBytes(dataFile.toPath());
        JsonNode appointments = MAPPER.readTree(data).path("appointments");
        for (JsonNode a : appointments) {
            if (a.has("id")) {
                appointmentTimes.put(a.get("id").asLong(),
                        new Long[] {toMillis(a.get("beginTime")), toMillis(a.get("endTime"))});
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port serving the given event-data file. */
    public static EventServer start(int port, File data) throws IOException {
        return new EventServer(port, data);
    }

    /** Stops the server at once. */
    public void stop() {
        http.stop(0);
    }

    /** Args: optional port (default 8089), optional data file. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File file = new File(args.length > 1 ? args[1] : "src/main/assets/data/database");
        start(port, file);
        System.out.println("EventServer listening on http://127.0.0.1:" + port + " (data: " + file + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(method) && path.endsWith("/lndw/mobile/database")) {
                reply(ex, 200, "application/json", data);
            } else if ("POST".equals(method) && path.equals("/lndw/mobile/sync")) {
                JsonNode body;
                try {
                    body = MAPPER.readTree(ex.getRequestBody());
                } catch (IOException e) {
                    body = null;
                }
                JsonNode reg = body == null ? null : body.get("mobileRegistrationId");
                if (reg == null || !reg.isTextual()) {
                    reply(ex, 400, "text/plain", "mobileRegistrationId missing".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                ObjectNode answer = sync(reg.asText(), body.path("databaseActions"));
                reply(ex, 200, "application/json", MAPPER.writeValueAsBytes(answer));
            } else if ("POST".equals(method) && path.equals("/lndw/mobile/mergeaccount")) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String email = form.get("email"), reg = form.get("registrationid");
                if (email == null || email.isEmpty() || reg == null || reg.isEmpty()) {
                    reply(ex, 400, "text/plain", "email and registrationid required".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                merge(email, reg);
                reply(ex, 200, null, new byte[0]);
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Applies the actions in timestamp order and answers the account's whole timetable. */
    private synchronized ObjectNode sync(String reg, JsonNode actions) {
        Map<Long, ObjectNode> table = timetableOf(reg);
        List<JsonNode> sorted = new ArrayList<>();
        actions.forEach(sorted::add);
        // List.sort is stable, so actions with equal timestamps keep their sent order.
        sorted.sort((a, b) -> Long.compare(orZero(toMillis(a.get("timestamp"))), orZero(toMillis(b.get("timestamp")))));
        for (JsonNode action : sorted) {
            String kind = action.path("action").asText();
            if (!action.has("appointmentId") || !("SAVE".equals(kind) || "DELETE".equals(kind))) {
                continue;
            }
            long id = action.get("appointmentId").asLong();
            Long stamp = toMillis(action.get("timestamp"));
            Long[] times = appointmentTimes.getOrDefault(id, new Long[2]);
            ObjectNode entry = MAPPER.createObjectNode();
            entry.put("appointmentId", id);
            entry.put("active", "SAVE".equals(kind));
            putMillis(entry, "beginDate", times[0]);
            putMillis(entry, "endDate", times[1]);
            putMillis(entry, "lastModified", stamp != null ? stamp : System.currentTimeMillis());
            table.put(id, entry);
        }
        ObjectNode answer = MAPPER.createObjectNode();
        ArrayNode list = answer.putArray("timetableAppointments");
        table.values().forEach(list::add);
        return answer;
    }

    /** Moves the device into the email's account, adding its entries (newer lastModified wins). */
    private synchronized void merge(String email, String reg) {
        String target = "email:" + email, current = accountKey(reg);
        if (target.equals(current)) {
            return;
        }
        Map<Long, ObjectNode> into = timetables.computeIfAbsent(target, k -> new LinkedHashMap<>());
        for (ObjectNode entry : timetableOf(reg).values()) {
            long id = entry.get("appointmentId").asLong();
            ObjectNode old = into.get(id);
            // Entries are never changed in place (sync puts new ones), so sharing them is safe.
            if (old == null || old.path("lastModified").asLong() <= entry.path("lastModified").asLong()) {
                into.put(id, entry);
            }
        }
        // A device-own timetable has no other reader once the device has moved.
        if (current.startsWith("device:")) {
            timetables.remove(current);
        }
        accountOf.put(reg, target);
    }

    private String accountKey(String reg) {
        return accountOf.getOrDefault(reg, "device:" + reg);
    }

    private Map<Long, ObjectNode> timetableOf(String reg) {
        return timetables.computeIfAbsent(accountKey(reg), k -> new LinkedHashMap<>());
    }

    /** Epoch ms from a number, a numeric string or an ISO date with offset; null otherwise. */
    private static Long toMillis(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isNumber()) {
            return node.asLong();
        }
        String s = node.asText().trim();
        try {
            return s.matches("-?\\d+") ? Long.valueOf(s)
                    // "+0200" -> "+02:00", which ISO_OFFSET_DATE_TIME accepts.
                    : OffsetDateTime.parse(s.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long orZero(Long value) {
        return value == null ? 0L : value;
    }

    private static void putMillis(ObjectNode node, String field, Long value) {
        if (value == null) {
            node.putNull(field);
        } else {
            node.put(field, value.longValue());
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
