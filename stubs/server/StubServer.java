/*
 * Stand-in for the publisher's servers, so that the app can run on this machine (Robolectric host).
 * stubs/hosts points every host name the code calls at 127.0.0.1, where this server answers:
 *  - files under www/<host>/<path>: the product JSON, the catalog, title manifests, the licence page,
 *    catalog logos, the registration page;
 *  - <folder>.zip next to a package folder (a title edition, its .sample, or BUZZ_Splash_SML): built
 *    at request time with that folder as its one top-level folder; the <folder>.manifest file beside
 *    it is the edition stamp, a bare number (raise it to publish a new edition);
 *  - login, forgot password and account status against accounts.tsv (plus accounts registered here);
 *  - backups (kept per customer and in-app product) and Buzz invites (per e-mail address), under
 *    the state folder;
 *  - the licence server (validateproduct) and the receipt server, which always refuse.
 *
 * Run from the project root (ports 443, 2899 and 80 need root):
 *     java stubs/server/StubServer.java [serverFolder [stateFolder]]
 * serverFolder defaults to stubs/server, stateFolder (what the server is sent) to target/stub-state.
 *
 * Its certificate was made once with keytool; the same certificate is
 * src/main/res/raw/skyscape_web_certificate.crt and the one entry of truststore.p12 (the host JVM's
 * -Djavax.net.ssl.trustStore). In stubs/server (the SAN lists every name in stubs/hosts but localhost):
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -startdate "2020/01/01 00:00:00"
 *     -validity 10000 -dname "CN=Constellation stub server" -ext "SAN=dns:download.vendor.example,
 *     dns:api.vendor.example,dns:cdn.vendor.example,dns:catalogapi.vendor.example,dns:static.vendor.example,
 *     dns:tzapi.vendor.example,dns:account.vendor.example,dns:groupapi.vendor.example,dns:faq.vendor.example,
 *     dns:medbeats.vendor.example,dns:nursebeats.vendor.example,dns:www.vendor.example,
 *     dns:groupapi.company.example,dns:api.company.example,dns:myaccount.company.example,dns:backup.example,
 *     dns:receipts.example,dns:invite-service.example,dns:chat.example,dns:api.example,dns:assistant.example,
 *     dns:support.example,dns:cdn.example,dns:s3.amazonaws.com" (one line, no spaces)
 *     -ext "BC=ca:true" -ext "KU=digitalSignature,keyEncipherment,keyCertSign" -ext "EKU=serverAuth"
 *     -storetype PKCS12 -keystore stub.p12 -storepass changeit -keypass changeit
 *   keytool -exportcert -rfc -alias stub -keystore stub.p12 -storepass changeit
 *     -file ../../src/main/res/raw/skyscape_web_certificate.crt
 *   keytool -importcert -noprompt -alias stub -file ../../src/main/res/raw/skyscape_web_certificate.crt
 *     -storetype PKCS12 -keystore truststore.p12 -storepass changeit
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    static final String JSON = "application/json; charset=utf-8";

    // Paths served from another host's files: the licence service's host, and the Buzz manifest
    // that the update check reads from cdn.vendor.example while the download comes from s3.
    static final Map<String, String> ALIASES = Map.of(
            "cdn.example/", "cdn.vendor.example/",
            "cdn.vendor.example/Buzz/", "s3.amazonaws.com/cdn.vendor.example/Buzz/");

    static Path folder, www, state;

    record Reply(int code, String type, byte[] body) {}

    record Account(String id, String email, String password, String firstName, String lastName,
                   String profession, String specialty, String status) {}

    public static void main(String[] args) throws Exception {
        folder = Path.of(args.length > 0 ? args[0] : "stubs/server");
        www = folder.resolve("www").toAbsolutePath().normalize();
        state = Path.of(args.length > 1 ? args[1] : "target/stub-state");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(folder.resolve("stub.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // 80: the plain-http edition stamps; 2899: the Buzz invite service; 443 last, since the
        // launcher waits for it.
        for (int port : new int[] {80, 2899, 443}) {
            InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
            HttpServer server = port == 80 ? HttpServer.create(address, 0) : HttpsServer.create(address, 0);
            if (server instanceof HttpsServer https) https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("Stub server on 127.0.0.1:443, :2899 (https) and :80 (http), serving " + www);
    }

    static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            reply = route(exchange.getRequestMethod(), host + exchange.getRequestURI().getPath(),
                    form(exchange.getRequestURI().getRawQuery()), body);
        } catch (Exception e) {
            reply = json(500, object("message", "Stub server error: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        // A length above zero is sent as Content-Length.
        exchange.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    static Reply route(String method, String where, Map<String, String> query, String body) throws IOException {
        return switch (method + " " + where) {
            case "POST groupapi.company.example/api/login" -> login(parse(body));
            case "POST api.company.example/api/resetpasswordlink" -> resetPassword(parse(body));
            case "GET api.vendor.example/api/customer" -> accountStatus(query.get("customerId"));
            case "POST api.vendor.example/api/v2/validateproduct" -> refuseProduct(parse(body));
            case "POST receipts.example/api/receipt" -> json(403, object("message", "This purchase could not be verified."));
            case "POST backup.example/api/studentreports" -> backup(body);
            case "GET backup.example/api/studentreport" -> restore(query, true);
            case "GET backup.example/api/studentreport/available" -> restore(query, false);
            case "POST invite-service.example/v1.0/invite" -> invite(parse(body));
            case "GET myaccount.company.example/registration" -> file("myaccount.company.example/registration.html");
            case "POST myaccount.company.example/registration" -> register(form(body));
            default -> method.equals("GET") ? file(where) : json(404, object("message", "Not found: " + where));
        };
    }

    // Login: the reply the app reads as LoginResponseBody; a refusal is "status" other than
    // "success" with the message the app shows.
    static Reply login(Map<String, Object> request) throws IOException {
        Account account = byEmail(field(request, "email"));
        if (account == null || !account.password().equals(field(request, "password"))) {
            return json(200, object("status", "failure", "message", "The e-mail address or password is incorrect."));
        }
        if (!account.status().equals("Active")) {
            return json(200, object("status", "failure", "message", "This account is no longer active."));
        }
        return json(200, object("status", "success", "message", "Signed in.", "CustomerId", account.id(),
                "FirstName", account.firstName(), "LastName", account.lastName(),
                "Specialty", account.specialty(), "Profession", account.profession()));
    }

    static Reply resetPassword(Map<String, Object> request) throws IOException {
        String email = field(request, "email");
        return byEmail(email) == null
                ? json(200, object("status", "failure", "message", "No account uses " + email + "."))
                : json(200, object("status", "success", "message", "A link to reset your password was sent to " + email + "."));
    }

    // The app reads the status only from an error reply, so an active account gets 200.
    static Reply accountStatus(String customerId) throws IOException {
        Account account = byId(customerId);
        if (account != null && account.status().equals("Active")) {
            return json(200, object("data", object("accountStatus", "Active"), "message", "The account is active."));
        }
        return json(404, object("data", object("accountStatus", account == null ? "NotFound" : account.status()),
                "message", "No active account has this customer id."));
    }

    // The licence server: every serial-number or voucher request is refused (3: invalid voucher
    // code, 4: no product assigned).
    static Reply refuseProduct(Map<String, Object> request) {
        return json(200, "2".equals(field(request, "RequestType"))
                ? object("ErrorCode", 3, "Message", "The voucher code " + field(request, "Voucher") + " is not valid.")
                : object("ErrorCode", 4, "Message", "No serial number is registered to this account for "
                        + field(request, "AppProductKey") + "."));
    }

    static Reply backup(String body) throws IOException {
        Map<String, Object> report = parse(body);
        Path file = backupFile(field(report, "customerId"), field(report, "inAppProductId"));
        if (file == null) {
            return json(400, object("status", "failure", "message", "A backup needs a known customerId and an inAppProductId."));
        }
        Files.createDirectories(file.getParent());
        Files.writeString(file, body);
        return json(200, object("status", "success", "message", "Backup saved."));
    }

    static Reply restore(Map<String, String> query, boolean withData) throws IOException {
        Path file = backupFile(query.get("customerId"), query.get("inAppProductId"));
        if (file == null || !Files.exists(file)) {
            return json(404, object("status", "failure", "message", "No backup was found."));
        }
        if (!withData) {
            return json(200, object("status", "success", "message", "A backup is available."));
        }
        return new Reply(200, JSON, ("{\"status\":\"success\",\"data\":" + Files.readString(file) + "}").getBytes(UTF_8));
    }

    // Kept per customer and in-app product id: the upload and the restore both send those two
    // (the upload's productKey is the title's key, the restore's is the app's).
    static Path backupFile(String customerId, String inAppProductId) throws IOException {
        if (byId(customerId) == null || inAppProductId == null || !inAppProductId.matches("[\\w.-]+")) return null;
        return state.resolve("backups").resolve(customerId).resolve(inAppProductId + ".json");
    }

    // The first invite for an e-mail address creates the Buzz account; later ones find it.
    static synchronized Reply invite(Map<String, Object> request) throws IOException {
        String email = field(request, "email");
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            return json(200, object("result", "failure", "message", "An invitation needs an e-mail address."));
        }
        Path file = state.resolve("invites").resolve(email.toLowerCase() + ".json");
        boolean existing = Files.exists(file);
        request.remove("password");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json(request));
        return json(200, object("result", "success", "code", existing ? "existing" : "created",
                "message", existing ? "You already have a Buzz account." : "An invitation was sent to " + email + "."));
    }

    // The registration page's form. A new account hands its details back to the app through the
    // telbeza link the app reads.
    static synchronized Reply register(Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "").trim(), password = form.getOrDefault("password", "");
        String firstName = form.getOrDefault("firstName", "").trim(), lastName = form.getOrDefault("lastName", "").trim();
        String profession = form.getOrDefault("profession", "").trim(), specialty = form.getOrDefault("specialty", "").trim();
        String problem = !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+") ? "Enter a valid e-mail address."
                : password.length() < 6 ? "The password needs at least 6 characters."
                : byEmail(email) != null ? "An account already uses " + email + "."
                : Stream.of(password, firstName, lastName, profession, specialty).anyMatch(v -> v.matches("(?s).*[\\t\\n\\r#&].*"))
                ? "Names and password may not contain tabs, line breaks, '#' or '&'." : null;
        if (problem != null) {
            String page = Files.readString(www.resolve("myaccount.company.example/registration.html"));
            return new Reply(400, "text/html; charset=utf-8", page.replace("<form", "<p>" + html(problem) + "</p>\n<form").getBytes(UTF_8));
        }
        String id = String.valueOf(accounts().stream().mapToLong(a -> Long.parseLong(a.id())).max().orElse(100100) + 1);
        Files.createDirectories(state);
        Files.writeString(state.resolve("accounts.tsv"), String.join("\t", id, email, password, firstName, lastName,
                profession, specialty, "Active") + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        String link = "telbeza://account-created#c=" + id + "&u=" + email + "&p=" + password + "&pr=" + profession
                + "&sp=" + specialty + "&fn=" + firstName + "&ln=" + lastName;
        String page = "<html><head><meta charset=\"utf-8\"><title>Account Created</title></head><body>\n"
                + "<h1>Account Created</h1>\n<p>Your account is ready.</p>\n"
                + "<p><a id=\"done\" href=\"" + html(link) + "\">Continue</a></p>\n"
                + "<script>if (window.nativeBridge) nativeBridge.accountCreated(" + json(email) + ");\n"
                + "location.href = document.getElementById('done').href;</script>\n</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    static Reply file(String where) throws IOException {
        for (Map.Entry<String, String> alias : ALIASES.entrySet()) {
            if (where.startsWith(alias.getKey())) where = alias.getValue() + where.substring(alias.getKey().length());
        }
        Path file = www.resolve(where).normalize();
        if (!file.startsWith(www) || file.equals(www)) return json(404, object("message", "Not found: " + where));
        String name = file.getFileName().toString();
        if (Files.isRegularFile(file)) return new Reply(200, type(name), Files.readAllBytes(file));
        Path pack = file.resolveSibling(name.replaceFirst("\\.zip$", ""));
        if (!pack.equals(file) && Files.isDirectory(pack)) return new Reply(200, "application/zip", zip(pack));
        return json(404, object("message", "Not found: " + where));
    }

    // One top-level folder named as the package. The package also carries its edition stamp as
    // <folder>/<folder>.manifest, which is where the Buzz update check reads it.
    static byte[] zip(Path pack) throws IOException {
        String root = pack.getFileName().toString();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(pack)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(root + "/" + pack.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry(root + "/" + root + ".manifest"));
            zip.write(Files.readAllBytes(pack.resolveSibling(root + ".manifest")));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static String type(String name) {
        return name.endsWith(".html") || name.endsWith(".htm") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : "application/json; charset=utf-8";
    }

    static List<Account> accounts() throws IOException {
        List<Account> accounts = new ArrayList<>();
        for (Path file : List.of(folder.resolve("accounts.tsv"), state.resolve("accounts.tsv"))) {
            if (!Files.exists(file)) continue;
            for (String line : Files.readAllLines(file)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                accounts.add(new Account(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
            }
        }
        return accounts;
    }

    static Account byEmail(String email) throws IOException {
        return accounts().stream().filter(a -> a.email().equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    static Account byId(String id) throws IOException {
        return accounts().stream().filter(a -> a.id().equals(id)).findFirst().orElse(null);
    }

    // A request field by name, whatever its case; "" when absent.
    static String field(Map<String, Object> request, String name) {
        for (Map.Entry<String, Object> entry : request.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name) && entry.getValue() != null) {
                return entry.getValue() instanceof BigDecimal number ? number.toPlainString() : entry.getValue().toString();
            }
        }
        return "";
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return values;
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Reply json(int code, Object value) {
        return new Reply(code, JSON, json(value).getBytes(UTF_8));
    }

    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringJoiner members = new StringJoiner(",", "{", "}");
            map.forEach((k, v) -> members.add(json(k) + ":" + json(v)));
            return members.toString();
        }
        if (value instanceof List<?> list) {
            StringJoiner items = new StringJoiner(",", "[", "]");
            list.forEach(v -> items.add(json(v)));
            return items.toString();
        }
        if (value == null || value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        StringBuilder text = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            text.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return text.append('"').toString();
    }

    // Request bodies: objects become maps, arrays lists, numbers BigDecimal.
    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(String text) {
        Object value = new JsonReader(text).value();
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    static final class JsonReader {
        final String text;
        int at;

        JsonReader(String text) {
            this.text = text;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                if (peek() == '}') return skip(map);
                do {
                    String key = (String) value();
                    next();
                    map.put(key, value());
                } while (next() == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                if (peek() == ']') return skip(list);
                do list.add(value()); while (next() == ',');
                return list;
            }
            if (c == '"') {
                StringBuilder string = new StringBuilder();
                for (char d; (d = text.charAt(at++)) != '"'; ) {
                    if (d == '\\') {
                        d = text.charAt(at++);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                            at += 4;
                        } else {
                            d = switch (d) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> d; };
                        }
                    }
                    string.append(d);
                }
                return string.toString();
            }
            int start = at - 1;
            while (at < text.length() && ",]} \t\r\n".indexOf(text.charAt(at)) < 0) at++;
            String word = text.substring(start, at);
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : new BigDecimal(word);
        }

        Object skip(Object empty) {
            at++;
            return empty;
        }

        char next() {
            char c = peek();
            at++;
            return c;
        }

        char peek() {
            while (Character.isWhitespace(text.charAt(at))) at++;
            return text.charAt(at);
        }
    }
}
