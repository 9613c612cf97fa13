/*
 * Stand-in for the app's own account API (part of the backend stand-in, see BackendServer):
 * the GraphQL operations on the account URI ({account}/guest, /subscription, /log,
 * /products/horizon and the account URI itself) and the config endpoint, computed from the
 * accounts, guests, profiles, devices, favourites, progress, inbox and coupons the stand-in keeps.
 * Sign-in is the identity service's part and is plain by rule: any credentials sign in a guest;
 * credentials with no account here answer GUEST_INVALID_GUEST (3001), and the app registers them.
 * Billing is not rebuilt: nothing here makes a subscription active (see
 * BackendServer.setSubscriptionActive, which only tests call).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps every account in memory in the maps below, with no synchronization. resolve routes each
 * GraphQL root field by name to one handler. Each handler that acts for a signed-in guest first
 * goes through guest() or check(). Those throw GraphQl.Error on a bad session, so the handler
 * never sees an unauthenticated guest. Handlers return Gson trees, and errors carry the code and
 * numeric id that the app reacts to.
 */
final class AccountApi {

    /**
     * Seven days: 7 * 24 * 3600 = 604800 seconds.
     */
    static final long SESSION_TTL_SECONDS = 7 * 24 * 3600;
    /**
     * Checked before a profile is added, so a guest holds at most six profiles, counting the owner
     * profile made at registration.
     */
    private static final int MAX_PROFILES = 6;
    /**
     * registerDevice checks this only for a device id the guest has not registered. Re-registering
     * a known device at the limit still succeeds.
     */
    private static final int MAX_DEVICES = 10;
    /**
     * Per coupon and per guest: with five codes granted, the sixth grantCoupon fails with 3021.
     */
    private static final int MAX_CODES_PER_COUPON = 5;

    /**
     * A device the guest registered. id is unique within Guest.devices because registerDevice
     * updates the entry that has the same id instead of adding one.
     */
    static final class Device {
        String id;
        String name;
        String os;
        String type;
        String createdOn;
        boolean push;
    }

    /**
     * State kept per profile. favorites maps content id to content type in insertion order.
     * positions maps content id to seconds. events keeps every accepted logged event in arrival
     * order for recentActivity. inboxStates holds only the messages whose state was set; a message
     * that is absent counts as unread.
     */
    static final class Profile {
        String id;
        String displayName;
        boolean isOwner;
        String gender;
        long birthday;
        /**
         * Kept as typed. Null or empty means no passcode, and checkPasscode then accepts any
         * input.
         */
        String passcode;
        /**
         * A rating level as the string of its index in the catalogue's rating_levels, e.g. "2" for
         * the third level.
         */
        String allowedRatingLevel;
        String avatarId;
        /**
         * Not final because updateProfile replaces the whole list rather than editing it.
         */
        List<String> onboardingFlags = new ArrayList<>();
        final Map<String, String> favorites = new LinkedHashMap<>();
        final Map<String, Double> positions = new LinkedHashMap<>();
        final List<JsonObject> events = new ArrayList<>();
        final Map<String, String> inboxStates = new LinkedHashMap<>();
    }

    /**
     * One account, keyed by guestId in guests. sessionTokens gains a token at each sign-in or
     * registration and none is removed here, so every token issued stays accepted by check.
     */
    static final class Guest {
        String guestId;
        final Set<String> sessionTokens = new HashSet<>();
        String swid;
        String email = "";
        String firstName = "";
        String lastName = "";
        String language;
        /**
         * Stays "incomplete" unless something outside this class changes it. "active" is the only
         * value that guestStatus, paymentToken, csgContent and liveTvToken treat as subscribed.
         */
        String subscriptionStatus = "incomplete";
        String accountType = "guest";
        String availableProduct;
        String region;
        String createdOn;
        /**
         * Taken from nextSubscriberId, so it is distinct for each guest registered here;
         * guestBySubscriber searches by it.
         */
        int csgSubscriberId;
        String viewingPlanId = "";
        String subscriptionStart = "";
        String tosVersion;
        final List<String> linkedProviders = new ArrayList<>();
        final Map<String, Profile> profiles = new LinkedHashMap<>();
        final List<Device> devices = new ArrayList<>();
        final Set<String> pushTokens = new HashSet<>();
        /**
         * Coupon id to the codes granted for it, in grant order.
         */
        final Map<String, List<String>> redemptionCodes = new LinkedHashMap<>();
        /**
         * Marketing list name to whether the guest is subscribed to it.
         */
        final Map<String, Boolean> marketing = new LinkedHashMap<>();
    }

    /**
     * Guest id to guest, in registration order. guestByDevice and guestBySubscriber scan in this
     * order and return the first match, and the email checks also scan it.
     */
    final Map<String, Guest> guests = new LinkedHashMap<>();
    /** Identity credential (swid, Facebook user, Google subject) to guest id. */
    final Map<String, String> credentials = new LinkedHashMap<>();
    /**
     * Key "channelId/token" to an expiry in epoch milliseconds. Entries stay after they expire;
     * liveTokenValid only compares the time.
     */
    final Map<String, Long> liveTokens = new LinkedHashMap<>();
    /** The region of the config last served under each api token (the app's calls under it then name that region). */
    private final Map<String, String> configRegions = new LinkedHashMap<>();
    /**
     * Post-incremented at each registration: the first guest gets 500001, the second 500002.
     */
    private int nextSubscriberId = 500001;

    private final BackendServer server;
    private final Catalogue catalogue;

    AccountApi(BackendServer server, Catalogue catalogue) {
        this.server = server;
        this.catalogue = catalogue;
    }

    // ---- dispatch ----

