/*
 * Drives VerifyActivity from a bank portal outcome to the result it hands the host. A payment is
 * started, its portal page is submitted over HTTP, and the callback JSON becomes the
 * IpgCallbackModel that VerifyActivity gets in its intent. VerifyActivity must then start exactly
 * one result screen. Each test opens that screen, presses its back button, and passes the screen's
 * result code and intent back to VerifyActivity with receiveResult. The result VerifyActivity then
 * sets carries LORNELIX_VERIFY_STATUS and a TransactionVerifyModel.
 */
package ir.lornelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import gateway.PageDriver;
import ir.lornelix.core.activities.failedresult.FailedResultActivity;
import ir.lornelix.core.activities.selectionportal.SelectionActivity;
import ir.lornelix.core.activities.successresult.SuccessResultActivity;
import ir.lornelix.core.activities.verify.VerifyActivity;
import ir.lornelix.core.publicmodel.IpgCallbackModel;
import ir.lornelix.core.publicmodel.TransactionVerifyModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest extends GatewayTest {

    @Test
    public void paidTransactionEndsOnTheSuccessScreen() throws Exception {
        // Form 0 pays with a 16-digit card, so the success screen can be checked for the masked
        // card and the RRN from this callback.
        IpgCallbackModel paid = bankPortalOutcome(0, "card=6037991234561234");
        VerifyActivity verify = open(VerifyActivity.class, verifyIntent(paid));
        // The result screen is not yet started when open returns, which is why nextScreen waits
        // for it.
        Intent shown = nextScreen(verify, SuccessResultActivity.class);

        SuccessResultActivity success = open(SuccessResultActivity.class, shown);
        assertEquals("Demo Shop", text(success, R.id.txtTerminalName));
        // Only the first six and last four digits of the submitted card may be shown.
        assertEquals("603799******1234", text(success, R.id.txtCard));
        assertEquals(paid.getReturnRrn(), text(success, R.id.txtBankPortNumber));
        // The 250000 of the started payment, shown with a thousands separator.
        assertEquals("250,000", text(success, R.id.txtPrice));

        Intent result = close(verify, shown, success);
        // The default false means a missing extra fails the test instead of passing it.
        assertEquals(true, result.getBooleanExtra("LORNELIX_VERIFY_STATUS", false));
        TransactionVerifyModel model = (TransactionVerifyModel) result.getSerializableExtra("LORNELIX_VERIFY_MODEL");
        assertEquals("603799******1234", model.getCard());
    }

    @Test
    public void unpaidTransactionEndsOnOneFailedScreen() throws Exception {
        // Form 1 cancels and sends no fields.
        VerifyActivity verify = open(VerifyActivity.class, verifyIntent(bankPortalOutcome(1, "")));
        Intent shown = nextScreen(verify, FailedResultActivity.class);
        // Once the failed screen has been taken off the queue, nothing else may have been started,
        // so a cancel opens only one screen.
        assertNull(shadowOf(verify).getNextStartedActivity());

        Intent result = close(verify, shown, open(FailedResultActivity.class, shown));
        // The default true means a missing extra cannot pass as a failure.
        assertEquals(false, result.getBooleanExtra("LORNELIX_VERIFY_STATUS", true));
        // Even an unpaid outcome hands the host a model that names the terminal.
        assertEquals("Demo Shop", ((TransactionVerifyModel) result.getSerializableExtra("LORNELIX_VERIFY_MODEL")).getTerminal().getTitle());
    }

    @Test
    public void missingPaymentModelEndsOnTheFailedScreen() throws Exception {
        // No IPG_MODEL extra at all, only the UID.
        VerifyActivity verify = open(VerifyActivity.class, new Intent(context, VerifyActivity.class).putExtra("UID", "user-1"));
        Intent shown = nextScreen(verify, FailedResultActivity.class);

        Intent result = close(verify, shown, open(FailedResultActivity.class, shown));
        assertEquals(false, result.getBooleanExtra("LORNELIX_VERIFY_STATUS", true));
    }

    /** What the bank portal hands the host after form 0 (pay) or 1 (cancel) of a new payment's page. */
    private IpgCallbackModel bankPortalOutcome(int form, String fields) throws Exception {
        SelectionActivity chooser = startPayment(payment(250000));
        // PageDriver returns the JSON argument of the page's LornelixSdk call, which Gson turns
        // into the model the host would get from the web screen.
        return new Gson().fromJson(PageDriver.submit(chooser.bankPortalUrl, form, fields), IpgCallbackModel.class);
    }

    private Intent verifyIntent(IpgCallbackModel model) {
        return new Intent(context, VerifyActivity.class).putExtra("IPG_MODEL", model).putExtra("UID", "user-1");
    }

    private static Intent nextScreen(VerifyActivity verify, Class<?> screen) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still takes it.
        waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent shown = shadowOf(verify).getNextStartedActivity();
        assertEquals(screen.getName(), shown.getComponent().getClassName());
        return shown;
    }

    /** Closes the result screen with its back button; returns what VerifyActivity hands the host. */
    private static Intent close(VerifyActivity verify, Intent shown, Activity screen) {
        // The back button is expected to set the screen's result and finish it; the shadow then
        // holds the code and intent passed to receiveResult.
        screen.findViewById(R.id.rlBackBtn).performClick();
        shadowOf(verify).receiveResult(shown, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // What VerifyActivity set as its own result after receiving the screen's result.
        return resultOf(verify);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
