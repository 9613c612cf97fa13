/*
 * Exercises the shared web service client against a LocalService whose handler turns each request
 * path and body into a JSON answer and records every call. Tests therefore check both the parsed
 * responses and what was sent. Each test builds its own LocalService, and initBaseRequest sets the
 * client's base request up for it before any call; the service is stopped after each test. The
 * tests cover sync calls, response caching, merged calls that combine a metadata answer with a
 * context answer, session recreation after an expiry fault, the mapping of faults to exceptions,
 * calls after 404 answers, and stacked calls.
 */
package sdk.contentdirect.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static server.RunningBackend.runUntil;

import android.content.Context;

import com.cd.sdk.lib.models.enums.Enums;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.contentdirect.common.models.UserDeviceAuthInfo;
import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.json.StackedJsonClientDelegate;
import sdk.contentdirect.webservice.message.CreateSession;
import sdk.contentdirect.webservice.message.CreateSubscriber;
import sdk.contentdirect.webservice.message.Login;
import sdk.contentdirect.webservice.message.RetrieveMediaMetadata;
import sdk.contentdirect.webservice.message.RetrieveMergedPerson;
import sdk.contentdirect.webservice.message.RetrieveMergedProduct;
import sdk.contentdirect.webservice.message.RetrieveMergedStorefrontPage;
import sdk.contentdirect.webservice.message.SearchProductsByCoupon;
import sdk.contentdirect.webservice.message.StackedRequestBase;
import sdk.contentdirect.webservice.message.StackedResponseBase;
import sdk.contentdirect.webservice.message.ViewContent;
import sdk.contentdirect.webservice.models.Address;
import sdk.contentdirect.webservice.models.CatalogItem;
import sdk.contentdirect.webservice.models.MergedStorefrontPage;
import sdk.contentdirect.webservice.models.PersonRelatedProductThumbnail;
import sdk.contentdirect.webservice.models.StorefrontPageContentBucket;
import sdk.contentdirect.webservice.util.Enumerations;
import sdk.contentdirect.webservice.util.Fault;
import sdk.contentdirect.webservice.util.WebServiceException;

@RunWith(RobolectricTestRunner.class)
public class CDWebServiceClientTest {

    /**
     * A ViewContent answer with one viewable media, used wherever a call should succeed.
     */
    private static final String VIEWABLE = "{\"ViewContentReference\":\"ref-9\",\"ViewableMedia\":"
            + "[{\"MediaId\":5,\"ContentUrl\":\"http://cdn.test/m.mpd\",\"LicenseRequestToken\":\"tok\"}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One client instance, taken from getInstance, shared by every test.
     */
    private final CDWebServiceClient client = CDWebServiceClient.getInstance(context);
    private LocalService service;

