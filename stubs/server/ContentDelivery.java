/*
 * Stand-in for the content-delivery web service (part of the backend stand-in, see
 * BackendServer): the JSON operations at /v5.5/SubscriberServiceJson.svc/<Operation> with the
 * service's Fault shape, and the metadata GETs (/metadata/<Service>/<Key>/<Value>/...). Sessions
 * belong to the subscribers that the account stand-in creates; entitlements follow the guest's
 * subscription status, which only tests can make active. Orders can't be paid (billing is not
 * rebuilt), so SubmitOrder faults.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class ContentDelivery {

    static final long SESSION_IDLE_MILLIS = 30 * 60 * 1000L;
    static final int AUTH_ANONYMOUS = 1;
    static final int AUTH_DEVICE = 4;

    /** A service fault: answered with HTTP 200 and a "Fault" object, as the service does. */
    static final class Fault extends RuntimeException {
        final int code;
        final int subcode;

        Fault(int code, int subcode, String message) {
            super(message);
            this.code = code;
            this.subcode = subcode;
        }
    }

    private static final class Session {
        int subscriberId;
        long lastUsed;
    }

    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, String> viewReferences = new LinkedHashMap<>();
    final java.util.List<JsonObject> interactions = new java.util.ArrayList<>();
    private final BackendServer server;
    private final Catalogue catalogue;

    ContentDelivery(BackendServer server, Catalogue catalogue) {
        this.server = server;
        this.catalogue = catalogue;
    }

    String openSession(int subscriberId) {
        Session s = new Session();
        s.subscriberId = subscriberId;
        s.lastUsed = System.currentTimeMillis();
        String id = UUID.randomUUID().toString();
        sessions.put(id, s);
        return id;
    }

    void expireSessions() {
        sessions.clear();
    }

    JsonObject call(String operation, JsonObject body) {
        try {
            JsonObject answer;
            switch (operation) {
                case "CreateSession": answer = createSession(body); break;
                case "ViewContent": answer = viewContent(body); break;
                case "ValidateEntitlements": answer = validateEntitlements(body); break;
                case "UpdateContentProgress": answer = updateProgress(body); break;
                case "CreateInteraction": answer = createInteraction(body); break;
                case "SubmitOrder": answer = submitOrder(body); break;
                case "SubmitRemoveOrder": answer = submitRemoveOrder(body); break;
                default: throw new Fault(20, 0, "Invalid API method " + operation);
            }
            answer.addProperty("ServiceName", operation);
            return answer;
        } catch (Fault f) {
            JsonObject fault = new JsonObject();
            fault.addProperty("Code", f.code);
            fault.addProperty("Message", f.getMessage());
            fault.addProperty("Severity", 4);
            fault.addProperty("Type", "Fault");
            fault.addProperty("Subcode", f.subcode);
            JsonObject o = new JsonObject();
            o.addProperty("ServiceName", operation);
            o.add("Fault", fault);
            return o;
        }
    }

    /** The session a request names; an unknown or idle one is a SessionExpired/NotFound fault. */
    private Session session(JsonObject body) {
        String id = AccountApi.s(body, "SessionId");
        if (id == null || id.isEmpty()) {
            throw new Fault(27, 0, "The requested API requires a session");
        }
        Session s = sessions.get(id);
        if (s == null) {
            throw new Fault(114, 0, "Session not found");
        }
        if (System.currentTimeMillis() - s.lastUsed > SESSION_IDLE_MILLIS) {
            sessions.remove(id);
            throw new Fault(109, 0, "Session expired");
        }
        s.lastUsed = System.currentTimeMillis();
        return s;
    }

    private AccountApi.Guest subscriber(JsonObject body) {
        Session s = session(body);
        AccountApi.Guest g = s.subscriberId == 0 ? null : server.accounts.guestBySubscriber(s.subscriberId);
        if (g == null) {
            throw new Fault(117, 0, "Access denied: the session has no subscriber");
        }
        return g;
    }

    private JsonObject createSession(JsonObject body) {
        String id = AccountApi.s(body, "SessionId");
        Session existing = id == null ? null : sessions.get(id);
        int subscriberId = body.has("SubscriberId") && body.get("SubscriberId").isJsonPrimitive() ? body.get("SubscriberId").getAsInt() : 0;
        if (existing == null || System.currentTimeMillis() - existing.lastUsed > SESSION_IDLE_MILLIS) {
            if (subscriberId != 0 && server.accounts.guestBySubscriber(subscriberId) == null) {
                throw new Fault(111, 0, "Subscriber not found");
            }
            id = openSession(subscriberId);
            existing = sessions.get(id);
        }
        existing.lastUsed = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("SessionId", id);
        o.addProperty("AuthenticationType", existing.subscriberId == 0 ? AUTH_ANONYMOUS : AUTH_DEVICE);
        // The subscriber account's region; an anonymous session gets the first region, as the config does.
        AccountApi.Guest g = server.accounts.guestBySubscriber(existing.subscriberId);
        o.addProperty("Country", g != null ? g.region : catalogue.root.getAsJsonArray("regions").get(0).getAsString());
        o.addProperty("SubscriberCreated", false);
        JsonObject summary = new JsonObject();
        summary.addProperty("SubscriberId", existing.subscriberId);
        summary.addProperty("SessionId", id);
        o.add("SessionSummary", summary);
        return o;
    }

    /** The catalogue item (or channel) a request names by product, reference, media or channel. */
    private JsonObject target(JsonObject body) {
        JsonObject item = null;
        if (body.has("ProductId") && body.get("ProductId").isJsonPrimitive()) {
            item = catalogue.itemByNumber("product_id", body.get("ProductId").getAsInt());
        }
        if (item == null && AccountApi.s(body, "ProductExternalReference") != null) {
            item = catalogue.item(AccountApi.s(body, "ProductExternalReference"));
        }
        if (item == null && body.has("MediaId") && body.get("MediaId").isJsonPrimitive()) {
            item = catalogue.itemByMedia(body.get("MediaId").getAsInt());
        }
        if (item == null && AccountApi.obj(body.get("ChannelId")) != null) {
            JsonObject ch = body.getAsJsonObject("ChannelId");
            String value = AccountApi.s(ch, "Value") != null ? AccountApi.s(ch, "Value") : AccountApi.s(ch, "Id");
            for (JsonElement c : catalogue.channelList()) {
                JsonObject channel = c.getAsJsonObject();
                if (channel.get("csg_external_reference_id").getAsString().equals(value) || channel.get("id").getAsString().equals(value)) {
                    item = catalogue.channel(channel.get("id").getAsString());
                }
            }
        }
        if (item == null && AccountApi.s(body, "ViewContentReference") != null) {
            item = catalogue.item(viewReferences.get(AccountApi.s(body, "ViewContentReference")));
        }
        if (item == null) {
            throw new Fault(920, 0, "Product not found");
        }
        return item;
    }

    private JsonObject viewContent(JsonObject body) {
        AccountApi.Guest g = subscriber(body);
        JsonObject item = target(body);
        if (!"active".equals(g.subscriptionStatus)) {
            throw new Fault(117, 0, "Access denied: no active subscription");
        }
        // The medium the request names (say another audio language), else the item's first.
        JsonObject medium = Catalogue.medium(item, body.has("MediaId") && body.get("MediaId").isJsonPrimitive() ? body.get("MediaId").getAsInt() : null);
        int mediaId = medium.get("id").getAsInt();
        String reference = UUID.randomUUID().toString();
        viewReferences.put(reference, item.get("id").getAsString());
        JsonArray viewable = new JsonArray();
        JsonArray available = new JsonArray();
        // A protected item is offered as PlayReady Smooth Streaming with a licence token; the
        // others carry no token, so they play unprotected.
        for (String url : urls(item, body, mediaId)) {
            JsonObject v = new JsonObject();
            v.addProperty("MediaId", mediaId);
            v.addProperty("ContentUrl", url);
            if (drm(item)) v.addProperty("LicenseRequestToken", UUID.randomUUID().toString());
            viewable.add(v);
        }
        // All the item's media; the player lists those with a description (their language) by it,
        // and marks the one whose URL plays.
        for (JsonElement e : Catalogue.media(item)) {
            JsonObject each = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.add("Id", each.get("id"));
            if (drm(item)) m.addProperty("FormatType", FORMAT_SMOOTH_STREAMING);
            m.add("Name", each.get("name"));
            if (each.has("description")) {
                m.add("Description", each.get("description"));
                m.addProperty("MediaUrl", urls(item, body, each.get("id").getAsInt()).get(0));
            }
            available.add(m);
        }
        JsonObject o = new JsonObject();
        o.add("MediaName", medium.get("name"));
        o.add("AssociatedDeliveryCapability", body.get("DeliveryCapability"));
        o.addProperty("ViewContentReference", reference);
        o.addProperty("ProgressSeconds", (int) server.accounts.position(g, null, Catalogue.field(item, "id")));
        o.add("AvailableMedia", available);
        o.add("ViewableMedia", viewable);
        return o;
    }

    static final int FORMAT_SMOOTH_STREAMING = 1;
    static final int FORMAT_HLS = 2;
    static final int FORMAT_MP4 = 4;

    /** Whether the catalogue marks the item as DRM-protected. */
    private static boolean drm(JsonObject item) {
        return item.has("drm") && item.get("drm").getAsBoolean();
    }

    /** A medium's URLs: a protected item's Smooth Streaming manifest, or the unprotected forms. */
    private java.util.List<String> urls(JsonObject item, JsonObject body, int mediaId) {
        return drm(item) ? java.util.List.of(server.base + "/media/ss/" + mediaId + ".ism/Manifest") : mediaUrls(body, mediaId);
    }

    /**
     * The forms the stand-in has (an HLS playlist, a progressive file), in the order of the
     * request's SupportedFormats; a request that supports neither (downloads ask for Smooth
     * Streaming) gets the file first, which downloads with HTTP Range.
     */
    private java.util.List<String> mediaUrls(JsonObject body, int mediaId) {
        String hls = server.base + "/media/hls/" + mediaId + "/index.m3u8";
        String file = server.base + "/media/files/" + mediaId + ".mp4";
        java.util.List<Integer> supported = new java.util.ArrayList<>();
        if (body.has("SupportedFormats") && body.get("SupportedFormats").isJsonArray()) {
            body.getAsJsonArray("SupportedFormats").forEach(e -> supported.add(e.getAsInt()));
        }
        int h = supported.indexOf(FORMAT_HLS);
        int m = supported.indexOf(FORMAT_MP4);
        if (h < 0 && m < 0) {
            return supported.isEmpty() ? java.util.List.of(hls, file) : java.util.List.of(file, hls);
        }
        return h >= 0 && (m < 0 || h < m) ? java.util.List.of(hls, file) : java.util.List.of(file, hls);
    }

    private JsonObject validateEntitlements(JsonObject body) {
        AccountApi.Guest g = subscriber(body);
        JsonArray valid = new JsonArray();
        JsonArray invalid = new JsonArray();
        JsonArray entitlements = body.has("Entitlements") && body.get("Entitlements").isJsonArray() ? body.getAsJsonArray("Entitlements") : new JsonArray();
        boolean token = body.has("RetrieveLicenseToken") && body.get("RetrieveLicenseToken").getAsBoolean();
        for (JsonElement e : entitlements) {
            JsonObject ent = e.getAsJsonObject().deepCopy();
            JsonObject item;
            try {
                item = target(ent);
            } catch (Fault f) {
                item = null;
            }
            if (item != null && "active".equals(g.subscriptionStatus)) {
                if (token && drm(item)) {
                    ent.addProperty("LicenseRequestToken", UUID.randomUUID().toString());
                }
                valid.add(ent);
            } else {
                invalid.add(ent);
            }
        }
        JsonObject o = new JsonObject();
        o.add("ValidEntitlements", valid);
        o.add("InvalidEntitlements", invalid);
        return o;
    }

    private JsonObject updateProgress(JsonObject body) {
        AccountApi.Guest g = subscriber(body);
        JsonObject item = target(body);
        int seconds = body.has("ProgressSeconds") && body.get("ProgressSeconds").isJsonPrimitive() ? body.get("ProgressSeconds").getAsInt() : 0;
        boolean complete = body.has("ViewingComplete") && body.get("ViewingComplete").getAsBoolean();
        // A player closed before its first progress tick reports -1, which is no position.
        if (complete || seconds >= 0) {
            server.accounts.setPosition(g, Catalogue.field(item, "id"), complete ? 0 : seconds);
        }
        return new JsonObject();
    }

    private JsonObject createInteraction(JsonObject body) {
        session(body);
        JsonObject interaction = AccountApi.obj(body.get("Interaction"));
        if (interaction == null) {
            throw new Fault(27, 0, "Interaction missing");
        }
        interactions.add(interaction);
        JsonObject o = new JsonObject();
        o.addProperty("InteractionId", interactions.size());
        return o;
    }

    /** Billing is not rebuilt: no payment can be confirmed, so every order is unpaid. */
    private JsonObject submitOrder(JsonObject body) {
        subscriber(body);
        throw new Fault(1014, 0, "Invalid order payment: the payment was not made");
    }

    private JsonObject submitRemoveOrder(JsonObject body) {
        AccountApi.Guest g = subscriber(body);
        if (!"active".equals(g.subscriptionStatus)) {
            throw new Fault(1020, 0, "Invalid subscriber product: no active subscription");
        }
        g.subscriptionStatus = "expired";
        JsonObject order = new JsonObject();
        order.addProperty("Id", UUID.randomUUID().toString());
        order.addProperty("Status", "Completed");
        JsonObject o = new JsonObject();
        o.add("Order", order);
        return o;
    }

    // ---- metadata GETs ----

    /** Path after /metadata: {@code <Service>/<Key>/<Value>/...}; null when nothing is found. */
    JsonObject metadata(String path) {
        String[] parts = path.replaceFirst("^/", "").split("/");
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 1; i + 1 < parts.length; i += 2) {
            params.put(parts[i], java.net.URLDecoder.decode(parts[i + 1], java.nio.charset.StandardCharsets.UTF_8));
        }
        JsonObject o = new JsonObject();
        switch (parts[0]) {
            case "Media": {
                Integer id = params.containsKey("Id") ? Integer.valueOf(params.get("Id")) : null;
                JsonObject item = id != null ? catalogue.itemByMedia(id) : null;
                if (item == null) return null;
                JsonObject m = new JsonObject();
                m.addProperty("Id", id);
                m.add("Name", Catalogue.medium(item, id).get("name"));
                m.addProperty("Description", Catalogue.field(item, "description"));
                m.addProperty("Drm", drm(item));
                m.addProperty("FileSize", Catalogue.field(item, "file_size"));
                if (item.has("length")) m.addProperty("ClipDurationSeconds", item.get("length").getAsInt());
                m.addProperty("MediaUrl", server.base + "/media/files/" + id + ".mp4");
                m.addProperty("ThumbnailUrl", server.resolve(Catalogue.field(item, "thumbnail")));
                o.add("Media", m);
                break;
            }
            case "Product": {
                JsonObject item = params.containsKey("Id") ? catalogue.itemByNumber("product_id", Integer.parseInt(params.get("Id")))
                        : catalogue.item(params.get("ExternalReference"));
                if (item == null || !item.has("product_id")) return null;
                JsonObject p = new JsonObject();
                p.addProperty("Id", item.get("product_id").getAsInt());
                p.addProperty("Name", Catalogue.field(item, "name"));
                p.addProperty("ShortDescription", Catalogue.field(item, "description"));
                p.addProperty("ExternalId", item.get("id").getAsString());
                p.addProperty("ThumbnailUrl", server.resolve(Catalogue.field(item, "thumbnail")));
                o.add("Product", p);
                break;
            }
            case "Channels": {
                JsonArray list = new JsonArray();
                for (JsonElement e : catalogue.channelList()) {
                    JsonObject ch = e.getAsJsonObject();
                    JsonObject c = new JsonObject();
                    JsonObject id = new JsonObject();
                    id.addProperty("Type", 1);
                    id.addProperty("Value", ch.get("csg_external_reference_id").getAsString());
                    c.add("Id", id);
                    c.addProperty("Name", ch.get("channel_name").getAsString());
                    c.addProperty("ImageUrl", server.resolve(ch.get("image").getAsString()));
                    list.add(c);
                }
                o.add("Channels", list);
                break;
            }
            default:
                return null;
        }
        return o;
    }
}
