/*
 * Covers the ways a payment leaves SelectionActivity through LorneLixWebActivity: paying on the
 * bank portal, cancelling on it, and confirming the direct-debit form reached through
 * DirectdebitActivity. Robolectric's WebView runs no page script. Each test therefore submits the
 * loaded page with PageDriver and calls the LornelixSdk JavaScript interface itself with the
 * returned JSON, as the page would. Results are then carried back by hand with receiveResult. They
 * go from the web screen to DirectdebitActivity where there is one, then on to the chooser, whose
 * own result is what the host sees.
 */
package ir.lornelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import gateway.PageDriver;
import ir.lornelix.core.activities.directdebitlist.DirectdebitActivity;
import ir.lornelix.core.activities.failedresult.FailedResultActivity;
import ir.lornelix.core.activities.selectionportal.SelectionActivity;
import ir.lornelix.core.activities.web.LorneLixWebActivity;
import ir.lornelix.core.publicmodel.IpgCallbackModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdk.payment.core.model.ResponseModel;
import sdk.payment.core.web.client.PaymentJavascriptInterface;

@RunWith(RobolectricTestRunner.class)
public class WebPaymentTest extends GatewayTest {

    @Test
    public void payingOnTheBankPortalReturnsThePaymentModel() throws Exception {
        SelectionActivity chooser = startPayment(payment(250000));
        chooser.findViewById(R.id.imgBankPortal).performClick();
        // The started intent is kept because receiveResult is later given this same intent to
        // match the request.
        Intent started = shadowOf(chooser).getNextStartedActivity();
        LorneLixWebActivity web = open(LorneLixWebActivity.class, started);
        String page = shadowOf(web.webView).getLastLoadedUrl();
        // The web screen loads exactly the portal URL the chooser holds.
        assertEquals(chooser.bankPortalUrl, page);
        // A link to another host is not loaded beside the LornelixSdk bridge
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://example.org/pay");
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());

        // Form 0 with a 16-digit card pays; the returned JSON goes straight into the bridge's
        // ipgCallback.
        bridge(web).ipgCallback(PageDriver.submit(page, 0, "card=6037991234561234"));

        Intent result = handBack(chooser, started, web);
        assertTrue(result.getBooleanExtra("LORNELIX_PAYMENT_STATUS", false));
        IpgCallbackModel model = result.getParcelableExtra("LORNELIX_PAYMENT_MODEL");
        // 400 is the status code the paid callback carries; an unpaid one carries another code.
        assertEquals(400, model.getStatusCode());
        assertEquals("42", model.getOrderId());
        assertEquals(chooser.transactionId, model.getTransactionId());
        // The RRN is a 12-character string.
        assertEquals(12, model.getReturnRrn().length());
    }

    @Test
    public void cancellingOnTheBankPortalOpensTheFailedScreen() throws Exception {
        SelectionActivity chooser = startPayment(payment(250000));
        // Built by hand instead of by a chooser click, with the terminal name that the failed
        // screen must receive.
        LorneLixWebActivity web = open(LorneLixWebActivity.class, new Intent(context, LorneLixWebActivity.class)
                .putExtra("URL_ADDRESS", chooser.bankPortalUrl).putExtra("TERMINAL_NAME", "Demo Shop"));

        bridge(web).ipgCallback(PageDriver.submit(chooser.bankPortalUrl, 1, ""));

        // On a cancel, the web screen both finishes with a false status and itself starts
        // FailedResultActivity.
        assertTrue(web.isFinishing());
        assertEquals(false, resultOf(web).getBooleanExtra("LORNELIX_PAYMENT_STATUS", true));
        Intent failed = shadowOf(web).getNextStartedActivity();
        assertEquals(FailedResultActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals("Demo Shop", failed.getStringExtra("TERMINAL_NAME"));
        // The failed screen gets the transaction id of this payment.
        assertEquals(chooser.transactionId, failed.getStringExtra("TRANSACTION_NUMBER"));
    }

    @Test
    public void directDebitFormResultReachesTheHost() throws Exception {
        SelectionActivity chooser = startPayment(payment(250000));
        // The personal account button leads to DirectdebitActivity, which starts the form screen
        // only later, hence the wait below.
        chooser.findViewById(R.id.imgPersonalAccount).performClick();
        Intent toDebit = shadowOf(chooser).getNextStartedActivity();
        DirectdebitActivity debit = open(DirectdebitActivity.class, toDebit);
        waitUntil(() -> shadowOf(debit).peekNextStartedActivity() != null);
        Intent toForm = shadowOf(debit).getNextStartedActivity();
        // WEB_TYPE TYPE_DIRECTDEBIT makes the web screen show the payman form header checked
        // below.
        assertEquals("TYPE_DIRECTDEBIT", toForm.getStringExtra("WEB_TYPE"));

        LorneLixWebActivity form = open(LorneLixWebActivity.class, toForm);
        assertEquals(context.getString(R.string.payman_form), ((TextView) form.findViewById(R.id.txtHeader1)).getText().toString());
        // The direct-debit page reports through the bridge's response method, not ipgCallback;
        // form 0 confirms and sends no fields.
        bridge(form).response(PageDriver.submit(shadowOf(form.webView).getLastLoadedUrl(), 0, ""));

        assertTrue(form.isFinishing());
        // The form's result reaches DirectdebitActivity, which must then finish and pass it on to
        // the chooser.
        shadowOf(debit).receiveResult(toForm, Activity.RESULT_OK, resultOf(form));
        Intent result = handBack(chooser, toDebit, debit);
        // On this path the model extra is a Serializable ResponseModel, unlike the Parcelable
        // IpgCallbackModel of the portal path; 200 is its confirmed status.
        ResponseModel response = (ResponseModel) result.getSerializableExtra("LORNELIX_PAYMENT_MODEL");
        assertEquals(200, response.status);
        assertEquals(chooser.transactionId, response.transactionId);
    }

    private static PaymentJavascriptInterface bridge(LorneLixWebActivity web) {
        // LornelixSdk is the name the interface was registered under on the WebView.
        return (PaymentJavascriptInterface) shadowOf(web.webView).getJavascriptInterface("LornelixSdk");
    }

    /** Hands a finished screen's result to the chooser that started it; returns what the host gets. */
    private static Intent handBack(SelectionActivity chooser, Intent started, Activity finished) {
        // The finished screen must be finishing before its result is handed on, as the framework
        // would deliver it.
        assertTrue(finished.isFinishing());
        shadowOf(chooser).receiveResult(started, Activity.RESULT_OK, resultOf(finished));
        // The chooser must have set a result after receiving the screen's result; a null result
        // fails here rather than later.
        assertNotNull(resultOf(chooser));
        return resultOf(chooser);
    }
}