    @After
    public void stop() {
        // Only tests that built a service have one to stop.
        if (service != null) {
            service.stop();
        }
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static void waitFor(BooleanSupplier done) {
        // Unlike the download tests, this helper does not idle the main looper after waiting.
        assertTrue("timed out", runUntil(10, done));
    }

    private ViewContent.Request viewContentRequest() {
        // The CONTENT_ITEM type is sent as ViewContentType 1, as the first test asserts.
        ViewContent.Request request = ViewContent.createEmptyRequest();
        request.setType(Enumerations.ViewContentTypeEnum.CONTENT_ITEM);
        request.ProductId = 7;
        return request;
    }

    @Test
    public void createSessionThenViewContentPostsTheSessionAndParsesTheMedia() throws Exception {
        // CreateSession returns session s-1 with subscriber 42; every other path gets the viewable
        // answer.
        service = new LocalService((path, body) -> path.endsWith("/CreateSession")
                ? "{\"SessionId\":\"s-1\",\"AuthenticationType\":2,\"SessionSummary\":{\"SubscriberId\":42}}"
                : VIEWABLE);
        CreateSession.Request session = service.initBaseRequest(context);
        session.Login = "user@example.com";
        session.Password = "secret";

        // The created session is kept by the client, so the following ViewContent carries its id
        // and subscriber id.
        assertEquals("s-1", client.CreateSessionSync(session).SessionId);
        ViewContent.Response response = client.ViewContentSync(viewContentRequest());

        assertEquals("ref-9", response.ViewContentReference);
        assertEquals(Integer.valueOf(5), response.ViewableMedia.get(0).MediaId);
        assertEquals("http://cdn.test/m.mpd", response.ViewableMedia.get(0).ContentUrl);
        JsonObject created = json(service.callsTo("/v5.5/SubscriberServiceJson.svc/CreateSession").get(0).body);
        assertEquals("user@example.com", created.get("Login").getAsString());
        // The device id, like the system id below, comes from the base request that
        // initBaseRequest set up, not from this test.
        assertEquals("device-1", created.get("DeviceId").getAsString());
        JsonObject viewed = json(service.callsTo("/v5.5/SubscriberServiceJson.svc/ViewContent").get(0).body);
        assertEquals("s-1", viewed.get("SessionId").getAsString());
        assertEquals("sys-1", viewed.get("SystemId").getAsString());
        assertEquals(42, viewed.get("SubscriberId").getAsInt());
        assertEquals(7, viewed.get("ProductId").getAsInt());
        assertEquals(1, viewed.get("ViewContentType").getAsInt());
        // A field that was not set is left out of the body altogether.
        assertFalse(viewed.has("ServicesDomain"));
    }

    @Test
    public void metadataCallIsServedFromTheCacheUntilARefreshIsAsked() throws Exception {
        service = new LocalService((path, body) -> "{\"Media\":{\"Id\":5,\"Name\":\"Film\"}}");
        service.initBaseRequest(context);
        RetrieveMediaMetadata.Request request = RetrieveMediaMetadata.createEmptyRequest();
        request.Id = 5;
        // Asks for the answer to be cached.
        request.cacheResponse = true;

        assertEquals("Film", client.RetrieveMediaMetadataSync(request).Media.Name);
        assertEquals("Film", client.RetrieveMediaMetadataSync(request).Media.Name);
        // The second call is served from the cache, so only one request reached the service.
        assertEquals(1, service.calls.size());
        // The metadata call is a path-encoded request built from the system id, language, device
        // type, distribution channel and media id.
        assertEquals("/metadata/Media/SystemId/sys-1/Language/en-US/DeviceType/16/DistributionChannel/chan-1/Id/5/",
                service.calls.get(0).path);

        // A refresh bypasses the cache and sends a second request.
        request.refreshCachedResponse = true;
        client.RetrieveMediaMetadataSync(request);
        assertEquals(2, service.calls.size());
    }

    @Test
    public void couponSearchAndSubscriberCreationSendTheirOwnRequestsAndKeys() throws Exception {
        // One answer serves both calls; only the request bodies are checked.
        service = new LocalService((path, body) -> "{\"Products\":[{\"Id\":4}],\"RecordCount\":1}");
        service.initBaseRequest(context);
        SearchProductsByCoupon.Request request = SearchProductsByCoupon.createEmptyRequest();
        request.RedemptionCode = "GIFT-1";
        CreateSubscriber.Request subscriber = CreateSubscriber.createEmptyRequest();
        subscriber.Addresses = Collections.singletonList(new Address());

        assertEquals(Integer.valueOf(4), client.SearchProductsByCouponSync(request).Products.get(0).Id);
        client.CreateSubscriberSync(subscriber);
        assertEquals("GIFT-1", json(service.callsTo("/SearchProductsByCoupon").get(0).body).get("RedemptionCode").getAsString());
        // The single address set on the request is sent as a one-element array.
        assertEquals(1, json(service.callsTo("/CreateSubscriber").get(0).body).getAsJsonArray("Addresses").size());
    }

    @Test
    public void mergedPersonDropsTheProductsTheContextDoesNotQualifyAndReportsAFailedMerge() throws Exception {
        // This local variable shadows the context field, so the field is reached through
        // this.context. It holds the context answer and can be swapped later.
        AtomicReference<String> context = new AtomicReference<>("{\"PersonContext\":{\"NonQualifiedProductIds\":[2]}}");
        // Person metadata lists related products 1, 2 and 3; every other path gets the context
        // answer.
        service = new LocalService((path, body) -> path.startsWith("/metadata/Person/")
                ? "{\"Person\":{\"Id\":3,\"Name\":\"Ann\",\"RelatedProducts\":[{\"Id\":1},{\"Id\":2},{\"Id\":3}]}}"
                : context.get());
        service.initBaseRequest(this.context);
        List<Object> results = new ArrayList<>();
        // Collects the response or the exception in order, so each call's outcome can be checked
        // by index.
        JsonClientDelegate<RetrieveMergedPerson.Response> delegate = new JsonClientDelegate<RetrieveMergedPerson.Response>(this.context) {
            @Override
            public void OnRequestSuccessful(RetrieveMergedPerson.Response response) {
                results.add(response);
            }

            @Override
            public void OnRequestError(WebServiceException ex) {
                results.add(ex);
            }
        };
        RetrieveMergedPerson.Request request = RetrieveMergedPerson.createEmptyRequest();
        request.setId(3);

        client.RetrieveMergedPerson(request, delegate);
        waitFor(() -> results.size() == 1);

        List<Integer> ids = new ArrayList<>();
        // The filtered metadata drops the products the context lists as not qualified: [1, 2, 3]
        // minus [2] leaves [1, 3].
        for (PersonRelatedProductThumbnail p : ((RetrieveMergedPerson.Response) results.get(0)).MergedPerson.getFilteredPersonMetadata().RelatedProducts) {
            ids.add(p.Id);
        }
        assertEquals(Arrays.asList(1, 3), ids);
        // The context call asks about the same person id as the metadata call.
        assertEquals(3, json(service.callsTo("/SubscriberServiceJson.svc/RetrievePersonContext").get(0).body).get("PersonId").getAsInt());

        // With an empty context answer, the same merged call is reported as an error instead.
        context.set("{}");
        client.RetrieveMergedPerson(request, delegate);
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(1) instanceof WebServiceException);
    }

