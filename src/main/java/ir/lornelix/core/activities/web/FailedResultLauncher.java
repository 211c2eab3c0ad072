/*
 * Holds an intent and a PaymentResultCallback and, when run, starts the intent from the callback's
 * activity field; being a Runnable lets it be posted to the UI thread.
 */
package ir.lornelix.core.activities.web;

import android.content.Intent;

/** Opens the failed result screen from the web screen's UI thread. */
public class FailedResultLauncher implements Runnable {
    private final PaymentResultCallback callback;
    private final Intent intent;

    public FailedResultLauncher(PaymentResultCallback callback, Intent intent) {
        this.callback = callback;
        this.intent = intent;
    }

    @Override
    public void run() {
        callback.activity.startActivity(intent);
    }
}
