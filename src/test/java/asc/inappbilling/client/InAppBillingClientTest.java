/*
 * Tests InAppBillingClient under Robolectric against a LocalService, whose handler maps each
 * request to a JSON answer and which records every call it gets. One test drives a purchase
 * through startSetup, startPurchase and completePurchase, and checks that a purchase failing
 * signature verification submits nothing and keeps nothing. The other first makes the service
 * refuse an order, then lets it accept. It checks that syncFailedOrders resubmits the kept order
 * with the expected JSON body.
 */
package asc.inappbilling.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static server.RunningBackend.runUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import asc.inappbilling.interfaces.OnAscPurchaseFinishedListener;
import asc.inappbilling.service.InAppBillingService;
import asc.inappbilling.service.SubmitInAppBillingOrder;
import sdk.contentdirect.webservice.LocalService;
import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.message.SubmitOrder;
import sdk.contentdirect.webservice.util.WebServiceException;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created inside each test; stop() shuts it down afterwards so no answering service carries
     * into the next test.
     */
    private LocalService service;

    @After
    public void stop() {
        if (service != null) {
            service.stop();
        }
    }

    private static void waitFor(BooleanSupplier done) {
        // A false result from runUntil fails the test with "timed out" instead of letting the
        // assertions run on unfinished work.
        assertTrue("timed out", runUntil(10, done));
    }

    private static SubmitInAppBillingOrder.Request order() {
        // Every field here is a string, even where the submitted body later holds a number:
        // ProductId "7" is sent as 7.
        SubmitInAppBillingOrder.Request request = SubmitInAppBillingOrder.createEmptyRequest();
        request.IabPurchaseType = "subs";
        request.IabProductIdSku = "monthly";
        request.ProductId = "7";
        request.PricingPlanId = "3";
        return request;
    }

    @Test
    public void purchasesEndUnpaidAndAPurchaseNotSignedByTheLicenceKeyIsRefused() throws Exception {
        // Every path gets an empty JSON object, so any order that were submitted would be recorded
        // in calls.
        service = new LocalService((path, body) -> "{}");
        service.initBaseRequest(context);
        InAppBillingClient client = new InAppBillingClient(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY");
        AtomicReference<IabResult> setup = new AtomicReference<>();
        client.startSetup(setup::set);
        // The setup callback has already run when startSetup returns, since the result is read
        // straight after.
        assertTrue(setup.get().isSuccess());
        List<IabResult> results = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
        OnAscPurchaseFinishedListener listener = new OnAscPurchaseFinishedListener() {
            @Override
            public void onAscPurchaseError(WebServiceException error) {
                fail("no order may be submitted");
            }

            @Override
            public void onAscPurchaseFinished(IabResult result, Purchase info) {
                results.add(result);
                purchases.add(info);
            }
        };

        // With no activity passed, the listener is called twice before this returns: first a
        // success, then a failure with response 1 and a null purchase.
        client.startPurchase(null, listener, order());
        assertTrue(results.get(0).isSuccess());
        assertTrue(results.get(1).isFailure());
        assertEquals(1, results.get(1).getResponse());
        assertNull(purchases.get(1));

        // The billing result is OK, but the signature is not one that the licence key given to the
        // client verifies.
        Intent data = new Intent()
                .putExtra(InAppBillingClient.RESPONSE_CODE, 0)
                .putExtra(InAppBillingClient.RESPONSE_INAPP_PURCHASE_DATA,
                        "{\"orderId\":\"GPA.1\",\"productId\":\"monthly\",\"purchaseToken\":\"token-1\"}")
                .putExtra(InAppBillingClient.RESPONSE_INAPP_SIGNATURE, "c2lnbmF0dXJl");
        client.completePurchase(InAppBillingClient.RC_REQUEST, Activity.RESULT_OK, data, order());
        assertEquals(InAppBillingClient.IABHELPER_VERIFICATION_FAILED, results.get(2).getResponse());
        // Verification failure ends the flow before any order is made: nothing reached the
        // service, and nothing was kept for a later sync.
        assertTrue(service.calls.isEmpty());
        assertEquals(0, client.numberOfFailedOrders());
    }

    @Test
    public void anOrderTheServiceRefusesIsKeptAndSyncedLater() throws Exception {
        // Held in a reference so the handler reads the current answer on each call, and the test
        // can switch it to success later.
        AtomicReference<String> answer = new AtomicReference<>("{\"Fault\":{\"Code\":617,\"Message\":\"Transaction failure\",\"Severity\":3}}");
        service = new LocalService((path, body) -> answer.get());
        service.initBaseRequest(context);
        InAppBillingClient client = new InAppBillingClient(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY");
        SubmitInAppBillingOrder.Request order = order();
        order.IabPurchaseToken = "token-1";
        order.IabOrderId = "GPA.1";
        AtomicReference<Object> submitted = new AtomicReference<>();

        // The order goes through InAppBillingService, not through client, yet client counts it
        // below, so failed orders are stored where both can see them.
        new InAppBillingService(context).submitInAppBillingOrder(order, new JsonClientDelegate<SubmitOrder.Response>(context) {
            @Override
            public void OnRequestSuccessful(SubmitOrder.Response response) {
                submitted.set(response);
            }

            @Override
            public void OnRequestError(WebServiceException ex) {
                submitted.set(ex);
            }
        });
        // The delegate is called asynchronously, so the test waits until either callback has set a
        // value.
        waitFor(() -> submitted.get() != null);
        assertTrue(submitted.get() instanceof WebServiceException);
        assertEquals(1, client.numberOfFailedOrders());

        // From here on, every call is answered with an accepted order.
        answer.set("{\"Order\":{\"Id\":99}}");
        AtomicBoolean synced = new AtomicBoolean();
        // syncFailedOrders resubmits each kept order and calls back once it has finished.
        client.syncFailedOrders(() -> synced.set(true));
        waitFor(synced::get);

        assertEquals(0, client.numberOfFailedOrders());
        // There are two calls: the refused first submission and the resubmission, which is
        // calls.get(1).
        assertEquals(2, service.callsTo("/SubscriberServiceJson.svc/SubmitOrder").size());
        JsonObject body = JsonParser.parseString(service.calls.get(1).body).getAsJsonObject();
        // The purchase token sits under the first payment instrument's GooglePlayAccount, and the
        // order id becomes that instrument's Name.
        assertEquals("token-1", body.getAsJsonArray("PaymentInstruments").get(0).getAsJsonObject()
                .getAsJsonObject("GooglePlayAccount").get("PurchaseToken").getAsString());
        assertEquals("GPA.1", body.getAsJsonArray("PaymentInstruments").get(0).getAsJsonObject().get("Name").getAsString());
        // The product id, a string in the request, arrives as the number 7 in the cart's first
        // item.
        assertEquals(7, body.getAsJsonObject("ShoppingCart").getAsJsonArray("Items").get(0).getAsJsonObject().get("ProductId").getAsInt());
    }
}