    @Test
    public void mergedProductSendsThePricingPlanReferenceBesideTheProductReferenceType() throws Exception {
        // Metadata paths get a product, and the context call gets an empty product context.
        service = new LocalService((path, body) -> path.startsWith("/metadata/") ? "{\"Product\":{\"Id\":7}}" : "{\"ProductContext\":{}}");
        service.initBaseRequest(context);
        RetrieveMergedProduct.Request request = RetrieveMergedProduct.createEmptyRequest();
        request.setProductExternalReferenceType("Vendor");
        request.setProductPricingPlanExternalReference("plan-1");
        List<RetrieveMergedProduct.Response> results = new ArrayList<>();

        client.RetrieveMergedProduct(request, new JsonClientDelegate<RetrieveMergedProduct.Response>(context) {
            @Override
            public void OnRequestSuccessful(RetrieveMergedProduct.Response response) {
                results.add(response);
            }
        });
        waitFor(() -> results.size() == 1);

        // The metadata path carries the reference type and then the pricing plan reference, in
        // that order.
        assertTrue(service.calls.stream().anyMatch(c -> c.path.startsWith("/metadata/Product/")
                && c.path.contains("/ProductExternalReferenceType/Vendor/ProductPricingPlanExternalReference/plan-1")));
        // The context call sends both values in its JSON body as well.
        JsonObject core = json(service.callsTo("/RetrieveProductContext").get(0).body);
        assertEquals("Vendor", core.get("ProductExternalReferenceType").getAsString());
        assertEquals("plan-1", core.get("ProductPricingPlanExternalReference").getAsString());
    }

    /**
     * A bucket holding one channel catalog item with the given channel id.
     */
    private static StorefrontPageContentBucket channelBucket(int channelId) {
        CatalogItem item = new CatalogItem();
        item.EntityType = Enums.CatalogItemTypeEnum.CHANNELS.getValue();
        item.EntityId = channelId;
        StorefrontPageContentBucket bucket = new StorefrontPageContentBucket();
        bucket.CatalogItems = Collections.singletonList(item);
        return bucket;
    }

    @Test
    public void mergedStorefrontPageGivesEachBucketItsOwnChannels() throws Exception {
        // One metadata answer carries two channels, keyed 1 and 2.
        service = new LocalService((path, body) -> path.startsWith("/metadata/")
                ? "{\"Channels\":[{\"Key\":1,\"Value\":{}},{\"Key\":2,\"Value\":{}}]}" : "{}");
        service.initBaseRequest(context);
        RetrieveMergedStorefrontPage.Request request = RetrieveMergedStorefrontPage.createEmptyRequest();
        request.setId(9);
        List<RetrieveMergedStorefrontPage.Response> results = new ArrayList<>();

        client.RetrieveMergedStorefrontPage(request, new JsonClientDelegate<RetrieveMergedStorefrontPage.Response>(context) {
            @Override
            public void OnRequestSuccessful(RetrieveMergedStorefrontPage.Response response) {
                results.add(response);
            }
        });
        waitFor(() -> results.size() == 1);

        MergedStorefrontPage page = results.get(0).MergedStorefrontPage;
        // Each bucket gets only the channel its own catalog item names, not both.
        assertEquals(Collections.singleton(1), page.getChannels(channelBucket(1)).keySet());
        assertEquals(Collections.singleton(2), page.getChannels(channelBucket(2)).keySet());
    }

