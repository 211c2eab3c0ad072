/*
 * The SDK's example: a host app that takes a payment, run under Robolectric with the stand-in
 * gateway started in-process (see README). Not part of the test run. -Dcard=<16 digits> also pays
 * on the bank portal page and verifies the payment.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import gateway.PageDriver;
import ir.lornelix.core.GatewayTest;
import ir.lornelix.core.R;
import ir.lornelix.core.activities.selectionportal.SelectionActivity;
import ir.lornelix.core.activities.verify.VerifyActivity;
import ir.lornelix.core.activities.web.LorneLixWebActivity;
import ir.lornelix.core.publicmodel.IpgCallbackModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdk.payment.core.web.client.PaymentJavascriptInterface;

/**
 * Runs under RobolectricTestRunner, so GatewayTest starts the gateway and stores a default key
 * before takePayment runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost extends GatewayTest {

    @Test
    public void takePayment() throws Exception {
        // The host stores its API key once, then starts the payment for a result.
        context.getSharedPreferences("HILLA_PAY_PREF", Context.MODE_PRIVATE).edit()
                .putString("HILLA_PAY_API_KEY", System.getProperty("apiKey", "demo-shop-key")).commit();
        // Each property falls back to a default, so the example runs with no -D flags; amount and
        // orderId must parse as long or NumberFormatException is thrown before anything starts.
        Intent payment = new Intent(context, SelectionActivity.class)
                .putExtra("AMOUNT", Long.parseLong(System.getProperty("amount", "120000")))
                .putExtra("ORDER_ID", Long.parseLong(System.getProperty("orderId", "1")))
                .putExtra("UID", System.getProperty("uid", "user-1"));
        SelectionActivity chooser = startPayment(payment);

        // A chooser that already ended, as on a missing setting or a gateway failure, holds its
        // result and skips to the printout.
        if (!chooser.isFinishing()) {
            System.out.println("Chooser: " + text(chooser, R.id.txtAppName) + " | " + text(chooser, R.id.txtPriceLabel) + " "
                    + text(chooser, R.id.txtAmount) + " " + text(chooser, R.id.txtToman));
            // Only the methods the gateway enabled are VISIBLE, so hidden ones are not listed.
            for (int id : new int[] {R.id.imgBankPortal, R.id.imgInAppPay, R.id.imgWallet, R.id.imgPersonalAccount}) {
                View method = chooser.findViewById(id);
                if (method.getVisibility() == View.VISIBLE) {
                    System.out.println("  method: " + method.getContentDescription());
                }
            }
            if (System.getProperty("card") == null) {
                return;
            }
            // The click's started intent is recorded, not launched, so the portal screen is built
            // from it by hand.
            chooser.findViewById(R.id.imgBankPortal).performClick();
            Intent toPortal = shadowOf(chooser).getNextStartedActivity();
            // The page's JavaScript call is made directly on the registered LornelixSdk interface,
            // with the JSON text that PageDriver.submit returns for the URL the portal loaded.
            LorneLixWebActivity portal = open(LorneLixWebActivity.class, toPortal);
            ((PaymentJavascriptInterface) shadowOf(portal.webView).getJavascriptInterface("LornelixSdk"))
                    .ipgCallback(PageDriver.submit(shadowOf(portal.webView).getLastLoadedUrl(), 0, "card=" + System.getProperty("card")));
            // Passing the portal's result back as the chooser's activity result is what makes the
            // chooser set its own result.
            shadowOf(chooser).receiveResult(toPortal, Activity.RESULT_OK, resultOf(portal));
        }
        Intent result = resultOf(chooser);
        System.out.println("Payment result: " + result.getExtras());

        // Null when the result holds no payment model; verification runs only when it does.
        IpgCallbackModel paid = result.getParcelableExtra("LORNELIX_PAYMENT_MODEL");
        if (paid != null) {
            VerifyActivity verify = open(VerifyActivity.class, new Intent(context, VerifyActivity.class)
                    .putExtra("IPG_MODEL", paid).putExtra("UID", payment.getStringExtra("UID")));
            // Verification goes out on a request thread, so the main looper runs until
            // VerifyActivity starts its result screen.
            waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
            Intent screen = shadowOf(verify).getNextStartedActivity();
            System.out.println("Verify shows " + screen.getComponent().getShortClassName() + " " + screen.getExtras());
            // Ending that screen with RESULT_OK and no data lets VerifyActivity set its own
            // result.
            shadowOf(verify).receiveResult(screen, Activity.RESULT_OK, null);
            System.out.println("Verify result: " + resultOf(verify).getExtras());
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the
     * layout has no view with this id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
