/*
 * Base class for Robolectric tests: before each test it starts a gateway on the port of the SDK's
 * base URL and stores an API key and an ANDROID_ID, and after each test it stops the gateway.
 * Subclasses start screens with startPayment or open, run the main looper with waitUntil so that
 * RequestExecutor's posted answers arrive, and read what a screen returned with resultOf.
 */
package ir.lornelix.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import gateway.StandInGateway;
import ir.lornelix.core.activities.selectionportal.SelectionActivity;
import java.net.URI;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in gateway on the SDK's default address and drives screens as a host does. */
public abstract class GatewayTest {
    protected Context context;
    protected StandInGateway gateway;

    @Before
    public void startGateway() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The port comes from the lornelix_base_url resource, so requests the SDK builds from that
        // address reach this gateway.
        gateway = StandInGateway.start(URI.create(context.getString(R.string.lornelix_base_url)).getPort());
        // The default key for every test; a test that needs another key or none overwrites it
        // before starting a screen.
        preferences().putString("HILLA_PAY_API_KEY", "demo-shop-key").commit();
        // A device has an ANDROID_ID, which the SDK sends as cid; Robolectric's has none.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopGateway() {
        // A test may stop the gateway itself and set the field to null, as
        // gatewayFailuresReachTheCallerWithTheirType does.
        if (gateway != null) {
            gateway.stop();
        }
    }

    protected android.content.SharedPreferences.Editor preferences() {
        return context.getSharedPreferences("HILLA_PAY_PREF", Context.MODE_PRIVATE).edit();
    }

    /** Runs the main looper, where gateway answers arrive, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds from now; past it the loop throws instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks RequestExecutor posted; the main looper is driven only from this
            // thread, so without it no callback would ever run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected Intent payment(long amount) {
        return new Intent(context, SelectionActivity.class)
                .putExtra("AMOUNT", amount).putExtra("ORDER_ID", 42L).putExtra("UID", "user-1");
    }

    /** Starts the chooser and waits until the gateway's answer has shown it, or the screen has ended. */
    protected SelectionActivity startPayment(Intent intent) throws InterruptedException {
        SelectionActivity activity = Robolectric.buildActivity(SelectionActivity.class, intent).setup().get();
        // transactionId becomes non-null once the answer has been handled; isFinishing covers
        // screens that ended with an error first.
        waitUntil(() -> activity.isFinishing() || activity.transactionId != null);
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The result that the screen hands its caller: always RESULT_OK, read by its extras. */
    protected static Intent resultOf(Activity activity) {
        // A failed payment is still RESULT_OK, told apart only by its FAILED extra, so this check
        // passes for both.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }
}