    @Test
    public void afterALoginAnExpiredSessionIsRecreatedWithTheStoredLoginAndTheCallRetried() throws Exception {
        // Every Login or CreateSession answers a new session id s-1, s-2 and so on, and makes it
        // the only valid one.
        AtomicInteger sessions = new AtomicInteger();
        AtomicReference<String> valid = new AtomicReference<>();
        service = new LocalService((path, body) -> {
            if (path.endsWith("/Login") || path.endsWith("/CreateSession")) {
                valid.set("s-" + sessions.incrementAndGet());
                return "{\"SessionId\":\"" + valid.get() + "\",\"AuthenticationType\":2,\"SessionAuthenticationType\":\"2\","
                        + "\"SubscriberLoginSummary\":{\"Login\":\"user@example.com\"}}";
            }
            JsonObject request = json(body);
            // A request carrying the currently valid session gets the viewable answer; any other
            // gets the session-expired fault, code 109.
            return request.has("SessionId") && request.get("SessionId").getAsString().equals(valid.get())
                    ? VIEWABLE : "{\"Fault\":{\"Code\":109,\"Message\":\"Session expired\",\"Severity\":2}}";
        });
        service.initBaseRequest(context);
        Login.Request login = Login.createEmptyRequest();
        login.Login = "user@example.com";
        login.Password = "secret";
        List<Object> loggedIn = new ArrayList<>();
        // Logs in asynchronously, which yields session s-1.
        client.genericCoreCall(login, new JsonClientDelegate<Login.Response>(context) {
            @Override
            public void OnRequestSuccessful(Login.Response response) {
                loggedIn.add(response);
            }
        });
        waitFor(() -> loggedIn.size() == 1);
        // Invalidates s-1, so the next ViewContent sees an expired session.
        valid.set("expired");

        ViewContent.Response response = client.ViewContentSync(viewContentRequest());

        assertEquals("ref-9", response.ViewContentReference);
        List<LocalService.Call> views = service.callsTo("/ViewContent");
        // Two ViewContent calls went out: the first with s-1 was refused, and the retry used the
        // recreated s-2.
        assertEquals(2, views.size());
        assertEquals("s-1", json(views.get(0).body).get("SessionId").getAsString());
        assertEquals("s-2", json(views.get(1).body).get("SessionId").getAsString());
        JsonObject recreate = json(service.callsTo("/CreateSession").get(0).body);
        // The session is recreated with the login stored from the earlier Login call, and no old
        // session id is sent.
        assertEquals("user@example.com", recreate.get("Login").getAsString());
        assertFalse(recreate.has("SessionId"));
        // The base request now holds the recreated session for later calls.
        assertEquals("s-2", CDClientBaseRequest.getInstance(context).getSessionId());
    }

    @Test
    public void anAccessDeniedRetryAfterTheSessionIsRecreatedClearsTheStoredDeviceAuthInfo() throws Exception {
        AtomicInteger views = new AtomicInteger();
        // The first ViewContent gets the session-expired fault and every later one gets fault 117
        // with subcode 11701.
        service = new LocalService((path, body) -> path.endsWith("/CreateSession")
                ? "{\"SessionId\":\"s-1\",\"AuthenticationType\":2}"
                : views.incrementAndGet() == 1 ? "{\"Fault\":{\"Code\":109,\"Message\":\"Session expired\",\"Severity\":2}}"
                : "{\"Fault\":{\"Code\":117,\"Subcode\":11701,\"Message\":\"Login not valid\",\"Severity\":3}}");
        // Opens session s-1; after the expiry fault the client creates it again and retries.
        client.CreateSessionSync(service.initBaseRequest(context));
        // Stores a device authentication key, so the test can see it cleared.
        UserDeviceAuthInfo.getInstance(context).setAuthenticationKey("key-1");
        UserDeviceAuthInfo.getInstance(context).store();

        try {
            client.ViewContentSync(viewContentRequest());
            fail("no exception");
        } catch (WebServiceException e) {
            assertEquals(Integer.valueOf(117), e.faultCode);
        }
        // Exactly two ViewContent calls: the original and one retry after recreating the session.
        // The client made no further retry after the 117 fault.
        assertEquals(2, views.get());
        // The access-denied answer on the retry clears the stored authentication key.
        assertNull(UserDeviceAuthInfo.getInstance(context).getAuthenticationKey());
    }

