/*
 * Robolectric tests of SelectionActivity against the gateway from GatewayTest: what the chooser
 * shows, when it opens a method by itself, how the phone form saves and sends a number, and which
 * error type and message each failure ends with. Failures are checked through assertError, and the
 * executor's own failure types through failureOf, which calls RequestExecutor directly.
 */
package ir.lornelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.lornelix.core.activities.selectionportal.SelectionActivity;
import ir.lornelix.core.activities.web.LorneLixWebActivity;
import java.net.URL;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import sdk.lib.core.api.client.ApiManager;
import sdk.lib.core.common.network.ApiCallback;
import sdk.lib.core.common.network.ApiResponse;
import sdk.lib.core.model.TransactionSendResponse;

@RunWith(RobolectricTestRunner.class)
public class SelectionActivityTest extends GatewayTest {

    @Test
    public void chooserShowsTheSentTransactionAndItsEnabledMethods() throws Exception {
        SelectionActivity activity = startPayment(payment(123450));

        assertEquals("Payment SDK", ((TextView) activity.findViewById(R.id.txtAppName)).getText().toString());
        // The amount text is grouped by thousands with a comma, as PriceFormatter prints it.
        assertEquals("12,345", ((TextView) activity.findViewById(R.id.txtAmount)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBankPortal).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPersonalAccount).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgWallet).getVisibility());

        activity.findViewById(R.id.imgInAppPay).performClick();
        // The in-app method only shows a toast, whose text must match exactly, trailing space
        // included.
        assertEquals("selectInnerPayment ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleMethodOpensByItselfOncePastTheFirstLevel() throws Exception {
        // With this key and the first level turned off, the chooser starts the single method at
        // once.
        preferences().putString("HILLA_PAY_API_KEY", "book-store-key").putBoolean("HILLA_PAY_FIRST_LEVEL", false).commit();
        SelectionActivity activity = startPayment(payment(50000));

        // Read from the shadow because Robolectric records a started intent instead of launching
        // it.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(LorneLixWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(activity.bankPortalUrl, web.getStringExtra("URL_ADDRESS"));
        assertEquals("Book Store", web.getStringExtra("TERMINAL_NAME"));
    }

    @Test
    public void phoneFormSavesTheEditedNumberAndSendsIt() throws Exception {
        preferences().putString("PHONE_NUMBER", "09120000001").commit();
        // open, not startPayment: with PHONE_BY_USER the chooser waits for the phone form, so
        // transactionId stays null until the button is pressed.
        SelectionActivity activity = open(SelectionActivity.class, payment(50000).putExtra("PHONE_BY_USER", true).putExtra("PHONE_NUMBER", "09129999999"));
        EditText phone = activity.findViewById(R.id.edtPhone);
        // The stored PHONE_NUMBER preference wins over the PHONE_NUMBER extra.
        assertEquals("09120000001", phone.getText().toString());

        phone.setText("09120000002");
        activity.findViewById(R.id.rlPhoneBtn).performClick();
        waitUntil(() -> activity.transactionId != null);

        assertEquals("09120000002", context.getSharedPreferences("HILLA_PAY_PREF", 0).getString("PHONE_NUMBER", null));
        // mobileOf asks the gateway which number it received for the transaction.
        assertEquals("09120000002", gateway.mobileOf(activity.transactionId));
    }

    @Test
    public void missingSettingsAndExtrasEndWithTheirMessage() throws Exception {
        // No ORDER_ID extra; startPayment still returns because the screen finishes.
        SelectionActivity noOrder = startPayment(new Intent(context, SelectionActivity.class).putExtra("AMOUNT", 10L).putExtra("UID", "u"));
        assertError(noOrder, 10, context.getString(R.string.order_id_empty));

        // Removes the key GatewayTest stored, so HillaSdkConfig.getApiKey falls back to its
        // default.
        preferences().remove("HILLA_PAY_API_KEY").commit();
        assertError(startPayment(payment(10)), 10, context.getString(R.string.api_key_message));
    }

    @Test
    public void gatewayFailuresReachTheCallerWithTheirType() throws Exception {
        // A path the gateway does not serve answers 404 and is reported as NotFound.
        assertEquals("NotFound", failureOf("/nothing"));
        // The bank portal's path answers with a page that is not the expected JSON, so parsing
        // fails as ParseJson.
        assertEquals("ParseJson", failureOf(new URL(startPayment(payment(10)).bankPortalUrl).getPath()));
        assertError(startPayment(payment(-10)), 7, "invalid params");

        preferences().putString("HILLA_PAY_API_KEY", "unknown-key").commit();
        assertError(startPayment(payment(10)), 8, "response error");

        // With nothing listening the connection is refused, the executor reports ServerDown and
        // the chooser ends with type 2; nulling the field keeps stopGateway from stopping it
        // again.
        gateway.stop();
        gateway = null;
        assertError(startPayment(payment(10)), 2, "server is down");
    }

    @Test
    public void backOrATapOutsideThePanelCancels() throws Exception {
        SelectionActivity back = startPayment(payment(10));
        // Back ends the screen with type 9, as does a tap on rlMainPage outside the panel.
        back.onBackPressed();
        assertError(back, 9, "Canceled by user");

        SelectionActivity outside = startPayment(payment(10));
        outside.findViewById(R.id.rlMainPage).performClick();
        assertError(outside, 9, "Canceled by user");
    }

    /** The failure type that the executor reports for a GET of the path. */
    private String failureOf(String path) throws InterruptedException {
        // A one-element array because the anonymous callback can only capture an effectively final
        // variable; it is written and read on this thread, since callbacks run when waitUntil
        // idles the main looper.
        String[] failure = new String[1];
        // Built directly, with no screen involved; the empty query list adds no query string.
        new ApiManager("demo-shop-key", context).requestExecutor.execute(path, TransactionSendResponse.class, null,
                new ArrayList<>(), "GET", new ApiCallback<TransactionSendResponse>() {
                    @Override
                    public void onResponse(ApiResponse<TransactionSendResponse> response) {
                        failure[0] = "answered " + response.code;
                    }

                    @Override
                    public void onFailure(Throwable throwable, String message) {
                        failure[0] = message;
                    }
                });
        waitUntil(() -> failure[0] != null);
        return failure[0];
    }

    /**
     * Every failure must finish with RESULT_OK, checked by resultOf, with FAILED set and the given
     * type and message; the -1 default makes a missing ERROR_TYPE fail.
     */
    private static void assertError(SelectionActivity activity, int type, String message) {
        assertTrue(activity.isFinishing());
        Intent result = resultOf(activity);
        assertTrue(result.getBooleanExtra("FAILED", false));
        assertEquals(type, result.getIntExtra("ERROR_TYPE", -1));
        assertEquals(message, result.getStringExtra("ERROR_MESSAGE"));
    }
}
