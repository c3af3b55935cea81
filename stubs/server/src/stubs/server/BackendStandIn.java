/*
 * STAND-IN. This is not the app's real backend (which can't be had): it is a small stand-in for it,
 * written only from the calls the app makes (core.sync.MobileSync and its callers), using the JDK alone.
 * It keeps its data in memory, loaded from a seed file (stubs/server/seed.json), plus what the app sends.
 *
 * Start:  java stubs/server/src/stubs/server/BackendStandIn.java 18080 [udpPort [seed.json]]
 *         (from the repository root; the UDP tracker listener defaults to port + 1)
 * Tests:  new BackendStandIn(seedPath).start(0, 0), then port()/udpPort(); stop() at the end.
 *
 * Wire format (the same as MobileSync's): POST /{Controller}/{Method} with a JSON body, answered by
 * {"Code": int, "Message": string, "Data": value}. Sync/UploadFile takes the file's bytes as the body
 * (folder, fileName, deviceID in the query string); any GET whose last path segment names a stored
 * file serves that file. Admin paths for tests and operators:
 *   POST /admin/command {"deviceID","CommandTypeID","Command"}  queues a Scripts row for that device
 *   POST /admin/row     {"table","row":{...}}                     adds or changes a row the app downloads
 *   GET  /admin/received                                          what the app sent (mails, files, trackers, ...)
 * Directions (core.maps.GMapDDR): GET /maps/api/directions/xml?origin=LAT,LNG&destination=LAT,LNG&...
 * answers a DirectionsResponse whose route runs straight from origin to destination in two steps.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class BackendStandIn {

    // Response codes, as core.sync.beApiResponse.enumResponseCode numbers them.
    static final int OK = 0, CREDENTIALS_INVALID = 1000, DELETE_DATA_ERROR = 1004, JSON_FORMAT_ERROR = 1005,
            PARSE_ERROR = 1007, DATA_NOT_FOUND = 1008, INVALID_PARAMS = 1009, INVALID_TOKEN = 1010, GENERIC_ERROR = 3000;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java BackendStandIn.java PORT [UDP_PORT [SEED_FILE]]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        int udp = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        Path seed = Paths.get(args.length > 2 ? args[2] : "stubs/server/seed.json");
        BackendStandIn server = new BackendStandIn(seed);
        server.start(port, udp);
        System.out.println("Backend stand-in: http://127.0.0.1:" + server.port() + "/ (UDP " + server.udpPort() + "), seed " + seed);
    }

    // ------------------------------------------------------------------------------------------
    // State

    private final Map<String, Object> seed;
    /** Rows by table, as the app stores them; keys starting with "_" are the server's own. */
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, List<String>> keys = new HashMap<>();
    private final List<String> downloadTables = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Object[]> resetCodes = new HashMap<>();   // code -> {userID, expiresAtMillis}
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, List<Object>> received = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long rev = 0;
    private int recordSeq = 0;
    private int pageSize;

    private HttpServer http;
    private DatagramSocket udpSocket;

    static class Device {
        String id, uniqueDID;
        int userID = -1;
        final Map<String, Long> acked = new HashMap<>();           // "Table|key" -> last revision the device ACKed
        final Map<Integer, Object[]> outstanding = new HashMap<>(); // record ID -> {"Table|key", revision}
        final List<Map<String, Object>> commands = new ArrayList<>();
        final Map<String, Object> info = new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    public BackendStandIn(Path seedFile) throws IOException {
        seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        pageSize = ((Number) seed.getOrDefault("pageSize", 50L)).intValue();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("keys")).entrySet())
            keys.put(e.getKey(), (List<String>) (List<?>) e.getValue());
        for (Object t : (List<Object>) seed.get("download"))
            downloadTables.add((String) t);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("tables")).entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object r : (List<Object>) e.getValue()) {
                Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) r);
                row.put("_rev", ++rev);
                rows.add(row);
            }
            tables.put(e.getKey(), rows);
        }
        for (String k : new String[]{"emails", "files", "trackers", "udp", "uploads", "push", "versions", "signups"})
            received.put(k, new ArrayList<>());
    }

    public synchronized BackendStandIn start(int port, int udpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.createContext("/maps/api/directions/xml", this::directions);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        udpSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort));
        Thread t = new Thread(this::udpLoop, "stand-in-udp");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (udpSocket != null) udpSocket.close();
    }

    public int port() { return http.getAddress().getPort(); }

    public int udpPort() { return udpSocket.getLocalPort(); }

    /** What the app has sent, by kind: emails, files, trackers, udp, uploads, push, versions, signups. */
    public synchronized List<Object> received(String kind) { return new ArrayList<>(received.get(kind)); }

    public synchronized byte[] file(String name) { return files.get(name); }

    public synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<>(tables.getOrDefault(table, Collections.emptyList()));
    }

    /** Queues a command (a Scripts row) for the device's next download; returns its GUID. */
    public synchronized String queueCommand(String deviceID, int commandTypeID, String command) {
        Device d = devices.get(deviceID);
        if (d == null) return null;
        Map<String, Object> script = new LinkedHashMap<>();
        script.put("GUID", UUID.randomUUID().toString());
        script.put("CommandTypeID", (long) commandTypeID);
        script.put("Command", command);
        script.put("_rev", ++rev);
        d.commands.add(script);
        return (String) script.get("GUID");
    }

    /** Adds or changes a row on the server side (as the web portal would); devices get it on their next download. */
    public synchronized void putRow(String table, Map<String, Object> values) {
        upsert(table, values, null);
    }

    // ------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET")) {
                handleGet(ex, path);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String[] parts = path.replaceAll("^/+", "").split("/");
            String call = parts.length >= 2 ? parts[parts.length - 2] + "/" + parts[parts.length - 1] : path;
            Object[] answer;
            synchronized (this) {
                if (call.equals("Sync/UploadFile"))
                    answer = uploadFile(query(ex.getRequestURI().getRawQuery()), body);
                else {
                    Object parsed;
                    try {
                        parsed = Json.parse(new String(body, StandardCharsets.UTF_8));
                    } catch (RuntimeException e) {
                        parsed = null;
                    }
                    if (!(parsed instanceof Map))
                        answer = answer(JSON_FORMAT_ERROR, "The body is not a JSON object", null);
                    else
                        answer = dispatch(call, asMap(parsed));
                }
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("Code", answer[0]);
            envelope.put("Message", answer[1]);
            envelope.put("Data", answer[2]);
            send(ex, 200, "application/json; charset=utf-8", Json.write(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleGet(HttpExchange ex, String path) throws IOException {
        if (path.equals("/admin/received")) {
            String json;
            synchronized (this) {
                json = Json.write(received);
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] content = file(URLDecoder.decode(name, "UTF-8"));
        if (content == null)
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else
            send(ex, 200, "application/octet-stream", content);
    }

    private Object[] dispatch(String call, Map<String, Object> p) {
        switch (call) {
            case "Authentication/AuthenticateRegister": return authenticate(p);
            case "Sync/FirstSynchronization": return download(p, true);
            case "Sync/GetNewData": return download(p, false);
            case "Sync/SendTxACK": return ack(p);
            case "Sync/SendData": return sendData(p);
            case "Sync/SendTracker": return store("trackers", p);
            case "Sync/SignUp": return signUp(p);
            case "Devices/GetModuleInfo": return moduleInfo(p);
            case "Devices/RegisterToPushNotification": {
                Device d = devices.get(str(p.get("deviceID")));
                if (d != null) d.info.put("pushToken", p.get("token"));
                return store("push", p);
            }
            case "Devices/UpdateDeviceVersion": {
                Device d = devices.get(str(p.get("deviceID")));
                if (d == null) return answer(INVALID_PARAMS, "Unknown device", null);
                d.info.put("appVersion", p.get("appVersion"));
                return store("versions", p);
            }
            case "Devices/SendEmail": {
                Map<String, Object> user = byId("Users", num(p.get("userID")));
                if (user == null || !str(user.get("Token")).equals(str(p.get("tkn"))))
                    return answer(INVALID_TOKEN, "Invalid token", null);
                return store("emails", p);
            }
            case "admin/command": {
                String guid = queueCommand(str(p.get("deviceID")), (int) num(p.get("CommandTypeID")), str(p.get("Command")));
                return guid == null ? answer(DATA_NOT_FOUND, "Unknown device", null) : answer(OK, "", guid);
            }
            case "admin/row": {
                upsert(str(p.get("table")), asMap(p.get("row")), null);
                return answer(OK, "", true);
            }
            default:
                return answer(INVALID_PARAMS, "Unknown call " + call, null);
        }
    }

    private Object[] store(String kind, Map<String, Object> p) {
        Map<String, Object> copy = new LinkedHashMap<>(p);
        copy.put("receivedOn", now());
        received.get(kind).add(copy);
        return answer(OK, "", true);
    }

    // ------------------------------------------------------------------------------------------
    // Authentication / sign-up

    private Object[] authenticate(Map<String, Object> p) {
        String login = str(p.get("login")).trim();
        String authLogin = login, targetLogin = login;
        int colon = login.indexOf(':');
        if (colon >= 0) {
            authLogin = login.substring(0, colon);
            targetLogin = login.substring(colon + 1);
        }
        Map<String, Object> user = byLogin(authLogin);
        if (user == null || !str(user.get("Password")).equalsIgnoreCase(str(p.get("password"))))
            return answer(CREDENTIALS_INVALID, "Invalid login or password", null);
        Map<String, Object> target = user;
        if (colon >= 0) {
            // "admin:login" signs in as another user of the same company, for users allowed to do so.
            target = byLogin(targetLogin);
            if (!Boolean.TRUE.equals(user.get("_CanSignInAsOthers")) || target == null
                    || num(target.get("CompanyID")) != num(user.get("CompanyID")))
                return answer(CREDENTIALS_INVALID, "Not allowed to sign in as " + targetLogin, null);
        }

        Device d = devices.get(str(p.get("deviceID")));
        if (d == null) {
            String unique = str(p.get("uniqueDID"));
            for (Device other : devices.values())
                if (!unique.equals("") && unique.equals(other.uniqueDID)) d = other;
        }
        if (d == null) {
            d = new Device();
            d.id = "DEV-" + (devices.size() + 1) + "-" + Long.toHexString(random.nextLong() & 0xffffffL);
            d.uniqueDID = str(p.get("uniqueDID"));
            devices.put(d.id, d);
            // Commands every new device gets first, e.g. where to send its UDP tracking (this listener).
            for (Object o : asList(seed.get("newDeviceCommands"))) {
                Map<String, Object> c = asMap(o);
                queueCommand(d.id, (int) num(c.get("CommandTypeID")), str(c.get("Command"))
                        .replace("{udpHost}", udpSocket.getLocalAddress().getHostAddress()).replace("{udpPort}", String.valueOf(udpPort())));
            }
        }
        if (d.userID != (int) num(target.get("ID")))
            d.acked.clear();   // another user on this device: everything is new to it
        d.userID = (int) num(target.get("ID"));
        d.info.put("appVersion", p.get("appVersion"));
        d.info.put("lan", p.get("lan"));
        d.info.put("jsonDevInfo", p.get("jsonDevInfo"));
        d.acked.put(rowKey("Users", target), (Long) target.get("_rev"));

        String xml = "<Authentication><DeviceID>" + esc(d.id) + "</DeviceID><EntityName>Users</EntityName>"
                + "<IsDeleted>false</IsDeleted><XMLRow>" + esc(xmlRow("Users", target)) + "</XMLRow></Authentication>";
        return answer(OK, "", xml);
    }

    private Object[] signUp(Map<String, Object> p) {
        String email = str(p.get("email")).trim();
        if (email.equals("") || str(p.get("encryptedPwd")).equals(""))
            return answer(INVALID_PARAMS, "E-mail and password are required", null);
        if (byLogin(email) != null)
            return answer(DELETE_DATA_ERROR, "A user with the e-mail " + email + " already exists", null);

        String companyName = str(p.get("company")).trim();
        Map<String, Object> company = null;
        for (Map<String, Object> c : tables.get("Companies"))
            if (str(c.get("Name")).equalsIgnoreCase(companyName)) company = c;
        if (company == null) {
            company = new LinkedHashMap<>();
            company.put("ID", nextId("Companies"));
            company.put("Name", companyName.equals("") ? email : companyName);
            upsert("Companies", company, null);
        }
        Map<String, Object> user = new LinkedHashMap<>(asMap(seed.get("signUpDefaults")));
        user.put("ID", nextId("Users"));
        user.put("GUID", UUID.randomUUID().toString());
        user.put("CompanyID", company.get("ID"));
        user.put("FirstName", str(p.get("firstName")));
        user.put("LastName", str(p.get("lastName")));
        user.put("Email", email);
        user.put("Login", email);
        user.put("Password", str(p.get("encryptedPwd")));
        user.put("Token", UUID.randomUUID().toString().replace("-", ""));
        user.put("_Phone", p.get("phone"));
        user.put("_JobTitle", p.get("jobTitle"));
        user.put("_PostalCode", p.get("postalCode"));
        upsert("Users", user, null);
        received.get("signups").add(new LinkedHashMap<>(p));
        mail(email, "Welcome", "Your login is " + email + " and your password is " + str(p.get("pwd")));
        return answer(OK, "", true);
    }

    private void mail(String to, String subject, String body) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("to", to);
        m.put("subject", subject);
        m.put("body", body);
        m.put("receivedOn", now());
        received.get("emails").add(m);
    }

    // ------------------------------------------------------------------------------------------
    // Download / ACK / upload

    private Object[] download(Map<String, Object> p, boolean first) {
        Device d = knownDevice(p);
        if (d == null) return answer(INVALID_PARAMS, "Unknown device", null);
        if (num(p.get("userID")) != -1 && num(p.get("userID")) != d.userID) return answer(INVALID_PARAMS, "The device is registered to another user", null);
        if (first) {
            // A full snapshot: forget what was delivered, so every row is handed again.
            Long userRev = d.acked.get(rowKey("Users", byId("Users", d.userID)));
            d.acked.clear();
            if (userRev != null) d.acked.put(rowKey("Users", byId("Users", d.userID)), userRev);
        }
        d.outstanding.clear();

        List<Object[]> pending = pending(d);   // {table, row, deleted}
        List<Object> batch = new ArrayList<>();
        for (int i = 0; i < pending.size() && i < pageSize; i++) {
            Object[] item = pending.get(i);
            String table = (String) item[0];
            @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) item[1];
            int id = ++recordSeq;
            d.outstanding.put(id, new Object[]{rowKey(table, row), row.get("_rev")});
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("ID", (long) id);
            rec.put("EntityName", table);
            rec.put("Remaining", (long) pending.size());
            rec.put("Sequence", (long) (i + 1));
            rec.put("IsDeleted", item[2]);
            rec.put("XMLRow", xmlRow(table, row));
            batch.add(rec);
        }
        return answer(OK, "", batch);
    }

    /**
     * The device the call names. A device id this server has not seen (it keeps its devices in memory only, so after a
     * restart) is taken back for the user the call names, who then gets everything again.
     */
    private Device knownDevice(Map<String, Object> p) {
        String id = str(p.get("deviceID"));
        Device d = devices.get(id);
        if (d == null && !id.equals("") && byId("Users", num(p.get("userID"))) != null) {
            d = new Device();
            d.id = id;
            d.userID = (int) num(p.get("userID"));
            devices.put(id, d);
        }
        return d;
    }

    /** Rows this device's user should have and has not ACKed in their current revision. */
    private List<Object[]> pending(Device d) {
        Map<String, Object> user = byId("Users", d.userID);
        List<Object[]> result = new ArrayList<>();
        // Commands first, so settings such as the tracking address are in place before anything else runs.
        for (Map<String, Object> script : d.commands)
            result.add(new Object[]{"Scripts", script, false});
        for (String table : downloadTables) {
            for (Map<String, Object> row : visibleRows(table, user)) {
                String key = rowKey(table, row);
                Long acked = d.acked.get(key);
                long r = (Long) row.get("_rev");
                boolean deleted = num(row.get("IsDeleted")) == 1 && !table.equals("Users");
                if (acked != null && acked >= r) continue;
                if (deleted && acked == null) continue;   // never had it: nothing to delete
                result.add(new Object[]{table, row, deleted});
            }
        }
        return result;
    }

    private List<Map<String, Object>> visibleRows(String table, Map<String, Object> user) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (user == null) return result;
        long userID = num(user.get("ID")), companyID = num(user.get("CompanyID"));
        if (table.equals("UsersList")) {
            // The other users of the company, as this user's list.
            for (Map<String, Object> u : tables.get("Users")) {
                if (num(u.get("CompanyID")) != companyID || num(u.get("ID")) == userID) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("GUID", "UL-" + userID + "-" + num(u.get("ID")));
                row.put("UserID", u.get("ID"));
                row.put("OwnerID", userID);
                for (String c : new String[]{"FirstName", "LastName", "Email", "UTCCode", "OffsetTime", "DefaultLanguage", "DistanceUnit", "Active", "IsDeleted"})
                    if (u.containsKey(c)) row.put(c, u.get(c));
                row.put("_rev", u.get("_rev"));
                result.add(row);
            }
            return result;
        }
        for (Map<String, Object> row : tables.getOrDefault(table, Collections.emptyList())) {
            if (table.equals("Users")) {
                if (num(row.get("ID")) == userID) result.add(row);
                continue;
            }
            if (row.containsKey("CompanyID") && num(row.get("CompanyID")) != companyID && num(row.get("CompanyID")) > 0) continue;
            if (table.equals("Companies") && num(row.get("ID")) != companyID) continue;
            if (row.containsKey("UserID") && num(row.get("UserID")) != userID && num(row.get("UserID")) != -1) continue;
            if (table.equals("SurveysAnswers") && num(row.get("AssignedTo")) != userID && num(row.get("CreatedBy")) != userID) continue;
            if (table.equals("Messages") && num(row.get("ToUserID")) != userID) continue;
            result.add(row);
        }
        return result;
    }

    private Object[] ack(Map<String, Object> p) {
        Device d = devices.get(str(p.get("deviceID")));
        if (d == null) return answer(INVALID_PARAMS, "Unknown device", null);
        boolean delivered = num(p.get("ack")) == 2;
        for (Object id : asList(p.get("rows"))) {
            Object[] sent = d.outstanding.remove((int) num(id));
            if (sent != null && delivered) {
                Long before = d.acked.get((String) sent[0]);
                if (before == null || before < (Long) sent[1]) d.acked.put((String) sent[0], (Long) sent[1]);
                // An ACKed command is done: it leaves the queue, so no first download or other user's sign-in replays it.
                d.commands.removeIf(c -> rowKey("Scripts", c).equals(sent[0]));
            }
        }
        return answer(OK, "", true);
    }

    private Object[] sendData(Map<String, Object> p) {
        Device d = knownDevice(p);
        if (d == null) return answer(INVALID_PARAMS, "Unknown device", null);
        Element upload;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(str(p.get("content")).getBytes(StandardCharsets.UTF_8)));
            upload = doc.getDocumentElement();
        } catch (Exception e) {
            return answer(PARSE_ERROR, "The content is not XML: " + e.getMessage(), null);
        }
        if (!upload.getNodeName().equals("Upload")) return answer(PARSE_ERROR, "<Upload> expected", null);
        int stored = 0;
        for (Node n = upload.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            String table = n.getNodeName();
            Map<String, Object> values = new LinkedHashMap<>();
            List<String> keyCols = new ArrayList<>();
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                values.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
                keyCols.add(attrs.item(i).getNodeName());
            }
            NodeList children = n.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
                if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
                    values.put(children.item(i).getNodeName(), children.item(i).getTextContent());
            if (keyCols.isEmpty()) return answer(INVALID_PARAMS, "A row of " + table + " without key attributes", null);
            if (!keys.containsKey(table)) keys.put(table, keyCols);
            Map<String, Object> row = upsert(table, values, d);
            if (table.equals("SurveysAnswers") && !str(row.get("ForwardTo")).equals("")) {
                // Forwarded on the device: the answer now belongs to that user (the sender's copy is dropped by the app).
                row.put("AssignedTo", num(row.remove("ForwardTo")));
            }
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("deviceID", d.id);
            log.put("userID", p.get("userID"));
            log.put("table", table);
            log.put("row", new LinkedHashMap<>(values));
            received.get("uploads").add(log);
            stored++;
        }
        return stored == 0 ? answer(INVALID_PARAMS, "No rows in <Upload>", null) : answer(OK, "", String.valueOf(stored));
    }

    private Object[] uploadFile(Map<String, String> q, byte[] body) {
        String name = q.getOrDefault("folder", "") + q.getOrDefault("fileName", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.equals("") || name.startsWith(".")) return answer(INVALID_PARAMS, "fileName is required", null);
        files.put(name, body);
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("name", name);
        log.put("size", (long) body.length);
        log.put("deviceID", q.get("deviceID"));
        received.get("files").add(log);
        return answer(OK, "", "files/" + name);
    }

    /** Stores values into the table's row with the same key (merging columns), or adds a row. */
    private Map<String, Object> upsert(String table, Map<String, Object> values, Device from) {
        List<Map<String, Object>> rows = tables.computeIfAbsent(table, t -> new ArrayList<>());
        List<String> keyCols = keys.getOrDefault(table, Collections.singletonList("GUID"));
        Map<String, Object> row = null;
        for (Map<String, Object> r : rows) {
            boolean same = true;
            for (String k : keyCols) same &= str(r.get(k)).equals(str(values.get(k)));
            if (same) row = r;
        }
        if (row == null) {
            row = new LinkedHashMap<>();
            rows.add(row);
        }
        row.putAll(values);
        row.put("_rev", ++rev);
        // The sender already has its own row: no need to hand it back.
        if (from != null && downloadTables.contains(table)) from.acked.put(rowKey(table, row), (Long) row.get("_rev"));
        return row;
    }

    // ------------------------------------------------------------------------------------------
    // Devices/GetModuleInfo

    private Object[] moduleInfo(Map<String, Object> p) {
        String key = str(p.get("key"));
        String f1 = str(p.get("f1")), f2 = str(p.get("f2"));
        List<Object> rows = new ArrayList<>();
        switch (key) {
            case "FORGOTPASSWORD": {
                Map<String, Object> user = null;
                for (Map<String, Object> u : tables.get("Users"))
                    if (!f1.trim().equals("") && str(u.get("Email")).equalsIgnoreCase(f1.trim()) && num(u.get("IsDeleted")) != 1) user = u;
                if (user != null) {
                    String code = String.format("%06d", random.nextInt(1000000));
                    long minutes = num(seed.getOrDefault("resetCodeMinutes", 30L));
                    resetCodes.put(code, new Object[]{num(user.get("ID")), System.currentTimeMillis() + minutes * 60000});
                    mail(str(user.get("Email")), "Verification code", "Your verification code is " + code);
                }
                rows.add(result(user != null ? 1 : 0));
                return answer(OK, "", rows);
            }
            case "VERIFICATECODE": {
                Object[] code = resetCodes.get(f1.trim());
                rows.add(result(code == null ? 0 : (Long) code[1] < System.currentTimeMillis() ? 2 : 1));
                return answer(OK, "", rows);
            }
            case "CHANGEPASSWORD": {
                Object[] code = resetCodes.get(f1.trim());
                Map<String, Object> r;
                if (code == null) {
                    r = result(0);
                    r.put("serverMessage", "The code is not valid");
                } else if ((Long) code[1] < System.currentTimeMillis()) {
                    r = result(2);
                } else if (f2.equals("")) {
                    r = result(0);
                    r.put("serverMessage", "The new password is empty");
                } else {
                    Map<String, Object> values = new LinkedHashMap<>();
                    values.put("ID", code[0]);
                    values.put("Password", f2);
                    upsert("Users", values, null);
                    resetCodes.remove(f1.trim());
                    r = result(1);
                }
                rows.add(r);
                return answer(OK, "", rows);
            }
            default:
                break;
        }

        Map<String, Object> user = null;
        for (Map<String, Object> u : tables.get("Users"))
            if (!str(p.get("tkn")).equals("") && str(u.get("Token")).equals(str(p.get("tkn"))) && num(u.get("IsDeleted")) != 1) user = u;
        if (user == null) return answer(INVALID_TOKEN, "Invalid token", null);
        long companyID = num(user.get("CompanyID"));

        switch (key) {
            case "POILIST_USERS": {
                double lat = Double.parseDouble(f1.replace(',', '.')), lng = Double.parseDouble(f2.replace(',', '.'));
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> u : companyRows("Users", companyID)) {
                    if (!u.containsKey("_Latitude")) continue;
                    Map<String, Object> r = new LinkedHashMap<>();
                    for (String c : new String[]{"ID", "CompanyID", "FirstName", "LastName", "Email", "Login"}) r.put(c, u.get(c));
                    for (String c : new String[]{"Address1", "Address2", "City", "State", "PostalCode", "CountryCode"}) r.put(c, str(u.get("_" + c)));
                    double uLat = dbl(u.get("_Latitude")), uLng = dbl(u.get("_Longitude"));
                    r.put("Latitude", uLat);
                    r.put("Longitude", uLng);
                    r.put("DistanceMeters", distanceMeters(lat, lng, uLat, uLng));
                    found.add(r);
                }
                found.sort((a, b) -> Double.compare((Double) a.get("DistanceMeters"), (Double) b.get("DistanceMeters")));
                rows.addAll(found);
                break;
            }
            case "TEAM_LOCATION":
                for (Map<String, Object> u : companyRows("Users", companyID)) {
                    if (!u.containsKey("_Latitude")) continue;
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("ID", u.get("ID"));
                    r.put("DisplayName", str(u.get("FirstName")) + " " + str(u.get("LastName")));
                    r.put("Latitude", dbl(u.get("_Latitude")));
                    r.put("Longitude", dbl(u.get("_Longitude")));
                    r.put("LastEventCode", num(u.getOrDefault("_LastEventCode", 0L)));
                    rows.add(r);
                }
                break;
            case "LOCATION_SA_HISTORY":
            case "ASSET_SA_HISTORY": {
                String column = key.equals("LOCATION_SA_HISTORY") ? "LocationGUID" : "AssetGUID";
                Map<String, Object> filter = f2.trim().equals("") ? new HashMap<>() : asMap(Json.parse(f2));
                for (Map<String, Object> a : companyRows("SurveysAnswers", companyID)) {
                    if (!str(a.get(column)).equals(f1) || !matchesHistoryFilter(a, filter)) continue;
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("GUID", a.get("GUID"));
                    r.put("Title", str(survey(a).get("Title")));
                    r.put("JSONTitle", str(a.getOrDefault("JSONTitle", "[]")));
                    r.put("AssetName", str(rowByGuid("Assets", str(a.get("AssetGUID"))).get("Name")));
                    r.put("UpdatedByName", userName(num(a.containsKey("UpdatedBy") ? a.get("UpdatedBy") : a.get("CreatedBy"))));
                    r.put("UpdatedOn", str(a.get("UpdatedOn")));
                    r.put("StatusID", num(a.get("StatusID")));
                    r.put("Latitude", dbl(a.get("Latitude")));
                    r.put("Longitude", dbl(a.get("Longitude")));
                    r.put("CompanyStatusID", num(a.get("CompanyStatusID")));
                    r.put("DueDate", str(a.get("DueDate")));
                    r.put("DueTime", str(a.get("DueTime")));
                    rows.add(r);
                }
                break;
            }
            case "SurveyAnswer": {
                Map<String, Object> a = rowByGuid("SurveysAnswers", f1);
                if (a.isEmpty() || num(a.get("CompanyID")) != companyID) return answer(DATA_NOT_FOUND, "No such answer", null);
                Map<String, Object> s = survey(a);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("Title", str(s.get("Title")));
                r.put("AnswerGUID", a.get("GUID"));
                r.put("JSONQuestions", str(s.getOrDefault("JSONQuestions", "[]")));
                r.put("JSONAnswers", str(a.getOrDefault("JSONAnswers", "[]")));
                r.put("JSONDescriptors", str(s.getOrDefault("JSONDescriptors", "[]")));
                r.put("HasAsset", num(s.get("HasAsset")) == 1);
                rows.add(r);
                break;
            }
            case "FORWARDTO": {
                // Hands the answer to the user (id): it becomes theirs and goes out in their next download.
                Map<String, Object> a = rowByGuid("SurveysAnswers", f1);
                long to = num(p.get("id"));
                if (a.isEmpty() || num(a.get("CompanyID")) != companyID || byId("Users", to) == null)
                    return answer(DATA_NOT_FOUND, "No such answer or user", null);
                a.remove("ForwardTo");
                Map<String, Object> values = new LinkedHashMap<>();
                values.put("GUID", a.get("GUID"));
                values.put("AssignedTo", to);
                upsert("SurveysAnswers", values, null);
                rows.add(result(1));
                break;
            }
            case "Dispatcher": {
                Map<String, Object> filter = f1.trim().equals("") ? new HashMap<>() : asMap(Json.parse(f1));
                String from = str(filter.get("DateFrom")), to = str(filter.get("DateTo"));
                String search = str(filter.get("OpenSearch")).toLowerCase();
                for (Map<String, Object> a : companyRows("SurveysAnswers", companyID)) {
                    String due = str(a.get("DueDate"));
                    if (due.length() < 10) continue;
                    if (from.length() >= 10 && due.substring(0, 10).compareTo(from.substring(0, 10)) < 0) continue;
                    if (to.length() >= 10 && due.substring(0, 10).compareTo(to.substring(0, 10)) > 0) continue;
                    Map<String, Object> loc = rowByGuid("Locations", str(a.get("LocationGUID")));
                    Map<String, Object> s = survey(a);
                    if (!idMatches(filter.get("WorkZones"), loc.get("WorkZoneID"))) continue;
                    if (!idMatches(filter.get("Surveys"), s.get("_ID"))) continue;
                    if (!idMatches(filter.get("Users"), a.get("AssignedTo"))) continue;
                    if (!idMatches(filter.get("Locations"), loc.get("_ID"))) continue;
                    if (!idMatches(filter.get("CompanyStatuses"), a.get("CompanyStatusID"))) continue;
                    String saTitle = titleText(str(a.get("JSONTitle")));
                    if (!search.equals("") && !(str(s.get("Title")) + " " + saTitle + " " + str(loc.get("Name"))).toLowerCase().contains(search)) continue;
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("GUID", a.get("GUID"));
                    r.put("Title", str(s.get("Title")));
                    r.put("SATitle", saTitle);
                    r.put("LocationName", str(loc.get("Name")));
                    r.put("AssetName", str(rowByGuid("Assets", str(a.get("AssetGUID"))).get("Name")));
                    r.put("FullAddress", (str(loc.get("Address1")) + ", " + str(loc.get("City")) + ", " + str(loc.get("State"))).replaceAll("^[, ]+|[, ]+$", ""));
                    r.put("StatusID", num(a.get("StatusID")));
                    r.put("CompanyStatusID", num(a.get("CompanyStatusID")));
                    r.put("DueDate", due);
                    r.put("DueTime", str(a.get("DueTime")).equals("") ? "00:00:00" : str(a.get("DueTime")));
                    r.put("DurationMins", num(a.get("DurationMins")));
                    r.put("AssignedToName", userName(num(a.get("AssignedTo"))));
                    rows.add(r);
                }
                break;
            }
            case "workzones":
                for (Map<String, Object> w : companyRows("WorkZones", companyID)) rows.add(pick(w.get("ID"), w.get("Name"), w.get("Description")));
                break;
            case "surveys":
                for (Map<String, Object> s : companyRows("Surveys", companyID)) rows.add(pick(s.get("_ID"), s.get("Title"), s.get("Description")));
                break;
            case "users":
                for (Map<String, Object> u : companyRows("Users", companyID)) rows.add(pick(u.get("ID"), str(u.get("FirstName")) + " " + str(u.get("LastName")), u.get("Email")));
                break;
            case "locations":
                for (Map<String, Object> l : companyRows("Locations", companyID)) rows.add(pick(l.get("_ID"), l.get("Name"), l.get("Address1")));
                break;
            case "companystatus":
                for (Map<String, Object> s : companyRows("DispatchStatus", companyID)) rows.add(pick(s.get("ID"), s.get("Name"), null));
                break;
            case "dateperiod":
                for (Object o : asList(seed.get("datePeriods"))) {
                    Map<String, Object> dp = asMap(o);
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("ID", str(dp.get("ID")));
                    r.put("Name", dp.get("Name"));
                    rows.add(r);
                }
                break;
            default:
                return answer(INVALID_PARAMS, "Unknown key " + key, null);
        }
        // The online pickers filter on f1 when the caller gives one.
        if (key.equals(key.toLowerCase()) && !f1.trim().equals("")) {
            rows.removeIf(o -> !str(asMap(o).get("Name")).toLowerCase().contains(f1.trim().toLowerCase()));
        }
        return answer(OK, "", rows);
    }

    private boolean matchesHistoryFilter(Map<String, Object> a, Map<String, Object> filter) {
        if (filter.containsKey("Surveys") && !idMatches(filter.get("Surveys"), survey(a).get("_ID"))) return false;
        if (filter.containsKey("CompanyStatuses") && !idMatches(filter.get("CompanyStatuses"), a.get("CompanyStatusID"))) return false;
        String period = str(filter.get("DatePeriod"));
        if (!period.equals("")) {
            for (Object o : asList(seed.get("datePeriods"))) {
                Map<String, Object> dp = asMap(o);
                long days = num(dp.get("Days"));
                if (str(dp.get("ID")).equals(period) && days >= 0) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String since = f.format(new Date(System.currentTimeMillis() - days * 86400000L));
                    if (str(a.get("UpdatedOn")).compareTo(since) < 0) return false;
                }
            }
        }
        return true;
    }

    /** An empty, missing or -1 filter matches everything; otherwise the ids must be equal. */
    private static boolean idMatches(Object filter, Object value) {
        String f = str(filter).trim();
        if (f.equals("") || f.equals("-1")) return true;
        return value != null && num(f) == num(value);
    }

    private static String titleText(String jsonTitle) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Object o : asList(Json.parse(jsonTitle.equals("") ? "[]" : jsonTitle))) {
                if (sb.length() > 0) sb.append(" - ");
                sb.append(str(asMap(o).get("val")));
            }
        } catch (RuntimeException ignored) {
        }
        return sb.toString();
    }

    private static Map<String, Object> result(int value) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", (long) value);
        return r;
    }

    private static Map<String, Object> pick(Object id, Object name, Object description) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ID", num(id));
        r.put("Name", str(name));
        if (description != null) r.put("Description", str(description));
        return r;
    }

    private List<Map<String, Object>> companyRows(String table, long companyID) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault(table, Collections.emptyList()))
            if (num(r.get("CompanyID")) == companyID && num(r.get("IsDeleted")) != 1) result.add(r);
        return result;
    }

    private Map<String, Object> survey(Map<String, Object> answer) {
        return rowByGuid("Surveys", str(answer.get("SurveyGUID")));
    }

    private String userName(long id) {
        Map<String, Object> u = byId("Users", id);
        return u == null ? "" : str(u.get("FirstName")) + " " + str(u.get("LastName"));
    }

    private static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------------------------------
    // UDP tracker listener: keeps each datagram and answers it, which the app takes as the ACK.

    private void udpLoop() {
        byte[] buf = new byte[4096];
        while (!udpSocket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udpSocket.receive(in);
                String message = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                synchronized (this) {
                    Map<String, Object> log = new LinkedHashMap<>();
                    log.put("from", in.getAddress().getHostAddress() + ":" + in.getPort());
                    log.put("message", message);
                    log.put("receivedOn", now());
                    received.get("udp").add(log);
                }
                byte[] reply = "ACK".getBytes(StandardCharsets.UTF_8);
                udpSocket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (udpSocket.isClosed()) return;
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Rows and XML in the app's sync format

    private String rowKey(String table, Map<String, Object> row) {
        StringBuilder sb = new StringBuilder(table);
        for (String k : keyColumns(table)) sb.append('|').append(str(row.get(k)));
        return sb.toString();
    }

    private List<String> keyColumns(String table) {
        if (table.equals("Scripts")) return Collections.singletonList("GUID");
        return keys.getOrDefault(table, Collections.singletonList("GUID"));
    }

    /** {@code <Table Key="v"><Column>value</Column>...</Table>}, without whitespace; server-only ("_") and null columns left out. */
    private String xmlRow(String table, Map<String, Object> row) {
        List<String> keyCols = keyColumns(table);
        StringBuilder sb = new StringBuilder("<").append(table);
        for (String k : keyCols) sb.append(' ').append(k).append("=\"").append(esc(str(row.get(k)))).append('"');
        sb.append('>');
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String c = e.getKey();
            if (c.startsWith("_") || keyCols.contains(c) || e.getValue() == null || c.equals("Uploaded") || c.equals("UpdatedOn")) continue;
            sb.append('<').append(c).append('>').append(esc(str(e.getValue()))).append("</").append(c).append('>');
        }
        return sb.append("</").append(table).append('>').toString();
    }

    private Map<String, Object> byLogin(String login) {
        for (Map<String, Object> u : tables.get("Users"))
            if (str(u.get("Login")).equalsIgnoreCase(login.trim()) && num(u.get("IsDeleted")) != 1 && num(u.getOrDefault("Active", 1L)) == 1)
                return u;
        return null;
    }

    private Map<String, Object> byId(String table, long id) {
        if (id == -1) return null;
        for (Map<String, Object> r : tables.getOrDefault(table, Collections.emptyList()))
            if (num(r.get("ID")) == id) return r;
        return null;
    }

    private Map<String, Object> rowByGuid(String table, String guid) {
        for (Map<String, Object> r : tables.getOrDefault(table, Collections.emptyList()))
            if (!guid.equals("") && str(r.get("GUID")).equals(guid)) return r;
        return new HashMap<>();
    }

    private long nextId(String table) {
        long max = 0;
        for (Map<String, Object> r : tables.getOrDefault(table, Collections.emptyList())) max = Math.max(max, num(r.get("ID")));
        return max + 1;
    }

    // ------------------------------------------------------------------------------------------
    // Small helpers

    private static Object[] answer(int code, String message, Object data) {
        return new Object[]{(long) code, message, data};
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && !Double.isInfinite((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
        try {
            return (long) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Directions: GET /maps/api/directions/xml?origin=LAT,LNG&destination=LAT,LNG (the Directions XML
    // format). No road data here: the route runs straight from origin to destination in two steps,
    // each with its start, end and an encoded polyline through its middle.

    private void directions(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>");
        double[] from, to;
        try {
            from = latLng(q.get("origin"));
            to = latLng(q.get("destination"));
        } catch (RuntimeException e) {
            send(ex, 200, "application/xml; charset=utf-8", (xml + "<status>INVALID_REQUEST</status></DirectionsResponse>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        xml.append("<status>OK</status><route><leg>");
        double[][] p = new double[5][];
        for (int i = 0; i < 5; i++)
            p[i] = new double[]{from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4};
        for (int s = 0; s < 4; s += 2) {
            xml.append("<step><start_location>").append(location(p[s])).append("</start_location>")
               .append("<polyline><points>").append(encodePolyline(p[s], p[s + 1], p[s + 2])).append("</points></polyline>")
               .append("<end_location>").append(location(p[s + 2])).append("</end_location></step>");
        }
        xml.append("</leg></route></DirectionsResponse>");
        send(ex, 200, "application/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static double[] latLng(String s) {
        String[] parts = s.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static String location(double[] p) {
        return "<lat>" + p[0] + "</lat><lng>" + p[1] + "</lng>";
    }

    /** The encoded polyline format: per point the deltas of lat and lng in 1e-5 degrees, zig-zag signed, in 5-bit chunks + 63. */
    private static String encodePolyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    // ------------------------------------------------------------------------------------------
    // Minimal JSON (objects -> LinkedHashMap, arrays -> ArrayList, integers -> Long, other numbers -> Double)

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw new IllegalArgumentException("JSON: trailing text at " + p.i);
            return v;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("JSON: unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
            if (n.matches("-?\\d+")) {
                try { return Long.parseLong(n); } catch (NumberFormatException ignored) { }
            }
            return Double.parseDouble(n);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + i);
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v == null) sb.append("null");
            else if (v instanceof String) quote((String) v, sb);
            else if (v instanceof Number || v instanceof Boolean) {
                if (v instanceof Double && (((Double) v).isNaN() || ((Double) v).isInfinite())) sb.append("null");
                else sb.append(v);
            } else if (v instanceof Map) {
                sb.append('{');
                Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
                boolean first = true;
                while (it.hasNext()) {
                    Map.Entry<?, ?> e = it.next();
                    if (String.valueOf(e.getKey()).startsWith("_")) continue;   // server-only columns stay here
                    if (!first) sb.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                List<?> l = (List<?>) v;
                for (int k = 0; k < l.size(); k++) {
                    if (k > 0) sb.append(',');
                    write(l.get(k), sb);
                }
                sb.append(']');
            } else quote(String.valueOf(v), sb);
        }

        private static void quote(String s, StringBuilder sb) {
            sb.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