    /** Computes the value of one root field; {@code tag} is the query string the client sent. */
    JsonElement resolve(String endpoint, String tag, GraphQl.Field f, BackendServer.Req req) {
        // The field's arguments. The helpers s and obj give null for an argument that is absent or
        // of the wrong JSON kind, so handlers test for null instead of catching errors.
        Map<String, JsonElement> a = f.args;
        switch (f.name) {
            case "config": return config(req, f);
            case "signInGuest": return signIn(obj(a.get("guestData")));
            case "registerGuest": return register(obj(a.get("guestData")), req);
            case "linkAccount": return linkAccount(obj(a.get("guestData")));
            // With a tosVersion argument this is the mutation that accepts terms, and it needs a
            // guest session. Without one it is the query, which returns the catalogue's tos object
            // itself.
            case "tos": return a.containsKey("tosVersion") ? updateTos(a) : catalogue.root.getAsJsonObject("tos");
            case "guestStatus": return guestStatus(guest(a));
            case "subscribeMarketingMaterials": return marketing(a);
            case "profiles": return profiles(guest(a));
            case "createProfile": return createProfile(guest(a), a);
            case "updateProfile": return updateProfile(guest(a), a);
            case "deleteProfile": return deleteProfile(guest(a), s(a, "profileId"));
            case "checkProfilePasscode": return checkPasscode(guest(a), a);
            case "devices": return devices(guest(a));
            case "registerDevice": return registerDevice(guest(a), a, req);
            case "deleteAllDevices": return deleteAllDevices(guest(a), s(a, "deviceId"));
            case "registerDeviceNotifications": return pushRegistration(guest(a), s(a, "deviceToken"), true);
            case "unregisterDeviceNotifications": return pushRegistration(guest(a), s(a, "deviceToken"), false);
            case "favorites": return favorites(guest(a), a);
            case "saveFavorite": return saveFavorite(guest(a), a);
            case "inboxMessages": return inbox(guest(a), s(a, "profileId"));
            case "updateMessage": return updateMessage(guest(a), a);
            case "grantCoupon": return grantCoupon(guest(a), s(a, "couponId"));
            case "redemptionCodes": return redemptionCodes(guest(a), s(a, "couponId"));
            case "createPaymentToken": return paymentToken(guest(a));
            case "membershipPlans": return membershipPlans(s(a, "planTypes"), s(a, "country"));
            case "finalizeSubscription": return finalizeSubscription(guest(a));
            case "content": return csgContent(guest(a), s(a, "coreId"));
            case "logEvents": return logEvents(guest(a), a);
            case "event": return event(guest(a), s(a, "profileId"), s(a, "contentId"));
            case "recentActivity": return recentActivity(guest(a), a);
            case "createLiveTvToken": return liveTvToken(guest(a), s(a, "channelId"));
            default:
                // The message names the endpoint and the query string the client sent, so the
                // client's log shows which operation this server does not serve.
                throw new GraphQl.Error("GUEST_BAD_REQUEST", 3004, "Unknown operation " + f.name + " on " + endpoint + "?" + tag);
        }
    }

    // ---- config ----

    /** The config; the web pages it names are the ones the query asks for, each served under /web. */
    private JsonObject config(BackendServer.Req req, GraphQl.Field f) {
        // Every URI in the config is built on this base, so the app's later calls come back to
        // this server.
        String base = req.base;
        // The country in the request path, or else the first catalogue region. A path country
        // outside the catalogue still gets a config, with inRegion false.
        String region = req.pathCountry != null ? req.pathCountry : catalogue.root.getAsJsonArray("regions").get(0).getAsString();
        String product = product(req);
        // String.valueOf turns a missing Authorization header into the key "null", so all calls
        // without the header share one remembered region. newGuest reads this entry back when
        // registering.
        configRegions.put(String.valueOf(req.header("Authorization")), region);
        JsonObject c = new JsonObject();
        c.addProperty("accountUri", base + "/account");
        c.addProperty("contentUri", base + "/content");
        c.addProperty("locale", catalogue.str("locale"));
        c.addProperty("region", region);
        c.addProperty("availableProduct", product);
        c.addProperty("chromecastAppId", "CC1AD845");
        c.addProperty("oneidCss", base + "/web/identity.css");
        JsonObject csg = new JsonObject();
        csg.addProperty("systemId", "horizon-system");
        // The region is lower-cased here, so region "XX" gives "horizon-channel-xx".
        csg.addProperty("channelId", "horizon-channel-" + region.toLowerCase());
        csg.addProperty("amazonSubmitOrderUri", base + "/v5.5/SubscriberServiceJson.svc/SubmitOrder");
        // The app asks for membership plans with this as the country.
        csg.addProperty("productReference", region);
        c.add("csg", csg);
        // contains compares case-insensitively, so a path country "xx" matches a catalogue region
        // "XX".
        c.addProperty("inRegion", contains(catalogue.root.getAsJsonArray("regions"), region));
        JsonObject pages = new JsonObject();
        // One URL per sub-field selected under pages. A query selecting pages { help } gets
        // "help": base + "/web/help". With no such selection, pages is an empty object.
        for (GraphQl.Field sub : f.selection == null ? List.<GraphQl.Field>of() : f.selection) {
            if (sub.name.equals("pages") && sub.selection != null) {
                for (GraphQl.Field page : sub.selection) {
                    pages.addProperty(page.name, base + "/web/" + page.name);
                }
            }
        }
        c.add("pages", pages);
        JsonObject logins = new JsonObject();
        JsonArray types = new JsonArray();
        // Each login type from the catalogue is wrapped as an object {"type": value}.
        for (JsonElement t : catalogue.root.getAsJsonArray("login_types")) {
            JsonObject lt = new JsonObject();
            lt.add("type", t);
            types.add(lt);
        }
        logins.add("loginType", types);
        c.add("availablePlatformLogins", logins);
        JsonObject avatars = new JsonObject();
        JsonArray ids = new JsonArray();
        // Only the ids of the catalogue avatars are sent, in catalogue order.
        catalogue.root.getAsJsonArray("avatars").forEach(e -> ids.add(e.getAsJsonObject().get("id")));
        avatars.add("avatars", ids);
        c.add("defaultAvatarIds", avatars);
        JsonObject rating = new JsonObject();
        JsonArray values = new JsonArray();
        // Each level's normalizedValue is values.size() before it is added, which is its index.
        // Levels ["A","B","C"] get 0, 1 and 2, and unrestricted() relies on the last index.
        for (JsonElement e : catalogue.root.getAsJsonArray("rating_levels")) {
            JsonObject v = new JsonObject();
            v.add("code", e);
            v.add("name", e);
            v.addProperty("normalizedValue", values.size());
            values.add(v);
        }
        rating.addProperty("name", "BBFC");
        rating.add("values", values);
        c.add("ratingSystem", rating);
        return c;
    }

