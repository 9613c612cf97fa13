/*
 * Tests HorizonHttpClient end to end over a started Volley queue against a JDK HttpServer on a
 * free loopback port. IHorizonConfig is a dynamic proxy that answers every getter from a map, so
 * tests change what the client reads by changing map entries. Each handler checks the request's
 * method, path, query, headers and body, and answers success JSON only when all checks pass;
 * otherwise it returns an error or empty reply. Callbacks set AtomicReferences that tests wait on
 * with runUntil. Calls to handleGlobalError and setConfig are recorded so tests can see what the
 * client reported and stored.
 */
package com.evtetec.horizonhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static server.RunningBackend.runUntil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.evtetec.horizonhttp.datamodel.GraphQlErrorCode;
import com.evtetec.horizonhttp.datamodel.GuestStatusResponseModel;
import com.evtetec.horizonhttp.datamodel.config.ConfigResponseModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.evtetec.horizonhttp.datamodel.modules.HorizonPage;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives HorizonHttpClient over a real Volley queue against a small listener on this machine that
 * checks each request and answers from it.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizonHttpClientTest {

    private HttpServer server;
    private RequestQueue queue;
    private HorizonHttpClient client;
    /**
     * Keys are IHorizonConfig method names and values are what those methods return; tests
     * overwrite entries between calls.
     */
    private final Map<String, Object> config = new HashMap<>();
    /**
     * Last error the client passed to handleGlobalError.
     */
    private final AtomicReference<HorizonHttpError> globalError = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back below to form the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/account", this::answerGuest);
        server.createContext("/content/page/", this::answerPage);
        server.createContext("/config", this::answerConfig);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The preloaded config points the account and content URIs at this server, so client
        // requests reach the handlers registered above.
        config.put("getConfig", ConfigResponseModel.fromJson("{\"data\":{\"config\":{\"accountUri\":\"" + base
                + "/account\",\"contentUri\":\"" + base + "/content\"}}}"));
        config.put("getProduct", "uk");
        config.put("getDefaultProduct", "gb");
        config.put("getConfigUrl", base + "/config");
        config.put("getDevicePlatform", "android");
        config.put("getApiToken", "api-token");
        config.put("getGuestId", "guest-1");
        config.put("getSessionToken", "session-1");
        config.put("getDeviceApp", "app");
        // The page handler expects Device-Platform to be this name with its parentheses removed,
        // so the client must send it in that form.
        config.put("getDeviceName", "Pixel (5)");
        config.put("getDeviceId_2", "device-1");
        // Each call returns the map entry under the method's name, or null when absent;
        // handleGlobalError and setConfig also record their first argument.
        IHorizonConfig horizonConfig = (IHorizonConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IHorizonConfig.class}, (proxy, method, args) -> {
                    if (method.getName().equals("handleGlobalError")) {
                        globalError.set((HorizonHttpError) args[0]);
                    } else if (method.getName().equals("setConfig")) {
                        config.put("stored", args[0]);
                    }
                    return config.get(method.getName());
                });

        File cacheDir = Files.createTempDirectory("volley").toFile();
        queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // The queue dispatches nothing until started; tearDown stops it and the server after each
        // test.
        queue.start();
        client = new HorizonHttpClient(RuntimeEnvironment.getApplication(), horizonConfig, queue);
    }

    @After
    public void tearDown() {
        queue.stop();
        server.stop(0);
    }

    /** GraphQL: POST {account}?guestStatus with {query, variables}; a bad session gets errors. */
    private void answerGuest(HttpExchange exchange) throws java.io.IOException {
        JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The body is parsed before any check, so a body that is not JSON or lacks variables.guest
        // throws in the handler instead of getting the error reply.
        JsonObject guest = body.getAsJsonObject("variables").getAsJsonObject("guest");
        boolean ok = "POST".equals(exchange.getRequestMethod()) && "/account".equals(exchange.getRequestURI().getPath())
                && "guestStatus".equals(exchange.getRequestURI().getQuery())
                && "Bearer api-token".equals(exchange.getRequestHeaders().getFirst("Authorization"))
                && body.get("query").getAsString().contains("guestStatus(guestData: $guest)")
                && "guest-1".equals(guest.get("guestId").getAsString())
                && "session-1".equals(guest.get("sessionToken").getAsString());
        // On success availableProduct echoes the product header, showing which product the client
        // sent; on failure the reply carries error code 3000.
        String answer = ok
                ? "{\"data\":{\"guestStatus\":{\"status\":\"OK\",\"availableProduct\":\""
                        + exchange.getRequestHeaders().getFirst("product") + "\"}}}"
                : "{\"data\":null,\"errors\":[{\"message\":\"session expired\",\"code\":3000}]}";
        send(exchange, answer);
    }

    /** GraphQL config: the product header picks the config; an unknown product gets errors. */
    private void answerConfig(HttpExchange exchange) throws java.io.IOException {
        String product = exchange.getRequestHeaders().getFirst("product");
        // Only the config query is accepted and product xx gets error 4003; the account URI ends
        // in the product, so a test can tell which one was sent.
        boolean ok = "config".equals(exchange.getRequestURI().getQuery()) && !"xx".equals(product);
        send(exchange, ok ? "{\"data\":{\"config\":{\"accountUri\":\"http://account/" + product + "\"}}}"
                : "{\"errors\":[{\"message\":\"no product\",\"code\":4003}]}");
    }

    /** REST: GET {content}/page/<slug> with the device headers; the page is named after its slug. */
    private void answerPage(HttpExchange exchange) throws java.io.IOException {
        // The slug is everything after /content/page/; for example /content/page/home gives home
        // and page id p-home.
        String slug = exchange.getRequestURI().getPath().substring("/content/page/".length());
        boolean ok = "GET".equals(exchange.getRequestMethod())
                && "device-1".equals(exchange.getRequestHeaders().getFirst("Device-ID"))
                && "Pixel 5".equals(exchange.getRequestHeaders().getFirst("Device-Platform"));
        // A failed check gets {} rather than an HTTP error, because send always uses status 200.
        send(exchange, ok ? "{\"id\":\"p-" + slug + "\",\"name\":\"" + slug + "\",\"page_type\":\"movie\",\"items\":[{\"type\":\"hero\","
                + "\"items\":[{\"type\":\"movie\",\"id\":\"m1\",\"name\":\"Film\",\"length\":5400}]}]}" : "{}");
    }

    private static void send(HttpExchange exchange, String answer) throws java.io.IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // The exact byte length is declared before the body is written; close ends the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static <T> T await(AtomicReference<T> result) {
        // Waits with a bound of 10 passed to runUntil until a callback has set the reference.
        runUntil(10, () -> result.get() != null);
        return result.get();
    }

    @Test
    public void guestStatusGoesAsGraphQlAndItsAnswerIsParsed() throws Exception {
        AtomicReference<GuestStatusResponseModel> ok = new AtomicReference<>();
        // fail throws, so an error callback fails the test with the error's text.
        client.getGuestStatus(ok::set, e -> fail(e));

        GuestStatusResponseModel status = await(ok);
        assertEquals("OK", status.getGuestStatus());
        // uk is the getProduct value sent as the product header and echoed back by the handler.
        assertEquals("uk", status.getGuestAvailableProduct());
        assertFalse(status.hasErrors());
    }

    @Test
    public void graphQlErrorsReachTheErrorListenerWithTheirMappedCode() throws Exception {
        // This token fails the handler's session check, producing the 3000 error reply.
        config.put("getSessionToken", "expired");
        AtomicReference<HorizonHttpError> error = new AtomicReference<>();
        client.getGuestStatus(r -> fail(null), error::set);

        HorizonHttpError err = await(error);
        assertNotNull(err.getError());
        assertTrue(err.getErrorResponse().hasErrors());
        // The client must map code 3000 to GUEST_UNAUTHORIZED_SESSION.
        assertEquals(GraphQlErrorCode.GUEST_UNAUTHORIZED_SESSION, err.getErrorResponse().getError().getErrorCodeNumber());
        assertEquals("session expired", err.getErrorResponse().getError().getMessage());
        // The same error object also reaches the config's global handler.
        assertSame(err, globalError.get());
    }

    @Test
    public void aConfigWithoutErrorsIsStoredAndOneWithErrorsIsOnlyHandedOn() throws Exception {
        AtomicReference<ConfigResponseModel> ok = new AtomicReference<>();
        // With true the request carries the default product gb, as the returned account URI shows;
        // with false below it carries getProduct.
        client.getConfig(true, ok::set, e -> fail(e));
        ConfigResponseModel defaultConfig = await(ok);
        assertEquals("http://account/gb", defaultConfig.getAccountUri());
        assertSame(defaultConfig, config.get("stored"));

        config.put("getProduct", "xx");
        ok.set(null);
        // For product xx the success callback still receives a model carrying the error, and
        // setConfig is not called, so the earlier stored config stays.
        client.getConfig(false, ok::set, e -> fail(e));
        ConfigResponseModel failed = await(ok);
        assertEquals(GraphQlErrorCode.PRODUCT_NOT_FOUND, failed.getError().getErrorCodeNumber());
        assertSame(defaultConfig, config.get("stored"));
    }

    @Test
    public void aFetchedPageIsParsedAndFoundInTheCacheUnderItsProfile() throws Exception {
        // Nothing is cached for this profile and path before the first fetch.
        assertFalse(client.isPageCached("profile-1", "/page/home"));
        AtomicReference<HorizonPage> ok = new AtomicReference<>();
        client.getPage("profile-1", "/page/home", ok::set, e -> fail(e));

        HorizonPage page = await(ok);
        assertEquals("p-home", page.getId());
        assertEquals("movie", page.getPageType());
        MovieItemModel movie = (MovieItemModel) page.getItems().get(0).getItems().get(0);
        // The nested hero item's type field selects MovieItemModel, whose length comes from the
        // JSON.
        assertEquals(5400, movie.getLength());
        assertTrue(client.isPageCached("profile-1", "/page/home"));
        // The same path under another profile misses, so the profile is part of the cache key.
        assertFalse(client.isPageCached("profile-2", "/page/home"));
    }

    private static void fail(HorizonHttpError e) {
        // Callers pass null when the unexpected callback carries no error, so the message part is
        // added only when an error is present.
        throw new AssertionError("unexpected callback" + (e != null && e.getError() != null ? ": " + e.getError() : ""));
    }
}
