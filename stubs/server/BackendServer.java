/*
 * Stand-in for the app's own backends, which can't be had: one small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 and a free port. It serves the account/content API
 * (api token, GraphQL config and account operations, REST pages, search, lookups, live TV and
 * guide, book DRM keys, recommendations, logs, heartbeat, outage), the content-delivery web
 * service and its metadata, media (files with HTTP Range, an HLS playlist, password-protected
 * book zips) and the analytics collector, and on the same address the identity SDK's sign-in
 * service (IdentityService: / and /client/...). Every answer is computed from the request, the small
 * catalogue it ships (stubs/server/data) and the state it keeps. Plain by rule: sign-in accepts
 * any credentials, billing answers unpaid, the DRM licence server always refuses, and a new
 * account has no active subscription (only tests may set one, see setSubscriptionActive).
 *
 * Manual run (from the project root):
 *   mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -cp "target/classes:$(cat target/cp.txt)" server.BackendServer [port]
 * The app finds it through the system property horizon.backend (e.g. http://127.0.0.1:PORT),
 * read by framework.BackendSelectorConstants, and the identity SDK through did.service.url (the
 * same address), read by com.evtetec.id.android.DIDSessionConfig.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {

    /** The system property the app reads its backend address from. */
    public static final String BACKEND_PROPERTY = "horizon.backend";
    /** The system property the identity SDK reads its service address from. */
    public static final String IDENTITY_PROPERTY = "did.service.url";
    /** Where the stand-in's data lives; defaults to stubs/server/data under the working directory. */
    public static final String DATA_PROPERTY = "horizon.server.data";
    /** The tenant and account the api-token request must name (BackendSelectorConstants sends them). */
    static final String TENANT_ID = "horizon-tenant";
    static final String ACCOUNT_ID = "horizon-account";
    /** The app appends this to the DRM key before using it as the book zip's password. */
    static final String BOOK_KEY_SUFFIX = "DRM_KEY_SUFFIX_PLACEHOLDER";
    static final long API_TOKEN_TTL_SECONDS = 3600;
    private static final long TOKEN_CLOCK_SKEW_MILLIS = 10 * 60 * 1000L;

    /** One request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery;
        byte[] body;
        HttpExchange exchange;
        String base;
        String pathCountry;

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    final String base;
    private final Path dataDir;
    final Catalogue catalogue;
    final AccountApi accounts;
    final ContentDelivery contentDelivery;
    private final IdentityService identity = new IdentityService();
    private final PrivateKey apiKey;
    private final byte[] secret = new byte[32];
    private final Map<String, Long> apiTokens = new HashMap<>();
    private final Map<String, Integer> views = new HashMap<>();
    private final List<JsonElement> collected = new ArrayList<>();
    private final List<JsonElement> heartbeats = new ArrayList<>();
    private final List<JsonElement> errorLogs = new ArrayList<>();
    private final List<String> activeCredentials = new ArrayList<>();
    private final Map<String, byte[]> bookZips = new HashMap<>();
    private String outageMessage;
    private String minAppVersion;

    private BackendServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.catalogue = new Catalogue(dataDir);
        this.accounts = new AccountApi(this, catalogue);
        this.contentDelivery = new ContentDelivery(this, catalogue);
        this.minAppVersion = catalogue.str("min_app_version");
        new SecureRandom().nextBytes(secret);
        // A book's size is that of the zip served for its first language, the one the app downloads unless another is chosen.
        for (JsonObject it : catalogue.allItems()) {
            if ("book".equals(Catalogue.type(it))) {
                it.addProperty("file_size", bookZip(it, it.getAsJsonArray("localizations").get(0).getAsJsonObject()).length);
            }
        }
        try {
            byte[] der = Base64.getDecoder().decode(Files.readString(dataDir.resolve("api_privatekey")).trim());
            this.apiKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception e) {
            throw new IOException("Can't read the api-token key", e);
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free port with the shipped data. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, findDataDir());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** e.g. http://127.0.0.1:PORT: the value for the horizon.backend property. */
    public String getBaseUrl() {
        return base;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening; start the app with -D" + BACKEND_PROPERTY + "=" + server.getBaseUrl()
                + " -D" + IDENTITY_PROPERTY + "=" + server.getBaseUrl());
        Thread.currentThread().join();
    }

    private static Path findDataDir() throws IOException {
        String prop = System.getProperty(DATA_PROPERTY);
        List<Path> candidates = new ArrayList<>();
        if (prop != null) {
            candidates.add(Paths.get(prop));
        }
        candidates.add(Paths.get("stubs", "server", "data"));
        try {
            Path classes = Paths.get(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            candidates.add(classes.getParent().getParent().resolve("stubs/server/data"));
        } catch (URISyntaxException | RuntimeException ignored) {
            // only the other candidates
        }
        for (Path p : candidates) {
            if (Files.isRegularFile(p.resolve("catalogue.json"))) {
                return p;
            }
        }
        throw new IOException("No stand-in data found (set -D" + DATA_PROPERTY + ")");
    }

    // ---- what tests may set or read ----

    /**
     * Makes a subscription active. Billing is not rebuilt, so nothing in the app or the server
     * does this: only test code calls it. Takes a guest id, or an identity credential (swid,
     * Facebook user id or Google subject) whose guest then signs in with an active subscription.
     */
    public synchronized void setSubscriptionActive(String guestIdOrCredential) {
        AccountApi.Guest g = accounts.guests.get(guestIdOrCredential);
        if (g == null) {
            for (Map.Entry<String, String> e : accounts.credentials.entrySet()) {
                if (e.getKey().endsWith(":" + guestIdOrCredential)) {
                    g = accounts.guests.get(e.getValue());
                }
            }
        }
        if (g == null) {
            activeCredentials.add(guestIdOrCredential);
            return;
        }
        activate(g);
    }

    /** A guest first seen under a credential that setSubscriptionActive named before it existed starts active. */
    void activateIfNamed(String credentialKey, AccountApi.Guest g) {
        if (activeCredentials.remove(credentialKey.substring(credentialKey.indexOf(':') + 1))) {
            activate(g);
        }
    }

    private void activate(AccountApi.Guest g) {
        g.subscriptionStatus = "active";
        g.viewingPlanId = "11";
        g.subscriptionStart = java.time.Instant.now().toString();
    }

    /** The identity service it serves, for tests that sign in as its page would (IdentityService.login). */
    public IdentityService getIdentityService() {
        return identity;
    }

    /** Guests in the order they were created, for tests that signed in through the app. */
    public synchronized List<String> getGuestIds() {
        return new ArrayList<>(accounts.guests.keySet());
    }

    /** The device tokens a guest has registered for push notifications. */
    public synchronized Set<String> getPushTokens(String guestId) {
        return new HashSet<>(accounts.guests.get(guestId).pushTokens);
    }

    /** A non-null message puts the service into an outage; null ends it. */
    public synchronized void setOutage(String message) {
        outageMessage = message;
    }

    /** App versions below this one are refused with BAD_APP_VERSION. */
    public synchronized void setMinimumAppVersion(String version) {
        minAppVersion = version;
    }

    /** The terms of use move on to this version; a guest who accepted an earlier one is shown the change (a global message). */
    public synchronized void setTermsVersion(String versionTag) {
        catalogue.root.getAsJsonObject("tos").addProperty("versionTag", versionTag);
    }

    /** Ends every api token, as their ttl would. */
    public synchronized void expireApiTokens() {
        apiTokens.clear();
    }

    /** Ends every guest session token (the app then has to sign in again). */
    public synchronized void expireGuestSessions() {
        for (AccountApi.Guest g : accounts.guests.values()) {
            g.sessionTokens.clear();
        }
    }

    /** Ends every content-delivery session, as their expiry would. */
    public synchronized void expireContentSessions() {
        contentDelivery.expireSessions();
    }

    /** The analytics collector's events (each batch's "events"), in the order they arrived. */
    public synchronized List<JsonElement> getCollectedEvents() {
        return new ArrayList<>(collected);
    }

    public synchronized List<JsonElement> getHeartbeats() {
        return new ArrayList<>(heartbeats);
    }

    public synchronized List<JsonElement> getErrorLogs() {
        return new ArrayList<>(errorLogs);
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Req req = new Req();
            req.exchange = ex;
            req.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            req.path = uri.getRawPath();
            req.rawQuery = uri.getRawQuery();
            if (req.rawQuery != null) {
                for (String pair : req.rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    req.query.put(k, v);
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                req.body = in.readAllBytes();
            }
            req.base = base;
            try {
                route(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendJson(ex, 500, error("SERVER_ERROR", String.valueOf(e)));
            }
        }
    }

    private void route(Req req) throws IOException {
        String p = req.path;
        HttpExchange ex = req.exchange;
        if (p.startsWith("/media/") || p.startsWith("/images/")) {
            media(req);
            return;
        }
        if (p.startsWith("/current/") || p.startsWith("/drm/")) {
            // The DRM licence server is not rebuilt: it always refuses.
            sendJson(ex, 403, error("LICENSE_DENIED", "No licence can be issued"));
            return;
        }
        if (p.startsWith("/collector") || p.startsWith("/datatech/")) {
            collect(req);
            return;
        }
        if (p.startsWith("/web/")) {
            web(req);
            return;
        }
        if (p.equals("/") || p.startsWith("/client/")) {
            identity.handle(ex, req.body);
            return;
        }
        synchronized (this) {
            if (outageMessage != null && !p.equals("/outage")) {
                // During an outage the services are down; only the outage status answers.
                sendJson(ex, 503, error("SERVICE_UNAVAILABLE", outageMessage));
            } else if (p.equals("/api/token")) {
                apiToken(req);
            } else if (p.equals("/outage")) {
                JsonObject o = new JsonObject();
                o.addProperty("outage", outageMessage != null);
                o.addProperty("message", outageMessage == null ? "" : outageMessage);
                sendJson(ex, 200, o);
            } else if (p.equals("/heartbeat")) {
                JsonElement body = parse(req);
                if (body == null) {
                    sendJson(ex, 400, error("BAD_REQUEST", "JSON expected"));
                    return;
                }
                int n = 0;
                for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : single(body)) {
                    heartbeats.add(e);
                    n++;
                }
                JsonObject o = new JsonObject();
                o.addProperty("received", n);
                sendJson(ex, 200, o);
            } else if (p.startsWith("/config/graphql")) {
                String rest = p.substring("/config/graphql".length());
                req.pathCountry = rest.length() > 1 ? rest.substring(1).toUpperCase(Locale.ROOT) : null;
                graphQl(req, "config");
            } else if (p.equals("/config/old")) {
                oldConfig(req);
            } else if (p.equals("/account") || p.startsWith("/account/")) {
                graphQl(req, p.substring("/account".length()));
            } else if (p.startsWith("/content")) {
                String path = p.substring("/content".length());
                content(req, path.isEmpty() ? "/" : path);
            } else if (p.startsWith("/v5.5/SubscriberServiceJson.svc/")) {
                JsonElement body = parse(req);
                String op = p.substring(p.lastIndexOf('/') + 1);
                sendJson(ex, 200, contentDelivery.call(op, body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject()));
            } else if (p.startsWith("/metadata/")) {
                JsonObject o = contentDelivery.metadata(p.substring("/metadata".length()));
                if (o == null) {
                    sendJson(ex, 404, error("NOT_FOUND", p));
                } else {
                    sendJson(ex, 200, o);
                }
            } else {
                sendJson(ex, 404, error("NOT_FOUND", p));
            }
        }
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("errorCode", code);
        o.addProperty("error_id", UUID.randomUUID().toString());
        o.addProperty("message", message);
        return o;
    }

    private static JsonElement parse(Req req) {
        try {
            String text = req.bodyText().trim();
            return text.isEmpty() ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Catalogue strings name this server as "{base}"; answers carry its real address. */
    String resolve(String s) {
        return s == null ? null : s.replace("{base}", base);
    }

    JsonObject withBase(JsonObject o) {
        return JsonParser.parseString(resolve(o.toString())).getAsJsonObject();
    }

    private JsonArray withBase(JsonArray a) {
        return JsonParser.parseString(resolve(a.toString())).getAsJsonArray();
    }

    void recordView(String contentId) {
        views.merge(contentId, 1, Integer::sum);
    }

    // ---- api token ----

    /**
     * The account id arrives as "<millis>:<Base64 RSA(reverse("<account>:<millis>"))>"; it must
     * decrypt with the key matching the app's api_publickey, name this tenant's account and
     * carry a recent time that matches the clear prefix.
     */
    private void apiToken(Req req) throws IOException {
        JsonElement body = parse(req);
        JsonObject vars = body != null && body.isJsonObject() ? AccountApi.obj(body.getAsJsonObject().get("variables")) : null;
        String tenant = AccountApi.s(vars, "tenantId");
        String account = AccountApi.s(vars, "account");
        if (!TENANT_ID.equals(tenant) || account == null || account.indexOf(':') < 0) {
            sendJson(req.exchange, 401, error("INVALID_TENANT", "Unknown tenant or no account"));
            return;
        }
        String clearMillis = account.substring(0, account.indexOf(':'));
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, apiKey);
            byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(account.substring(account.indexOf(':') + 1)));
            plain = new StringBuilder(new String(bytes, StandardCharsets.UTF_8)).reverse().toString();
        } catch (Exception e) {
            sendJson(req.exchange, 401, error("INVALID_ACCOUNT", "The account id does not decrypt"));
            return;
        }
        long millis;
        try {
            millis = Long.parseLong(clearMillis);
        } catch (NumberFormatException e) {
            millis = -1;
        }
        if (!plain.equals(ACCOUNT_ID + ":" + clearMillis) || Math.abs(System.currentTimeMillis() - millis) > TOKEN_CLOCK_SKEW_MILLIS) {
            sendJson(req.exchange, 401, error("INVALID_ACCOUNT", "Unknown account or stale request"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
        apiTokens.put(token, System.currentTimeMillis() + API_TOKEN_TTL_SECONDS * 1000);
        JsonObject o = new JsonObject();
        o.addProperty("apiToken", token);
        o.addProperty("apiTtl", API_TOKEN_TTL_SECONDS);
        sendJson(req.exchange, 200, o);
    }

    /** Seconds the request's bearer token has left; 0 when it has none or it expired. */
    private long tokenSecondsLeft(Req req) {
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return 0;
        }
        Long expiry = apiTokens.get(auth.substring("Bearer ".length()).trim());
        long left = expiry == null ? 0 : (expiry - System.currentTimeMillis()) / 1000;
        return Math.max(left, 0);
    }

    // ---- GraphQL ----

    private static final java.util.Set<String> FLAT_MUTATIONS = java.util.Set.of("deleteAllDevices",
            "registerDeviceNotifications", "unregisterDeviceNotifications", "grantCoupon", "logEvents");

    private void graphQl(Req req, String endpoint) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray errors = new JsonArray();
        long ttl = tokenSecondsLeft(req);
        JsonElement body = parse(req);
        if (ttl <= 0) {
            errors.add(gqlError(new GraphQl.Error("SECURITY_UNAUTHORIZED_API_ACCESS", 1003, "Missing or expired api token")));
        } else if (body == null || !body.isJsonObject() || AccountApi.s(body.getAsJsonObject(), "query") == null) {
            errors.add(gqlError(new GraphQl.Error("GUEST_BAD_REQUEST", 3004, "Body {query, variables} expected")));
        } else {
            String tag = req.rawQuery == null ? "" : req.rawQuery;
            JsonObject vars = AccountApi.obj(body.getAsJsonObject().get("variables"));
            JsonObject data = new JsonObject();
            try {
                for (GraphQl.Field f : GraphQl.parse(body.getAsJsonObject().get("query").getAsString(), vars)) {
                    JsonElement result = GraphQl.project(accounts.resolve(endpoint, tag, f, req), f.selection);
                    if (FLAT_MUTATIONS.contains(f.name) && result.isJsonObject()) {
                        // these mutations answer in the shape the app's models read: the result's fields under data
                        data = result.getAsJsonObject();
                    } else {
                        data.add(f.alias, result);
                    }
                }
                answer.add("data", data);
            } catch (GraphQl.Error e) {
                errors.add(gqlError(e));
                answer.add("data", JsonNull.INSTANCE);
            } catch (RuntimeException e) {
                // arguments of the wrong shape
                errors.add(gqlError(new GraphQl.Error("GUEST_BAD_REQUEST", 3004, String.valueOf(e))));
                answer.add("data", JsonNull.INSTANCE);
            }
        }
        if (errors.size() > 0) {
            answer.add("errors", errors);
        }
        answer.addProperty("apiTtl", ttl);
        answer.addProperty("sessionTtl", AccountApi.SESSION_TTL_SECONDS);
        sendJson(req.exchange, 200, answer);
    }

    private static JsonObject gqlError(GraphQl.Error e) {
        JsonObject o = new JsonObject();
        o.addProperty("message", e.getMessage());
        o.addProperty("code", e.number);
        o.addProperty("errorCode", e.code);
        o.addProperty("errorCodeNumber", e.code);
        JsonObject ext = new JsonObject();
        ext.addProperty("code", e.code);
        ext.addProperty("number", e.number);
        o.add("extensions", ext);
        return o;
    }

    // ---- old config ----

    private boolean versionRefused(Req req) throws IOException {
        String v = req.header("App-Version");
        if (v != null && compareVersions(v, minAppVersion) < 0) {
            sendJson(req.exchange, 403, error("BAD_APP_VERSION", "App version " + v + " is below " + minAppVersion));
            return true;
        }
        return false;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private void oldConfig(Req req) throws IOException {
        if (versionRefused(req)) return;
        String types = req.query.getOrDefault("types", "");
        JsonObject o = new JsonObject();
        for (String t : types.split(",")) {
            switch (t) {
                case "images": {
                    JsonObject images = new JsonObject();
                    for (JsonElement e : catalogue.root.getAsJsonArray("images")) {
                        images.addProperty(e.getAsString(), base + "/images/" + e.getAsString() + ".png");
                    }
                    o.add("images", images);
                    break;
                }
                case "menu": {
                    JsonArray items = new JsonArray();
                    for (JsonElement e : catalogue.root.getAsJsonArray("menu")) {
                        JsonObject m = e.getAsJsonObject().deepCopy();
                        JsonObject icons = new JsonObject();
                        for (String state : new String[] {"off", "on"}) {
                            JsonObject icon = new JsonObject();
                            icon.addProperty("key", m.get("icon").getAsString());
                            icons.add(state, icon);
                        }
                        m.remove("icon");
                        m.add("icons", icons);
                        items.add(m);
                    }
                    JsonObject menu = new JsonObject();
                    menu.add("items", items);
                    o.add("menu", menu);
                    break;
                }
                case "localized_messages":
                    o.add("localized_messages", withBase(catalogue.root.getAsJsonObject("localized_messages")));
                    break;
                case "particle_effects":
                    o.add("particle_effects", withBase(catalogue.root.getAsJsonObject("particle_effects")));
                    break;
                default:
                    if (!t.isEmpty()) {
                        sendJson(req.exchange, 400, error("UNKNOWN_CONFIG_TYPE", t));
                        return;
                    }
            }
        }
        sendJson(req.exchange, 200, o);
    }

    // ---- REST content API ----

    private void content(Req req, String path) throws IOException {
        HttpExchange ex = req.exchange;
        if (versionRefused(req)) return;
        String rating = req.header("Rating-Level");
        AccountApi.Guest guest = accounts.guestByDevice(req.header("Device-ID"));
        if (path.equals("/page/search")) {
            JsonArray items = new JsonArray();
            for (JsonObject it : catalogue.search(req.query.getOrDefault("q", ""))) {
                if (catalogue.allowed(it, rating)) items.add(withBase(catalogue.expand(it)));
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            sendJson(ex, 200, o);
        } else if (path.equals("/page/popular")) {
            JsonObject o = new JsonObject();
            o.add("items", popular(List.of(), rating, 10));
            sendJson(ex, 200, o);
        } else if (path.equals("/lookup/content")) {
            JsonArray out = new JsonArray();
            for (String id : req.query.getOrDefault("id", "").split(",")) {
                JsonObject it = catalogue.item(id);
                if (it != null) out.add(withBase(catalogue.expand(it)));
            }
            sendJson(ex, 200, out);
        } else if (path.startsWith("/page/end-card-list/")) {
            endCards(req, path.substring("/page/end-card-list/".length()), rating);
        } else if (path.equals("/livetv")) {
            sendJson(ex, 200, withBase(catalogue.channelList()));
        } else if (path.startsWith("/livetv/epg/")) {
            epg(req, path.substring("/livetv/epg/".length()));
        } else if (path.startsWith("/page/drm/")) {
            bookKey(req, guest, path.substring("/page/drm/".length()));
        } else if (path.equals("/recommender") && "POST".equals(req.method)) {
            recommend(req, rating);
        } else if (path.equals("/account/details")) {
            if (guest == null) {
                sendJson(ex, 401, error("UNKNOWN_DEVICE", "Device not registered"));
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("email", guest.email);
            o.addProperty("first_name", guest.firstName);
            o.addProperty("last_name", guest.lastName);
            o.addProperty("subscription_status", guest.subscriptionStatus);
            o.addProperty("has_redeemed_game", !guest.redemptionCodes.isEmpty());
            o.addProperty("hasRedeemedGame", !guest.redemptionCodes.isEmpty());
            sendJson(ex, 200, o);
        } else if (path.equals("/error/log") && "POST".equals(req.method)) {
            JsonElement body = parse(req);
            if (body == null) {
                sendJson(ex, 400, error("BAD_REQUEST", "JSON expected"));
                return;
            }
            errorLogs.add(body);
            sendJson(ex, 200, body);
        } else {
            page(req, path, rating, guest);
        }
    }

    /** Items by views (most first), then in catalogue order; characters and nested items left out. */
    private JsonArray popular(List<String> types, String rating, int limit) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject it : catalogue.allItems()) {
            String type = Catalogue.type(it);
            if (type.equals("character") || type.equals("episode") || type.equals("recordingobject")) continue;
            if (!types.isEmpty() && !types.contains(type)) continue;
            if (catalogue.allowed(it, rating)) list.add(it);
        }
        List<JsonObject> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> Integer.compare(viewsOf(b), viewsOf(a)));
        JsonArray out = new JsonArray();
        for (JsonObject it : sorted.subList(0, Math.min(limit, sorted.size()))) {
            out.add(withBase(catalogue.expand(it)));
        }
        return out;
    }

    private int viewsOf(JsonObject it) {
        int n = views.getOrDefault(it.get("id").getAsString(), 0);
        if (it.has("seasons")) {
            for (JsonElement s : it.getAsJsonArray("seasons")) {
                for (JsonElement e : s.getAsJsonObject().getAsJsonArray("episodes")) n += views.getOrDefault(e.getAsString(), 0);
            }
        }
        if (it.has("songs")) {
            for (JsonElement e : it.getAsJsonArray("songs")) n += views.getOrDefault(e.getAsString(), 0);
        }
        return n;
    }

    private void recommend(Req req, String rating) throws IOException {
        JsonElement body = parse(req);
        JsonObject cb = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        List<String> types = new ArrayList<>();
        if (cb.has("content_types") && cb.get("content_types").isJsonArray()) {
            cb.getAsJsonArray("content_types").forEach(e -> types.add(e.getAsString().toLowerCase(Locale.ROOT)));
        }
        int limit = cb.has("limit") && cb.get("limit").isJsonPrimitive() ? cb.get("limit").getAsInt() : 10;
        sendJson(req.exchange, 200, popular(types, rating, limit));
    }

    /** What to watch next: the following episode or song, then other items of the same type. */
    private void endCards(Req req, String id, String rating) throws IOException {
        JsonObject it = catalogue.item(id);
        if (it == null) {
            sendJson(req.exchange, 404, error("NOT_FOUND", id));
            return;
        }
        JsonArray items = new JsonArray();
        String parentList = it.has("show_id") ? "show_id" : it.has("album_id") ? "album_id" : null;
        if (parentList != null) {
            JsonObject parent = catalogue.item(it.get(parentList).getAsString());
            List<String> order = new ArrayList<>();
            if (parent.has("seasons")) {
                parent.getAsJsonArray("seasons").forEach(s -> s.getAsJsonObject().getAsJsonArray("episodes").forEach(e -> order.add(e.getAsString())));
            } else {
                parent.getAsJsonArray("songs").forEach(e -> order.add(e.getAsString()));
            }
            int i = order.indexOf(id);
            if (i >= 0 && i + 1 < order.size()) {
                items.add(withBase(catalogue.expand(catalogue.item(order.get(i + 1)))));
            }
        }
        for (JsonElement e : popular(List.of(Catalogue.type(it)), rating, 10)) {
            if (!e.getAsJsonObject().get("id").getAsString().equals(id)) items.add(e);
        }
        JsonObject o = new JsonObject();
        o.addProperty("module_type", "horizon_endcard");
        o.addProperty("name", "Up next");
        o.addProperty("name_secondary", Catalogue.field(it, "name"));
        o.add("items", items);
        sendJson(req.exchange, 200, o);
    }

    /** "<channel>/<yyyyMMdd>?days=N": the guide from that day for N days (at least one). */
    private void epg(Req req, String rest) throws IOException {
        String[] parts = rest.split("/");
        JsonObject channel = parts.length > 0 ? catalogue.channel(parts[0]) : null;
        if (channel == null || parts.length < 2) {
            sendJson(req.exchange, 404, error("NOT_FOUND", rest));
            return;
        }
        LocalDate day;
        try {
            day = LocalDate.parse(parts[1], DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            sendJson(req.exchange, 400, error("BAD_DATE", parts[1]));
            return;
        }
        int days;
        try {
            days = Integer.parseInt(req.query.getOrDefault("days", "1"));
        } catch (NumberFormatException e) {
            days = 1;
        }
        JsonObject o = new JsonObject();
        o.add("items", withBase(catalogue.epg(channel, day, days)));
        sendJson(req.exchange, 200, o);
    }

    /** A book's zip password (less the app's suffix): only for an active subscription. */
    private void bookKey(Req req, AccountApi.Guest guest, String id) throws IOException {
        JsonObject it = catalogue.item(id);
        if (it == null || !"book".equals(Catalogue.type(it))) {
            sendJson(req.exchange, 404, error("NOT_FOUND", id));
            return;
        }
        if (guest == null || !"active".equals(guest.subscriptionStatus)) {
            sendJson(req.exchange, 403, error("INVALID_SUBSCRIPTION", "No active subscription"));
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("key", bookKey(id));
        sendJson(req.exchange, 200, o);
    }

    private String bookKey(String bookId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            byte[] d = mac.doFinal(bookId.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", d[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A catalogue page, or the page of one item at its content path; modules filled in. */
    private void page(Req req, String path, String rating, AccountApi.Guest guest) throws IOException {
        JsonObject page = catalogue.page(path);
        JsonObject out = new JsonObject();
        JsonArray modules = new JsonArray();
        if (page != null) {
            out.add("id", page.get("id"));
            out.add("name", page.get("name"));
            out.add("content_path", page.get("content_path"));
            out.add("page_type", page.get("page_type"));
            for (JsonElement e : page.getAsJsonArray("modules")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                if (m.has("items")) {
                    m.add("items", filtered(catalogue.expandIds(m.getAsJsonArray("items")), rating));
                    for (JsonElement item : m.getAsJsonArray("items")) {
                        JsonObject it = item.getAsJsonObject();
                        if (it.has("coupon_id")) {
                            it.addProperty("coupon_is_redeemed", guest != null && guest.redemptionCodes.containsKey(it.get("coupon_id").getAsString()));
                        }
                    }
                } else if ("horizon_resume_activity_slider".equals(m.get("module_type").getAsString())) {
                    m.add("items", resume(guest, rating));
                }
                if (m.has("async_data")) {
                    JsonObject async = m.getAsJsonObject("async_data");
                    async.add("fallback_items", filtered(catalogue.expandIds(async.getAsJsonArray("fallback_items")), rating));
                }
                modules.add(m);
            }
        } else {
            JsonObject it = catalogue.itemAtPath(path);
            if (it == null) {
                sendJson(req.exchange, 404, error("PAGE_NOT_FOUND", path));
                return;
            }
            if (!catalogue.allowed(it, rating)) {
                sendJson(req.exchange, 403, error("RATING_NOT_ALLOWED", path));
                return;
            }
            JsonObject item = catalogue.expand(it);
            out.add("id", it.get("id"));
            out.add("name", it.get("name"));
            out.add("content_path", it.get("content_path"));
            out.addProperty("page_type", it.has("page_type") ? it.get("page_type").getAsString() : Catalogue.type(it));
            JsonObject detail = item.deepCopy();
            // An album's songs come in its songs module, which the app adds to this item (AlbumTracksModuleView).
            detail.remove("songs");
            modules.add(module("horizon_content_detail", Catalogue.type(it), Catalogue.field(it, "name"), single(detail)));
            if (item.has("seasons")) {
                // One series module; each season is a list item of its episodes, shown under its tab.
                JsonArray seasons = new JsonArray();
                for (JsonElement s : item.getAsJsonArray("seasons")) {
                    JsonObject season = s.getAsJsonObject();
                    JsonObject list = module("horizon_series", "list", "Season " + season.get("season_number").getAsInt(),
                            filtered(catalogue.expandIds(season.getAsJsonArray("episodes")), rating));
                    list.addProperty("season_number", season.get("season_number").getAsInt());
                    seasons.add(list);
                }
                modules.add(module("horizon_series", "episode", Catalogue.field(it, "name"), seasons));
            }
            if (item.has("songs")) {
                modules.add(module("horizon_songs", "recordingobject", Catalogue.field(it, "name"), item.getAsJsonArray("songs")));
            }
            JsonArray more = new JsonArray();
            for (JsonElement e : popular(List.of(Catalogue.type(it)), rating, 10)) {
                if (!e.getAsJsonObject().get("id").getAsString().equals(it.get("id").getAsString())) more.add(e);
            }
            modules.add(module("horizon_slider", Catalogue.type(it), "More like this", more));
        }
        out.add("items", withBase(modules));
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        req.exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(out.toString().hashCode()) + "\"");
        send(req.exchange, 200, "application/json; charset=utf-8", bytes);
    }

    private static JsonObject module(String moduleType, String contentType, String name, JsonArray items) {
        JsonObject m = new JsonObject();
        m.addProperty("module_type", moduleType);
        m.addProperty("type", contentType);
        m.addProperty("module_content_type", contentType);
        m.addProperty("name", name);
        m.add("items", items);
        return m;
    }

    private JsonArray filtered(JsonArray items, String rating) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (catalogue.allowed(e.getAsJsonObject(), rating)) out.add(e);
        }
        return out;
    }

    /** Items the device's guest started and hasn't finished, latest first. */
    private JsonArray resume(AccountApi.Guest guest, String rating) {
        JsonArray out = new JsonArray();
        if (guest == null) return out;
        List<Map.Entry<String, Double>> started = new ArrayList<>();
        for (AccountApi.Profile p : guest.profiles.values()) {
            if (p.isOwner) started.addAll(p.positions.entrySet());
        }
        Collections.reverse(started);
        for (Map.Entry<String, Double> e : started) {
            JsonObject it = catalogue.item(e.getKey());
            if (it == null || e.getValue() <= 0 || !catalogue.allowed(it, rating)) continue;
            JsonObject item = catalogue.expand(it);
            item.addProperty("current_position", e.getValue());
            out.add(item);
        }
        return out;
    }

    // ---- web pages named by the config, and the redeem page a coupon message names ----

    private void web(Req req) throws IOException {
        String name = req.path.substring("/web/".length());
        String body;
        if (name.equals("tos") || name.endsWith("Tos")) {
            JsonObject tos = catalogue.root.getAsJsonObject("tos");
            body = "<h1>" + tos.get("name").getAsString() + " (version " + tos.get("versionTag").getAsString() + ")</h1><p>"
                    + tos.get("text").getAsString() + "</p>";
        } else if (name.equals("identity.css")) {
            send(req.exchange, 200, "text/css", "body { font-family: sans-serif; }".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (name.equals("redeem")) {
            // Where a coupon message's code is used: the games that take a code.
            StringBuilder games = new StringBuilder();
            for (JsonObject it : catalogue.allItems()) {
                if (it.has("coupon_id")) games.append("<li>").append(Catalogue.field(it, "name")).append("</li>");
            }
            body = "<h1>Redeem your code</h1><p>Enter the code from your message in one of these games:</p><ul>" + games + "</ul>";
        } else if (List.of("help", "privacyPolicy", "privacyNotice", "cookiesPolicy").contains(name)) {
            body = "<h1>" + name + "</h1><p>This page of the service is not part of the stand-in.</p>";
        } else {
            send(req.exchange, 404, "text/plain", ("No page " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(req.exchange, 200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- analytics collector ----

    private void collect(Req req) throws IOException {
        String auth = req.header("Authorization");
        // The key and secret are hidden in the app's config and not decoded: only the scheme is checked.
        if (auth == null || !auth.startsWith("FD ")) {
            sendJson(req.exchange, 401, error("UNAUTHORIZED", "FD credentials expected"));
            return;
        }
        if (req.body.length > 1024 * 1024) {
            sendJson(req.exchange, 413, error("PAYLOAD_TOO_LARGE", req.body.length + " bytes"));
            return;
        }
        JsonElement body = parse(req);
        JsonObject batch = body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
        if (batch == null || !batch.has("events") || !batch.get("events").isJsonArray()) {
            sendJson(req.exchange, 400, error("BAD_REQUEST", "A batch {events: [...], ...} expected"));
            return;
        }
        int n = 0;
        synchronized (this) {
            for (JsonElement e : batch.getAsJsonArray("events")) {
                collected.add(e);
                n++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("accepted", n);
        sendJson(req.exchange, 200, o);
    }

    // ---- media ----

    private void media(Req req) throws IOException {
        String p = req.path;
        HttpExchange ex = req.exchange;
        if (p.startsWith("/images/")) {
            Path f = dataDir.resolve("images").resolve(p.substring("/images/".length()).replaceAll("[^A-Za-z0-9_.-]", ""));
            if (!Files.isRegularFile(f)) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            send(ex, 200, "image/png", Files.readAllBytes(f));
            return;
        }
        byte[] placeholder = Files.readAllBytes(dataDir.resolve("media/placeholder.bin"));
        if (p.startsWith("/media/files/")) {
            JsonObject it = mediaItem(p.substring("/media/files/".length()).replaceAll("\\..*$", ""));
            if (it == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            ranged(ex, p.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", placeholder);
        } else if (p.startsWith("/media/hls/")) {
            String[] parts = p.substring("/media/hls/".length()).split("/");
            JsonObject it = parts.length == 2 ? mediaItem(parts[0]) : null;
            if (it == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            int segment = 10;
            if (parts[1].equals("index.m3u8")) {
                int length = it.has("length") ? it.get("length").getAsInt() : 60;
                boolean live = !it.has("length");
                StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + segment + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
                for (int i = 0, n = (length + segment - 1) / segment; i < n; i++) {
                    int d = Math.min(segment, length - i * segment);
                    sb.append("#EXTINF:").append(d).append(".0,\nseg").append(i).append(".ts\n");
                }
                if (!live) sb.append("#EXT-X-ENDLIST\n");
                send(ex, 200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
            } else if (parts[1].matches("seg\\d+\\.ts")) {
                int n = Integer.parseInt(parts[1].replaceAll("\\D", ""));
                int size = placeholder.length / 8;
                byte[] seg = java.util.Arrays.copyOfRange(placeholder, (n % 8) * size, (n % 8 + 1) * size);
                ranged(ex, "video/mp2t", seg);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } else if (p.startsWith("/media/live/")) {
            live(req, placeholder);
        } else if (p.startsWith("/media/books/")) {
            String[] parts = p.substring("/media/books/".length()).split("/");
            JsonObject book = parts.length == 2 ? catalogue.item(parts[0]) : null;
            JsonObject loc = null;
            if (book != null && book.has("localizations")) {
                for (JsonElement e : book.getAsJsonArray("localizations")) {
                    String media = e.getAsJsonObject().get("media").getAsString();
                    if (media.substring(media.lastIndexOf('/') + 1).equals(parts[1])) loc = e.getAsJsonObject();
                }
            }
            if (loc == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            ranged(ex, "application/zip", bookZip(book, loc));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * A channel's live stream, for holders of a live TV token: a sliding three-segment playlist
     * that moves on with the clock (10-second segments), and its segments.
     */
    private void live(Req req, byte[] placeholder) throws IOException {
        String[] parts = req.path.substring("/media/live/".length()).split("/");
        String token = req.query.get("token");
        boolean valid;
        synchronized (this) {
            valid = parts.length == 2 && catalogue.channel(parts[0]) != null && accounts.liveTokenValid(parts[0], token);
        }
        if (!valid) {
            send(req.exchange, 403, "text/plain", "No valid live TV token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (parts[1].equals("index.m3u8")) {
            long first = System.currentTimeMillis() / 10000 - 3;
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
            for (long i = first; i < first + 3; i++) {
                sb.append("#EXTINF:10.0,\nseg").append(i).append(".ts?token=").append(token).append('\n');
            }
            send(req.exchange, 200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
        } else if (parts[1].matches("seg\\d+\\.ts")) {
            long n = Long.parseLong(parts[1].replaceAll("\\D", ""));
            int size = placeholder.length / 8;
            int slot = (int) (n % 8);
            ranged(req.exchange, "video/mp2t", java.util.Arrays.copyOfRange(placeholder, slot * size, (slot + 1) * size));
        } else {
            send(req.exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JsonObject mediaItem(String id) {
        try {
            return catalogue.itemByMedia(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Serves bytes whole or, with a Range header (bytes=a-b, a-, -n), the asked part (206). */
    private static void ranged(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, type, data);
            return;
        }
        String spec = range.substring("bytes=".length()).trim();
        long start;
        long end;
        try {
            int dash = spec.indexOf('-');
            String a = spec.substring(0, dash).trim();
            String b = spec.substring(dash + 1).trim();
            if (a.isEmpty()) {
                start = Math.max(0, data.length - Long.parseLong(b));
                end = data.length - 1;
            } else {
                start = Long.parseLong(a);
                end = b.isEmpty() ? data.length - 1 : Math.min(Long.parseLong(b), data.length - 1);
            }
        } catch (RuntimeException e) {
            start = data.length;
            end = -1;
        }
        if (start >= data.length || end < start) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        send(ex, 206, type, java.util.Arrays.copyOfRange(data, (int) start, (int) end + 1));
    }

    /**
     * The book as an EPUB-style zip (mimetype first), built once per language from the shipped
     * template and encrypted with the book's key plus the app's suffix; the temporary folder it is
     * built in is removed once its bytes are read.
     */
    private synchronized byte[] bookZip(JsonObject book, JsonObject loc) throws IOException {
        String key = book.get("id").getAsString() + "/" + loc.get("locale").getAsString();
        if (bookZips.containsKey(key)) return bookZips.get(key);
        Path work = Files.createTempDirectory("book-");
        Path template = dataDir.resolve(book.get("book_folder").getAsString());
        List<Path> files;
        try (var walk = Files.walk(template)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        for (Path f : files) {
            Path target = work.resolve("src").resolve(template.relativize(f).toString());
            Files.createDirectories(target.getParent());
            String text = Files.readString(f, StandardCharsets.UTF_8)
                    .replace("{title}", book.get("name").getAsString())
                    .replace("{lang}", loc.get("locale").getAsString())
                    .replace("{text}", Catalogue.field(loc, "text"));
            Files.writeString(target, text, StandardCharsets.UTF_8);
        }
        File zip = work.resolve(book.get("id").getAsString() + "-" + loc.get("locale").getAsString() + ".zip").toFile();
        try {
            ZipFile zf = new ZipFile(zip);
            ZipParameters first = parameters(book.get("id").getAsString(), Zip4jConstants.COMP_STORE);
            zf.createZipFile(work.resolve("src/mimetype").toFile(), first);
            ZipParameters rest = parameters(book.get("id").getAsString(), Zip4jConstants.COMP_DEFLATE);
            for (File dir : new File[] {work.resolve("src/META-INF").toFile(), work.resolve("src/OEBPS").toFile()}) {
                if (dir.isDirectory()) zf.addFolder(dir, rest);
            }
        } catch (net.lingala.zip4j.exception.ZipException e) {
            throw new IOException(e);
        }
        byte[] bytes = Files.readAllBytes(zip.toPath());
        try (var walk = Files.walk(work)) {
            walk.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        bookZips.put(key, bytes);
        return bytes;
    }

    private ZipParameters parameters(String bookId, int compression) {
        ZipParameters p = new ZipParameters();
        p.setCompressionMethod(compression);
        if (compression == Zip4jConstants.COMP_DEFLATE) {
            p.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        }
        p.setEncryptFiles(true);
        p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        p.setPassword(bookKey(bookId) + BOOK_KEY_SUFFIX);
        return p;
    }
}