    /** The product the app asks for (its "product" header); the catalogue serves every product alike. */
    private static String product(BackendServer.Req req) {
        // A missing or empty header gives "default". This value is stored on each guest at
        // registration and echoed back.
        String product = req.header("product");
        return product == null || product.isEmpty() ? "default" : product;
    }

    // ---- identity (plain by rule: any credentials sign in a guest, once registered) ----

    private static String credentialKey(JsonObject in) {
        // The first of these keys with a non-empty value wins, in this order. The key is prefixed
        // with the argument name, e.g. swid "{X}" gives "swid:{X}", so the same value under two
        // providers names two different accounts.
        for (String k : new String[] {"swid", "fbUserId", "idToken", "accessToken", "fbAccessToken"}) {
            String v = s(in, k);
            // For idToken the token's payload part is base64url-decoded as JSON and its sub claim
            // replaces the value. If sub is absent the value becomes null and the loop goes on to
            // the next key.
            if (v != null && k.equals("idToken")) {
                // Google issues a new ID token at each sign-in, with the same subject: the account is the subject's.
                v = s(JsonParser.parseString(new String(Base64.getUrlDecoder().decode(v.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject(), "sub");
            }
            if (v != null && !v.isEmpty()) {
                return k + ":" + v;
            }
        }
        return null;
    }

    private JsonObject signIn(JsonObject in) {
        String key = credentialKey(in);
        if (key == null) {
            throw new GraphQl.Error("GUEST_INVALID_GUEST", 3001, "No credentials given");
        }
        // Unknown credentials give a null id, and guests.get(null) returns null, so they fall
        // through to the 3001 below.
        Guest g = guests.get(credentials.get(key));
        if (g == null) {
            // The app answers this by registering the guest with its sign-up data.
            throw new GraphQl.Error("GUEST_INVALID_GUEST", 3001, "No account for these credentials");
        }
        // Each sign-in adds a fresh session token; earlier tokens of the guest stay valid.
        return guestAnswer(g, newSession(g));
    }

    private JsonObject register(JsonObject in, BackendServer.Req req) {
        String key = credentialKey(in);
        if (key == null) {
            throw new GraphQl.Error("GUEST_INVALID_GUEST_REGISTRATION", 3002, "No credentials given");
        }
        // The credential is checked before the email, so credentials already mapped answer 3034
        // even when the email also exists.
        if (credentials.containsKey(key)) {
            throw new GraphQl.Error("GUEST_ACCOUNT_EXISTS", 3034, "An account exists for these credentials");
        }
        for (Guest other : guests.values()) {
            // Case-insensitive, skipping guests with no email, so any number of accounts without
            // email can coexist. A missing email in the input is null, which never matches.
            if (!other.email.isEmpty() && other.email.equalsIgnoreCase(s(in, "email"))) {
                throw new GraphQl.Error("GUEST_EMAIL_EXISTS", 3041, "An account exists for this email");
            }
        }
        Guest g = newGuest(in, req);
        // Mapped before the answer is built, so from now on signIn with the same credentials finds
        // this guest.
        credentials.put(key, g.guestId);
        server.activateIfNamed(key, g);
        return guestAnswer(g, newSession(g));
    }

    private Guest newGuest(JsonObject in, BackendServer.Req req) {
        Guest g = new Guest();
        g.guestId = UUID.randomUUID().toString();
        // The given swid, or a new upper-case UUID in braces.
        g.swid = s(in, "swid") != null ? s(in, "swid") : "{" + UUID.randomUUID().toString().toUpperCase() + "}";
        g.email = orEmpty(s(in, "email"));
        g.firstName = orEmpty(s(in, "firstName"));
        g.lastName = orEmpty(s(in, "lastName"));
        g.language = s(in, "language");
        g.createdOn = Instant.now().toString();
        g.csgSubscriberId = nextSubscriberId++;
        g.availableProduct = product(req);
        // The region of the config served under the registering call's api token; the first region when none was served.
        String country = configRegions.get(String.valueOf(req.header("Authorization")));
        g.region = country != null && !country.isEmpty() ? country : catalogue.root.getAsJsonArray("regions").get(0).getAsString();
        // Only swid, fbUserId and idToken record a linked provider. A guest registered with just
        // accessToken or fbAccessToken gets none.
        for (String k : new String[] {"swid", "fbUserId", "idToken"}) {
            if (s(in, k) != null) {
                g.linkedProviders.add(k.equals("swid") ? "oneid" : k.equals("fbUserId") ? "facebook" : "google");
            }
        }
        Profile owner = new Profile();
        owner.id = UUID.randomUUID().toString();
        // Named after the first name, or "Profile 1" when there is none.
        owner.displayName = g.firstName.isEmpty() ? "Profile 1" : g.firstName;
        owner.isOwner = true;
        owner.gender = orEmpty(s(in, "gender"));
        // dob must be a JSON primitive read as a long. Any other kind leaves 0, and a non-numeric
        // string makes Gson throw NumberFormatException.
        owner.birthday = in.has("dob") && in.get("dob").isJsonPrimitive() ? in.get("dob").getAsLong() : 0;
        // The first catalogue avatar; an empty avatars array would make get(0) throw.
        owner.avatarId = catalogue.root.getAsJsonArray("avatars").get(0).getAsJsonObject().get("id").getAsString();
        // The owner starts with no rating restriction.
        owner.allowedRatingLevel = unrestricted();
        g.profiles.put(owner.id, owner);
        // Put into guests only after the owner profile exists, so the owner profile is always the
        // guest's first profile.
        guests.put(g.guestId, g);
        return g;
    }

    private String newSession(Guest g) {
        // A random UUID without hyphens: 32 hex characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        g.sessionTokens.add(token);
        return token;
    }

    private JsonObject guestAnswer(Guest g, String sessionToken) {
        JsonObject guest = new JsonObject();
        guest.addProperty("guestId", g.guestId);
        guest.addProperty("sessionToken", sessionToken);
        guest.addProperty("subscriptionStatus", g.subscriptionStatus);
        // The subscriber number is sent as a string, both here and again as memberId.
        guest.addProperty("csgSubscriberId", String.valueOf(g.csgSubscriberId));
        // Each answer asks contentDelivery for a session on the guest's subscriber id, so every
        // sign-in and registration calls it.
        guest.addProperty("paymentSessionToken", server.contentDelivery.openSession(g.csgSubscriberId));
        guest.addProperty("viewingPlanId", g.viewingPlanId);
        guest.addProperty("subscriptionStart", g.subscriptionStart);
        guest.addProperty("memberId", String.valueOf(g.csgSubscriberId));
        guest.addProperty("createdOn", g.createdOn);
        guest.addProperty("firstName", g.firstName);
        guest.addProperty("lastName", g.lastName);
        guest.addProperty("email", g.email);
        guest.addProperty("availableProduct", g.availableProduct);
        guest.addProperty("accountType", g.accountType);
        guest.addProperty("swid", g.swid);
        JsonObject o = new JsonObject();
        o.add("guest", guest);
        return o;
    }

    private JsonObject linkAccount(JsonObject in) {
        // Authenticates from guestData's own guestId and sessionToken. Unlike guest(), it does not
        // look under guest or guestInput.
        Guest g = check(s(in, "guestId"), s(in, "sessionToken"));
        String swid = s(in, "swid");
        if (swid == null || swid.isEmpty()) {
            throw new GraphQl.Error("GUEST_MISSING_LINKING_PARAMETERS", 3035, "No identity to link");
        }
        // A swid already mapped to another guest fails with 3034. Linking the same swid again to
        // the same guest succeeds and changes nothing.
        String owner = credentials.get("swid:" + swid);
        if (owner != null && !owner.equals(g.guestId)) {
            throw new GraphQl.Error("GUEST_ACCOUNT_EXISTS", 3034, "This identity belongs to another account");
        }
        // An earlier swid credential of this guest stays mapped, so after relinking both swids
        // sign in the same guest.
        credentials.put("swid:" + swid, g.guestId);
        g.swid = swid;
        if (!g.linkedProviders.contains("oneid")) {
            g.linkedProviders.add("oneid");
        }
        return status(true);
    }

    // ---- guest session ----

    /** The guest named by the GuestDataInput argument (guestData, guest or guestInput). */
    private Guest guest(Map<String, JsonElement> a) {
        // Tried in the order guestData, guest, guestInput; the first argument that is a JSON
        // object is used.
        JsonObject in = obj(a.get("guestData"));
        if (in == null) in = obj(a.get("guest"));
        if (in == null) in = obj(a.get("guestInput"));
        if (in == null) {
            throw new GraphQl.Error("GUEST_INVALID_OR_MISSING_AUTH", 3008, "Guest data missing");
        }
        return check(s(in, "guestId"), s(in, "sessionToken"));
    }

    private Guest check(String guestId, String sessionToken) {
        Guest g = guestId == null ? null : guests.get(guestId);
        // A missing id, an unknown guest, a missing token and a token not issued to this guest all
        // give the same 3000 error.
        if (g == null || sessionToken == null || !g.sessionTokens.contains(sessionToken)) {
            throw new GraphQl.Error("GUEST_UNAUTHORIZED_SESSION", 3000, "Guest session not valid");
        }
        return g;
    }

    private Profile profile(Guest g, String profileId) {
        // A null or unknown profile id gives error 3005 rather than null, so callers use the
        // result directly.
        Profile p = profileId == null ? null : g.profiles.get(profileId);
        if (p == null) {
            throw new GraphQl.Error("GUEST_PROFILE_DOES_NOT_EXIST", 3005, "No profile " + profileId);
        }
        return p;
    }

    private JsonObject updateTos(Map<String, JsonElement> a) {
        Guest g = guest(a);
        String version = s(a, "tosVersion");
        JsonObject tos = catalogue.root.getAsJsonObject("tos");
        JsonObject o = new JsonObject();
        // Only the catalogue's current versionTag is accepted. Any other version answers status
        // false without an error and leaves tosVersion unchanged.
        if (tos.get("versionTag").getAsString().equals(version)) {
            g.tosVersion = version;
            o.addProperty("status", true);
            o.addProperty("message", "Accepted terms version " + version);
        } else {
            o.addProperty("status", false);
            o.addProperty("message", "No terms version " + version);
        }
        return o;
    }

    private JsonObject guestStatus(Guest g) {
        JsonObject o = new JsonObject();
        // The app plays live TV only for a guest whose status is "OK".
        o.addProperty("status", "active".equals(g.subscriptionStatus) ? "OK" : g.subscriptionStatus);
        o.addProperty("availableProduct", g.availableProduct);
        JsonObject details = new JsonObject();
        details.addProperty("code", g.subscriptionStatus.toUpperCase());
        details.addProperty("name", g.subscriptionStatus);
        details.addProperty("description", "active".equals(g.subscriptionStatus) ? "Subscription active" : "No active subscription");
        o.add("details", details);
        JsonArray messages = new JsonArray();
        JsonObject tos = catalogue.root.getAsJsonObject("tos");
        // A notice is sent only to a guest that accepted some version other than the current one.
        // A guest that never accepted (tosVersion null) gets none.
        if (g.tosVersion != null && !g.tosVersion.equals(tos.get("versionTag").getAsString())) {
            JsonObject m = new JsonObject();
            m.addProperty("title", tos.get("name").getAsString());
            m.addProperty("body", "The terms of use have changed.");
            JsonArray buttons = new JsonArray();
            JsonObject b = new JsonObject();
            b.addProperty("key", "confirm::close");
            b.addProperty("label", "Accept");
            buttons.add(b);
            m.add("buttons", buttons);
            m.addProperty("frequency", "always");
            m.add("start", JsonNull.INSTANCE);
            m.add("end", JsonNull.INSTANCE);
            messages.add(m);
        }
        o.add("globalMessages", messages);
        return o;
    }

    private JsonObject marketing(Map<String, JsonElement> a) {
        String email = s(a, "email");
        // The only email check is that it contains "@". An unknown but well-formed email answers
        // "unsubscribed" without an error.
        if (email == null || !email.contains("@")) {
            throw new GraphQl.Error("GUEST_INVALID_PARAMETER", 3026, "Email not valid");
        }
        boolean any = false;
        // Every guest with the email, compared case-insensitively, gets the list flags. any is
        // taken from the last matching guest's whole marketing map, so a list subscribed in an
        // earlier call keeps the answer "subscribed".
        for (Guest g : guests.values()) {
            if (g.email.equalsIgnoreCase(email)) {
                JsonArray lists = a.get("lists") != null && a.get("lists").isJsonArray() ? a.get("lists").getAsJsonArray() : new JsonArray();
                for (JsonElement l : lists) {
                    JsonObject item = l.getAsJsonObject();
                    // An item without subscribe counts as unsubscribing from that list.
                    g.marketing.put(s(item, "name"), item.has("subscribe") && item.get("subscribe").getAsBoolean());
                }
                any = g.marketing.containsValue(true);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", any ? "subscribed" : "unsubscribed");
        return o;
    }

    // ---- profiles ----

    private JsonObject profileJson(Profile p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("displayName", p.displayName);
        o.addProperty("isOwner", p.isOwner);
        o.addProperty("gender", p.gender);
        // Only whether a passcode exists is sent, never the passcode itself.
        o.addProperty("hasPasscode", p.passcode != null && !p.passcode.isEmpty());
        o.addProperty("allowedRatingLevel", p.allowedRatingLevel);
        o.addProperty("avatarId", p.avatarId);
        JsonArray flags = new JsonArray();
        p.onboardingFlags.forEach(flags::add);
        o.add("onboardingFlags", flags);
        o.addProperty("birthday", p.birthday);
        return o;
    }

    /** No restriction: the last rating level, as the rating system's normalised value (its index) that the app sends back. */
    private String unrestricted() {
        // rating_levels size minus one: five levels give "4".
        return String.valueOf(catalogue.root.getAsJsonArray("rating_levels").size() - 1);
    }

    private JsonArray profiles(Guest g) {
        JsonArray out = new JsonArray();
        g.profiles.values().forEach(p -> out.add(profileJson(p)));
        return out;
    }

    private JsonObject createProfile(Guest g, Map<String, JsonElement> a) {
        String name = s(a, "displayName");
        if (name == null || name.trim().isEmpty()) {
            throw new GraphQl.Error("GUEST_INVALID_PARAMETER", 3026, "A profile needs a name");
        }
        // Checked before the new profile is added, so a guest with six profiles fails with 3006.
        if (g.profiles.size() >= MAX_PROFILES) {
            throw new GraphQl.Error("GUEST_INVALID_WRITE", 3006, "No more than " + MAX_PROFILES + " profiles");
        }
        Profile p = new Profile();
        p.id = UUID.randomUUID().toString();
        // Trimmed, so "  Kids " is stored as "Kids". createProfile rejects a name that trims to
        // empty.
        p.displayName = name.trim();
        p.gender = orEmpty(s(a, "gender"));
        p.birthday = a.get("dob") != null && a.get("dob").isJsonPrimitive() ? a.get("dob").getAsLong() : 0;
        p.avatarId = s(a, "avatarId");
        // An absent rating level defaults to unrestricted. The passcode is stored as given and may
        // be null, meaning none.
        p.allowedRatingLevel = s(a, "allowedRatingLevel") != null ? s(a, "allowedRatingLevel") : unrestricted();
        p.passcode = s(a, "passcode");
        g.profiles.put(p.id, p);
        JsonObject o = status(true);
        o.add("profile", profileJson(p));
        return o;
    }

    private JsonObject updateProfile(Guest g, Map<String, JsonElement> a) {
        Profile p = profile(g, s(a, "profileId"));
        // Arguments that are absent leave their field as it was; only non-null strings change a
        // field.
        if (s(a, "displayName") != null) p.displayName = s(a, "displayName");
        if (s(a, "allowedRatingLevel") != null) p.allowedRatingLevel = s(a, "allowedRatingLevel");
        if (s(a, "avatarId") != null) p.avatarId = s(a, "avatarId");
        // The app turns a PIN off by sending the word null.
        if (s(a, "passcode") != null) p.passcode = "null".equals(s(a, "passcode")) ? null : s(a, "passcode");
        // The flags are replaced, not merged: an empty array clears them, and each element is read
        // with getAsString.
        if (a.get("onboardingFlags") != null && a.get("onboardingFlags").isJsonArray()) {
            p.onboardingFlags = new ArrayList<>();
            for (JsonElement e : a.get("onboardingFlags").getAsJsonArray()) {
                p.onboardingFlags.add(e.getAsString());
            }
        }
        JsonObject o = status(true);
        o.add("profile", profileJson(p));
        return o;
    }

    private JsonObject deleteProfile(Guest g, String profileId) {
        Profile p = profile(g, profileId);
        // The owner profile stays, so a guest always keeps at least one profile, which position()
        // relies on.
        if (p.isOwner) {
            throw new GraphQl.Error("GUEST_BAD_PROFILE_ID", 3007, "The owner profile can't be deleted");
        }
        g.profiles.remove(profileId);
        return status(true);
    }

    /** The passcode arrives either as typed or as its SHA-256 hex (the app sends both forms). */
    private JsonObject checkPasscode(Guest g, Map<String, JsonElement> a) {
        Profile p = profile(g, s(a, "profileId"));
        String given = orEmpty(s(a, "passcode"));
        // True when the profile has no passcode. Otherwise the given value must equal the stored
        // passcode, or equal its SHA-256 hex digest in either case. A stored "1234" accepts "1234"
        // or its 64-character digest.
        boolean ok = p.passcode == null || p.passcode.isEmpty()
                || given.equals(p.passcode) || given.equalsIgnoreCase(sha256Hex(p.passcode));
        return status(ok);
    }

    static String sha256Hex(String s) {
        try {
            // The digest is taken over the UTF-8 bytes, and each byte is written as two lower-case
            // hex digits, giving 64 characters. Every Java platform must provide SHA-256, so the
            // catch only wraps a checked exception.
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- devices ----

    private JsonArray devices(Guest g) {
        // Only id, name, creation time and type are listed.
        JsonArray out = new JsonArray();
        for (Device d : g.devices) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("name", d.name);
            o.addProperty("createdOn", d.createdOn);
            o.addProperty("type", d.type);
            out.add(o);
        }
        return out;
    }

    private JsonObject registerDevice(Guest g, Map<String, JsonElement> a, BackendServer.Req req) {
        // Arguments may be flat or nested under "device". When nested, only the nested object is
        // read for the device fields.
        Map<String, JsonElement> dev = a;
        if (obj(a.get("device")) != null) {
            dev = obj(a.get("device")).asMap();
        }
        // The first non-null of these keys, and failing that the Device-ID header. Neither
        // present, or an empty value, gives 2000.
        String id = first(dev, "deviceId", "registrationId", "deviceToken", "id");
        if (id == null) id = req.header("Device-ID");
        if (id == null || id.isEmpty()) {
            throw new GraphQl.Error("DEVICE_BAD_REQUEST", 2000, "No device id");
        }
        Device d = findDevice(g, id);
        if (d == null) {
            if (g.devices.size() >= MAX_DEVICES) {
                throw new GraphQl.Error("DEVICE_MAX_DEVICE_REACHED", 2004, "No more than " + MAX_DEVICES + " devices");
            }
            d = new Device();
            d.id = id;
            d.createdOn = Instant.now().toString();
            g.devices.add(d);
        }
        // Name, OS and type are overwritten on every registration. A key that is absent sets the
        // field to "".
        d.name = orEmpty(first(dev, "deviceName", "name"));
        d.os = orEmpty(first(dev, "deviceOS", "os", "deviceOs"));
        d.type = orEmpty(first(dev, "deviceType", "type"));
        JsonObject o = status(true);
        o.addProperty("deviceId", d.id);
        // The count after any new device was added.
        o.addProperty("numDevices", g.devices.size());
        return o;
    }

    private static Device findDevice(Guest g, String id) {
        for (Device d : g.devices) {
            if (d.id.equals(id)) return d;
        }
        return null;
    }

    /** The guest that registered this device id, for the REST calls that carry only Device-ID. */
    Guest guestByDevice(String deviceId) {
        // The first guest in registration order that lists the device id, so an id registered by
        // two guests resolves to the earlier one.
        if (deviceId == null) return null;
        for (Guest g : guests.values()) {
            if (findDevice(g, deviceId) != null) return g;
        }
        return null;
    }

    Guest guestBySubscriber(int subscriberId) {
        for (Guest g : guests.values()) {
            if (g.csgSubscriberId == subscriberId) return g;
        }
        return null;
    }

    private JsonObject deleteAllDevices(Guest g, String keepId) {
        int before = g.devices.size();
        // Removes every device whose id differs from keepId, and a null keepId removes them all.
        // numDeleted is the size before minus after: four devices, keeping one, gives 3.
        g.devices.removeIf(d -> !d.id.equals(keepId));
        JsonObject o = status(true);
        o.addProperty("numDeleted", before - g.devices.size());
        return o;
    }

    private JsonObject pushRegistration(Guest g, String token, boolean on) {
        if (token == null || token.isEmpty()) {
            throw new GraphQl.Error("DEVICE_BAD_REQUEST", 2000, "No device token");
        }
        // add and remove report whether the set changed. Either way the test below is true, so
        // repeating a registration or removing an absent token still answers true.
        boolean changed = on ? g.pushTokens.add(token) : g.pushTokens.remove(token);
        return status(changed || on == g.pushTokens.contains(token));
    }

    // ---- favourites ----

    private JsonObject favorites(Guest g, Map<String, JsonElement> a) {
        Profile p = profile(g, s(a, "profileId"));
        // Without a numeric pageSize, every favourite is listed.
        int pageSize = a.get("pageSize") != null && a.get("pageSize").isJsonPrimitive() ? a.get("pageSize").getAsInt() : Integer.MAX_VALUE;
        List<String> ids = new ArrayList<>(p.favorites.keySet());
        // Reversed so that the newest favourites come first.
        java.util.Collections.reverse(ids);
        JsonArray edges = new JsonArray();
        for (String id : ids.subList(0, Math.min(pageSize, ids.size()))) {
            JsonObject node = new JsonObject();
            node.addProperty("isFavorited", true);
            node.addProperty("contentId", id);
            node.addProperty("contentType", p.favorites.get(id));
            JsonObject edge = new JsonObject();
            edge.add("node", node);
            edges.add(edge);
        }
        JsonObject o = new JsonObject();
        o.add("edges", edges);
        // The total number of favourites, not the size of the page.
        o.addProperty("totalCount", p.favorites.size());
        return o;
    }

    private JsonObject saveFavorite(Guest g, Map<String, JsonElement> a) {
        Profile p = profile(g, s(a, "profileId"));
        String id = s(a, "contentId");
        // Only content the catalogue knows can be saved or removed; anything else gives 3026.
        JsonObject item = catalogue.item(id);
        if (item == null) {
            throw new GraphQl.Error("GUEST_INVALID_PARAMETER", 3026, "No content " + id);
        }
        // Missing or non-boolean isFavorited counts as false and removes the favourite.
        boolean fav = a.get("isFavorited") != null && a.get("isFavorited").isJsonPrimitive() && a.get("isFavorited").getAsBoolean();
        if (fav) {
            // Removing first moves a favourite saved again to the end of the map.
            // LinkedHashMap.put on an existing key keeps the old position, so this puts it first
            // in favorites().
            p.favorites.remove(id);
            // The client's contentType if given, otherwise the type the catalogue gives the item.
            p.favorites.put(id, s(a, "contentType") != null ? s(a, "contentType") : Catalogue.type(item));
        } else {
            p.favorites.remove(id);
        }
        JsonObject favorite = new JsonObject();
        favorite.addProperty("isFavorited", p.favorites.containsKey(id));
        favorite.addProperty("contentId", id);
        JsonObject o = status(true);
        o.add("favorite", favorite);
        return o;
    }

    // ---- inbox and coupons ----

    private JsonObject inbox(Guest g, String profileId) {
        Profile p = profile(g, profileId);
        JsonArray messages = new JsonArray();
        int unread = 0;
        for (JsonElement e : catalogue.root.getAsJsonArray("inbox")) {
            JsonObject m = e.getAsJsonObject();
            // A message with no stored state counts as unread; hidden messages are left out of
            // both the list and the count.
            String state = p.inboxStates.getOrDefault(m.get("id").getAsString(), "unread");
            if ("hidden".equals(state)) {
                continue;
            }
            if ("unread".equals(state)) {
                unread++;
            }
            // Copied before state is added, so the catalogue's own message object is not modified.
            JsonObject out = server.withBase(m.deepCopy());
            out.addProperty("state", state);
            // Rewritten as a string, so a numeric 2 is sent as "2".
            out.addProperty("seasonNumber", m.get("seasonNumber").getAsString());
            messages.add(out);
        }
        JsonObject o = new JsonObject();
        o.add("messages", messages);
        o.addProperty("unreadCount", unread);
        return o;
    }

    private JsonObject updateMessage(Guest g, Map<String, JsonElement> a) {
        Profile p = profile(g, s(a, "profileId"));
        String id = s(a, "inboxMessageId");
        // Lower-cased, so "READ" is accepted and stored as "read". A missing state becomes "" and
        // is rejected.
        String state = orEmpty(s(a, "state")).toLowerCase();
        boolean known = false;
        for (JsonElement e : catalogue.root.getAsJsonArray("inbox")) {
            // The id must be one of the catalogue's inbox messages. The state is stored per
            // profile even for a message that was never listed.
            known |= e.getAsJsonObject().get("id").getAsString().equals(id);
        }
        if (!known || !(state.equals("read") || state.equals("unread") || state.equals("hidden"))) {
            throw new GraphQl.Error("GUEST_INVALID_PARAMETER", 3026, "No message " + id + " or state " + state);
        }
        p.inboxStates.put(id, state);
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        return o;
    }

    private JsonObject grantCoupon(Guest g, String couponId) {
        JsonObject coupon = null;
        // Scans the whole list, so if ids repeat the last matching coupon is used.
        for (JsonElement e : catalogue.root.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(couponId)) coupon = e.getAsJsonObject();
        }
        if (coupon == null) {
            throw new GraphQl.Error("GUEST_GRANT_COUPON_FAILED", 3022, "No coupon " + couponId);
        }
        // The list is created before the limit check, so even a refused grant leaves an entry for
        // the coupon.
        List<String> codes = g.redemptionCodes.computeIfAbsent(couponId, k -> new ArrayList<>());
        if (codes.size() >= MAX_CODES_PER_COUPON) {
            throw new GraphQl.Error("GUEST_COUPON_MAX_REACHED", 3021, "All " + MAX_CODES_PER_COUPON + " codes of this coupon granted");
        }
        // The coupon prefix, a hyphen, and the first 8 characters of a random UUID (hex digits)
        // upper-cased, e.g. "PFX-1A2B3C4D".
        String code = coupon.get("prefix").getAsString() + "-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        codes.add(code);
        JsonObject o = new JsonObject();
        o.addProperty("redemptionCode", code);
        o.addProperty("couponId", couponId);
        return o;
    }

    private JsonArray redemptionCodes(Guest g, String couponId) {
        JsonArray out = new JsonArray();
        // A null or empty couponId lists every code of the guest. Codes come grouped by coupon in
        // the order each coupon was first granted.
        g.redemptionCodes.forEach((id, codes) -> codes.forEach(code -> {
            if (couponId == null || couponId.isEmpty() || couponId.equals(id)) {
                JsonObject o = new JsonObject();
                o.addProperty("couponId", id);
                o.addProperty("redemptionCode", code);
                out.add(o);
            }
        }));
        return out;
    }

    // ---- subscription (billing is not rebuilt: it answers unpaid) ----

    private JsonObject paymentToken(Guest g) {
        JsonObject guest = new JsonObject();
        guest.addProperty("paymentSessionToken", server.contentDelivery.openSession(g.csgSubscriberId));
        guest.addProperty("viewingPlanId", g.viewingPlanId);
        guest.addProperty("subscriptionStart", g.subscriptionStart);
        // "subscription" only for an active guest, and an empty string otherwise.
        guest.addProperty("pricingPlanType", "active".equals(g.subscriptionStatus) ? "subscription" : "");
        JsonArray providers = new JsonArray();
        g.linkedProviders.forEach(providers::add);
        guest.add("linkedAuthenticationProviders", providers);
        JsonObject o = new JsonObject();
        o.add("guest", guest);
        return o;
    }

    private JsonArray membershipPlans(String planTypes, String country) {
        JsonArray out = new JsonArray();
        // An empty or missing country lists plans for every region. A country not in the catalogue
        // gives an empty list, not an error.
        if (country != null && !country.isEmpty() && !contains(catalogue.root.getAsJsonArray("regions"), country.toUpperCase())) {
            return out;
        }
        for (JsonElement e : catalogue.root.getAsJsonArray("membership_plans")) {
            String type = e.getAsJsonObject().get("iapType").getAsString();
            // planTypes is split on commas with no trimming, so "a, b" matches "a" but not "b". A
            // null planTypes keeps every plan.
            if (planTypes == null || List.of(planTypes.split(",")).contains(type)) {
                out.add(e);
            }
        }
        return out;
    }

    /** No payment can be confirmed (billing answers unpaid), so the status stays what it is. */
    private JsonObject finalizeSubscription(Guest g) {
        JsonObject sub = new JsonObject();
        // Sends back the status the guest already has.
        sub.addProperty("status", g.subscriptionStatus);
        JsonObject o = new JsonObject();
        o.add("subscription", sub);
        return o;
    }

    private JsonArray csgContent(Guest g, String coreId) {
        JsonArray out = new JsonArray();
        JsonObject item = catalogue.item(coreId);
        // Only catalogue items with a product_id give an entry, and such an item must also have
        // pricing_plan_id and name. An unknown id gives an empty array.
        if (item != null && item.has("product_id")) {
            JsonObject o = new JsonObject();
            o.addProperty("isAvailable", "active".equals(g.subscriptionStatus));
            o.addProperty("isDisabled", false);
            o.addProperty("coreId", coreId);
            o.addProperty("planId", g.viewingPlanId);
            o.addProperty("productId", item.get("product_id").getAsString());
            o.addProperty("pricingPlanId", item.get("pricing_plan_id").getAsString());
            o.addProperty("name", item.get("name").getAsString());
            out.add(o);
        }
        return out;
    }

    // ---- progress, activity and events ----

    private JsonObject logEvents(Guest g, Map<String, JsonElement> a) {
        Profile p = profile(g, s(a, "profileId"));
        JsonArray failed = new JsonArray();
        // A missing or non-array events argument logs nothing and answers status true.
        JsonArray events = a.get("events") != null && a.get("events").isJsonArray() ? a.get("events").getAsJsonArray() : new JsonArray();
        for (JsonElement e : events) {
            JsonObject ev = e.getAsJsonObject();
            String contentId = s(ev, "contentId");
            if (contentId == null || catalogue.item(contentId) == null) {
                // A rejected event is reported by its eventId, or by a JSON null when it has none.
                failed.add(ev.has("eventId") ? ev.get("eventId") : JsonNull.INSTANCE);
                continue;
            }
            // The client's own event object is kept. A later event with a currentPosition for the
            // same content overwrites the stored position.
            p.events.add(ev);
            if (ev.has("currentPosition") && ev.get("currentPosition").isJsonPrimitive()) {
                p.positions.put(contentId, ev.get("currentPosition").getAsDouble());
            }
            // Each accepted event counts one view of the content.
            server.recordView(contentId);
        }
        // True only when no event was rejected. Valid events in the same call are kept even when
        // others fail.
        JsonObject o = status(failed.isEmpty());
        o.add("failed", failed);
        return o;
    }

    private JsonObject event(Guest g, String profileId, String contentId) {
        Profile p = profile(g, profileId);
        JsonObject o = new JsonObject();
        o.addProperty("currentPosition", p.positions.getOrDefault(contentId, 0d));
        return o;
    }

    /** Latest content first, each once, with its position; filtered by types and root content. */
    private JsonObject recentActivity(Guest g, Map<String, JsonElement> a) {
        Profile p = profile(g, s(a, "profileId"));
        int limit = a.get("limit") != null && a.get("limit").isJsonPrimitive() ? a.get("limit").getAsInt() : 20;
        String types = s(a, "types");
        String root = s(a, "rootContentId");
        JsonArray list = new JsonArray();
        Set<String> seen = new HashSet<>();
        // Walks the events from newest to oldest and stops once limit entries are listed. seen
        // keeps each content id to its newest event only.
        for (int i = p.events.size() - 1; i >= 0 && list.size() < limit; i--) {
            JsonObject ev = p.events.get(i);
            String id = s(ev, "contentId");
            JsonObject item = catalogue.item(id);
            if (item == null || !seen.add(id)) continue;
            // types is a comma-separated list compared, untrimmed, with the catalogue type of the
            // item.
            if (types != null && !types.isEmpty() && !List.of(types.split(",")).contains(Catalogue.type(item))) continue;
            // With a rootContentId, an event is kept when that id is the event's own
            // rootContentId, the content id itself, or the item's show_id or album_id.
            if (root != null && !root.isEmpty() && !root.equals(s(ev, "rootContentId")) && !root.equals(id)
                    && !root.equals(Catalogue.field(item, "show_id")) && !root.equals(Catalogue.field(item, "album_id"))) continue;
            JsonObject out = server.withBase(catalogue.expand(item));
            out.addProperty("current_position", p.positions.getOrDefault(id, 0d));
            // Each entry is the expanded item serialized as a JSON string inside the array, not a
            // nested object.
            list.add(new JsonPrimitive(out.toString()));
        }
        JsonObject o = new JsonObject();
        o.add("recentActivityList", list);
        return o;
    }

    /** Positions of the given contents for the REST recent-activity call. */
    double position(Guest g, String profileId, String contentId) {
        // An unknown profile id falls back to the first profile. For a guest made by newGuest that
        // is the owner, which can't be deleted.
        Profile p = g.profiles.get(profileId);
        if (p == null) {
            p = g.profiles.values().iterator().next();
        }
        return p.positions.getOrDefault(contentId, 0d);
    }

    void setPosition(Guest g, String contentId, double seconds) {
        for (Profile p : g.profiles.values()) {
            // Only the owner profile gets the position.
            if (p.isOwner) p.positions.put(contentId, seconds);
        }
    }

    /** Whether a live TV token for this channel was issued and is still within its ttl. */
    boolean liveTokenValid(String channelId, String token) {
        // A null token is never valid. The key has the same "channelId/token" form that
        // liveTvToken stores.
        Long expiry = token == null ? null : liveTokens.get(channelId + "/" + token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private JsonObject liveTvToken(Guest g, String channelId) {
        // The channel is checked first, so an unknown channel gives 3026 even for a guest without
        // a subscription.
        if (catalogue.channel(channelId) == null) {
            throw new GraphQl.Error("GUEST_INVALID_PARAMETER", 3026, "No channel " + channelId);
        }
        if (!"active".equals(g.subscriptionStatus)) {
            throw new GraphQl.Error("GUEST_SUBSCRIPTION_INCOMPLETE", 3040, "No active subscription");
        }
        String token = UUID.randomUUID().toString();
        int ttl = 300;
        // 300 seconds: the expiry is now plus 300000 ms.
        liveTokens.put(channelId + "/" + token, System.currentTimeMillis() + ttl * 1000L);
        JsonObject o = new JsonObject();
        o.addProperty("ttl", ttl);
        // The app adds it to the channel's stream URL as a query parameter (name=value).
        o.addProperty("token", "token=" + token);
        return o;
    }

    // ---- helpers ----

    private static JsonObject status(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        return o;
    }

    static JsonObject obj(JsonElement e) {
        // Null for an absent element or any element that is not a JSON object, e.g. a string or an
        // array.
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String s(JsonObject o, String key) {
        return o == null ? null : s(o.get(key));
    }

    static String s(Map<String, JsonElement> a, String key) {
        return s(a.get(key));
    }

    /**
     * Numbers and booleans come back as their text, e.g. 42 as "42". A JSON null, an object or an
     * array gives null.
     */
    private static String s(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /**
     * The value of the first key whose value is a primitive, or null if none has one.
     */
    private static String first(Map<String, JsonElement> a, String... keys) {
        for (String k : keys) {
            if (s(a, k) != null) return s(a, k);
        }
        return null;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Case-insensitive, so "gb" matches "GB". Every element must be a primitive for getAsString.
     */
    static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equalsIgnoreCase(v)) return true;
        }
        return false;
    }
}