    @Test
    public void serviceFaultsBecomeTypedWebServiceExceptions() throws Exception {
        // The first fault: code 22, severity 4. The assertions below expect it to become a
        // MaintenanceException carrying the fault's message.
        AtomicReference<String> fault = new AtomicReference<>("{\"Fault\":{\"Code\":22,\"Message\":\"Down for maintenance\",\"Severity\":4}}");
        service = new LocalService((path, body) -> fault.get());
        service.initBaseRequest(context);

        try {
            client.ViewContentSync(viewContentRequest());
            fail("no exception");
        } catch (WebServiceException e) {
            assertEquals(WebServiceException.CDWebServiceExceptionType.MaintenanceException, e.exceptionType);
            assertEquals("Down for maintenance", e.getMessage());
        }

        // An access-denied fault, whose code, subcode and type are each mapped to their own field
        // on the exception.
        fault.set("{\"Fault\":{\"Code\":117,\"Subcode\":11701,\"Message\":\"Login not valid\",\"Severity\":3,\"Type\":\"AccessDenied\"}}");
        try {
            client.ViewContentSync(viewContentRequest());
            fail("no exception");
        } catch (WebServiceException e) {
            assertEquals(Integer.valueOf(117), e.faultCode);
            assertEquals(Fault.ErrorTypeEnum.LoginNotValid, e.errorType);
            assertEquals(Fault.SubCodeTypeEnum.AccessDeniedLoginInvalid, e.subcodeType);
            assertEquals("AccessDenied", e.faultType);
            assertEquals(WebServiceException.CDWebServiceExceptionType.GeneralException, e.exceptionType);
        }
        // One request per attempt, so neither fault was retried in this test.
        assertEquals(2, service.calls.size());
    }

    @Test
    public void notFoundAnswersReleaseTheirConnectionsSoLaterCallsStillGoOut() throws Exception {
        service = new LocalService((path, body) -> VIEWABLE);
        service.initBaseRequest(context);
        // Makes the service answer every call with a 404 status.
        service.status = 404;
        // Three 404s in a row, each expected to raise ResourceNotFound.
        for (int i = 0; i < 3; i++) {
            try {
                client.ViewContentSync(viewContentRequest());
                fail("no exception");
            } catch (WebServiceException e) {
                assertEquals(WebServiceException.CDWebServiceExceptionType.ResourceNotFound, e.exceptionType);
            }
        }
        service.status = 200;

        // After the 404s a normal call still goes out and succeeds.
        assertEquals("ref-9", client.ViewContentSync(viewContentRequest()).ViewContentReference);
    }

    @Test
    public void stackedCallsGatherEachPartAndTellAPartialSuccess() throws Exception {
        // Holds the ViewContent answer, swapped later to a fault while metadata keeps succeeding.
        AtomicReference<String> view = new AtomicReference<>(VIEWABLE);
        service = new LocalService((path, body) -> path.startsWith("/metadata/") ? "{\"Media\":{\"Id\":5,\"Name\":\"Film\"}}" : view.get());
        service.initBaseRequest(context);
        List<String> outcomes = new ArrayList<>();
        List<StackedResponseBase> stacks = new ArrayList<>();
        // Records whether the whole stack succeeded or only part of it, along with the response.
        StackedJsonClientDelegate delegate = new StackedJsonClientDelegate(context) {
            @Override
            public void OnRequestSuccessful(StackedResponseBase response) {
                outcomes.add("success");
                stacks.add(response);
            }

            @Override
            public void OnPartialSuccess(StackedResponseBase response) {
                outcomes.add("partial");
                stacks.add(response);
            }
        };
        StackedRequestBase stack = new StackedRequestBase();
        RetrieveMediaMetadata.Request media = RetrieveMediaMetadata.createEmptyRequest();
        media.Id = 5;
        // The keys name each part; answers and faults come back under the same keys.
        stack.bundledRequests.put("media", media);
        stack.bundledRequests.put("view", viewContentRequest());

        client.RunStackedCalls(stack, delegate);
        waitFor(() -> outcomes.size() == 1);
        assertEquals("success", outcomes.get(0));
        assertEquals("Film", ((RetrieveMediaMetadata.Response) stacks.get(0).bundledResponses.get("media")).Media.Name);
        assertEquals("ref-9", ((ViewContent.Response) stacks.get(0).bundledResponses.get("view")).ViewContentReference);

        // Only the view part now faults with code 920, so the stack should report partial success.
        view.set("{\"Fault\":{\"Code\":920,\"Message\":\"Product not found\",\"Severity\":3}}");
        client.RunStackedCalls(stack, delegate);
        waitFor(() -> outcomes.size() == 2);
        assertEquals("partial", outcomes.get(1));
        assertEquals(Integer.valueOf(920), stacks.get(1).bundledFaults.get("view").faultCode);
        // The fault records the key of the request it belongs to.
        assertEquals("view", stacks.get(1).bundledFaults.get("view").RequestKey);
    }
}
