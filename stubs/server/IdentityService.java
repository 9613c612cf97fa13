/*
 * Stand-in for the identity (sign-in) service behind the identity SDK, which is not rebuilt,
 * served by the backend stand-in (BackendServer) on its own address: it signs in a guest for any
 * credentials and answers the SDK's guest-service calls (GuestController, /client/...) from the
 * guests and tokens it keeps. The root (/) serves a plain sign-in page (a form, which asks for
 * names too on the sign-up flow) that posts the guest to the SDK's page bridge as the service's
 * page would. The SDK finds it through the system property did.service.url, set to the backend
 * stand-in's address.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IdentityService {

    /** Lifetimes (seconds) of the tokens it issues. */
    private static final long TTL = 3600;
    private static final long REFRESH_TTL = 15552000;
    private static final long HIGH_TRUST_TTL = 1800;

    /** Guests (profile and display name) by SWID. */
    private final Map<String, JSONObject> guests = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    /**
     * What the sign-in page does with the credentials the guest types: signs in (creating the
     * guest on first use) and returns the guest JSON with a new token.
     */
    public JSONObject login(String loginValue, String password) throws JSONException {
        JSONObject body = new JSONObject().put("loginValue", loginValue).put("password", password);
        return signIn(loginValue, body);
    }

    /** Answers the sign-in page (GET /) and the guest service's paths (/client/{clientId}/...). */
    void handle(HttpExchange exchange, byte[] requestBody) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            String text = new String(requestBody, StandardCharsets.UTF_8).trim();
            JSONObject body = method.equals("POST") && !text.isEmpty() ? new JSONObject(text) : new JSONObject();
            // Paths are /client/{clientId}/{operation}.
            if (method.equals("GET") && !path.startsWith("/client/")) {
                sendPage(exchange);
                return;
            }
            String[] parts = path.split("/", 4);
            String operation = parts.length == 4 ? parts[3] : "";
            switch (method + " " + operation) {
                case "POST guest/login":
                    send(exchange, 200, data(signIn(body.optString("loginValue"), body)));
                    return;
                case "POST guest/login/social":
                    send(exchange, 200, data(signIn(body.optString("namespace") + ":" + body.optString("externalId"), body)));
                    return;
                case "POST token":
                    refresh(exchange, body);
                    return;
                case "GET guest":
                case "POST guest":
                    String swid = authorized(exchange);
                    if (swid == null) {
                        send(exchange, 401, error("AUTHORIZATION_CREDENTIALS", "AUTHORIZATION_INVALID_OR_EXPIRED_TOKEN"));
                        return;
                    }
                    JSONObject guest = guests.get(swid);
                    if (method.equals("POST")) {
                        merge(guest, body);
                    }
                    send(exchange, 200, data(copy(guest)));
                    return;
                default:
                    send(exchange, 404, error("ACTIONABLE_INPUT", "NOT_FOUND"));
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":{\"keyCategory\":\"ACTIONABLE_INPUT\",\"errors\":[{\"code\":\"INVALID_JSON\"}]}}");
        }
    }

    private synchronized JSONObject signIn(String loginValue, JSONObject body) throws JSONException {
        String swid = null;
        for (Map.Entry<String, JSONObject> entry : guests.entrySet()) {
            if (loginValue.equals(entry.getValue().getJSONObject("profile").optString("username"))) {
                swid = entry.getKey();
            }
        }
        if (swid == null) {
            swid = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
            JSONObject profile = new JSONObject()
                    .put("swid", swid)
                    .put("username", loginValue)
                    .put("email", loginValue.contains("@") ? loginValue : loginValue + "@guest.invalid")
                    .put("ageBand", "ADULT");
            JSONObject given = body.optJSONObject("profile");
            if (given != null) {
                merge(profile, given);
            }
            guests.put(swid, new JSONObject()
                    .put("profile", profile)
                    .put("displayName", new JSONObject().put("displayName", profile.optString("firstName", loginValue)))
                    .put("entitlements", new JSONArray())
                    .put("etag", UUID.randomUUID().toString()));
        }
        JSONObject guest = copy(guests.get(swid));
        guest.put("token", issueToken(swid, System.currentTimeMillis()));
        guest.put("payload", "full");
        return guest;
    }

    private JSONObject issueToken(String swid, long initialGrantTime) throws JSONException {
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(accessToken, swid + "|" + (System.currentTimeMillis() + TTL * 1000));
        refreshTokens.put(refreshToken, swid + "|" + (System.currentTimeMillis() + REFRESH_TTL * 1000) + "|" + initialGrantTime);
        return new JSONObject()
                .put("access_token", accessToken)
                .put("refresh_token", refreshToken)
                .put("swid", swid)
                .put("token_type", "BEARER")
                .put("ttl", TTL)
                .put("refresh_ttl", REFRESH_TTL)
                .put("high_trust_expires_in", HIGH_TRUST_TTL)
                .put("initial_grant_in_chain_time", initialGrantTime);
    }

    /** A refresh token is good once, until it expires; it is exchanged for a new token pair. */
    private void refresh(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        String entry = refreshTokens.remove(body.optString("refresh_token"));
        if (!"refresh_token".equals(body.optString("grant_type")) || entry == null) {
            send(exchange, 400, error("ACTIONABLE_INPUT", "AUTHORIZATION_INVALID_REFRESH_TOKEN"));
            return;
        }
        String[] fields = entry.split("\\|");
        if (Long.parseLong(fields[1]) < System.currentTimeMillis()) {
            send(exchange, 400, error("ACTIONABLE_INPUT", "AUTHORIZATION_INVALID_REFRESH_TOKEN"));
            return;
        }
        send(exchange, 200, data(issueToken(fields[0], Long.parseLong(fields[2]))));
    }

    private String authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.toUpperCase().startsWith("BEARER ")) {
            return null;
        }
        String entry = accessTokens.get(header.substring(7).trim());
        if (entry == null) {
            return null;
        }
        String[] fields = entry.split("\\|");
        return Long.parseLong(fields[1]) >= System.currentTimeMillis() ? fields[0] : null;
    }

    private static void merge(JSONObject target, JSONObject source) throws JSONException {
        JSONArray names = source.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.getString(i);
            Object value = source.get(name);
            if (value instanceof JSONObject && target.optJSONObject(name) != null) {
                merge(target.getJSONObject(name), (JSONObject) value);
            } else {
                target.put(name, value);
            }
        }
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    private static String data(JSONObject data) throws JSONException {
        return new JSONObject().put("data", data).put("error", JSONObject.NULL).toString();
    }

    private static String error(String category, String code) {
        try {
            return new JSONObject().put("data", JSONObject.NULL).put("error", new JSONObject()
                    .put("keyCategory", category)
                    .put("errors", new JSONArray().put(new JSONObject().put("code", code)))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign-in page: the form signs in through this service and posts the guest to the bridge. */
    private static void sendPage(HttpExchange exchange) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<form id=\"f\"><p><input id=\"u\" placeholder=\"Email\"></p>"
                + "<p><input id=\"p\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button id=\"b\">Sign in</button> <button type=\"button\" id=\"c\">Close</button></p></form>"
                + "<script>"
                + "var q=new URLSearchParams(location.search),reg=q.get('flow')=='register',bridge=window.DIDLightBox;"
                + "if(reg){document.getElementById('b').textContent='Create account';document.getElementById('f').insertAdjacentHTML('afterbegin',"
                + "'<p><input id=\\'n1\\' placeholder=\\'First name\\'></p><p><input id=\\'n2\\' placeholder=\\'Last name\\'></p>');}"
                + "document.getElementById('c').onclick=function(){bridge.sendResponse(0,'');};"
                + "document.getElementById('f').onsubmit=function(e){e.preventDefault();var x=new XMLHttpRequest();"
                + "x.open('POST','/client/'+q.get('clientId')+'/guest/login');"
                + "x.onload=function(){var r=JSON.parse(x.responseText);if(!r.data){bridge.sendResponse(-1,x.responseText);return;}"
                + "var g=JSON.stringify(r.data);if(reg)bridge.sendResponse(16,g);bridge.sendResponse(3,g);};"
                + "var b={loginValue:document.getElementById('u').value,password:document.getElementById('p').value};"
                + "if(reg)b.profile={firstName:document.getElementById('n1').value,lastName:document.getElementById('n2').value};"
                + "x.send(JSON.stringify(b));};"
                + "</script></body></html>";
        BackendServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        BackendServer.send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
