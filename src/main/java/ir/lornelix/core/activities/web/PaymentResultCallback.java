/*
 * Receives results from the page's JavaScript bridge, turns them into the web activity's result,
 * and finishes that activity. An IPG callback with status 400 is returned with
 * LORNELIX_PAYMENT_STATUS true. Any other status returns false and also prepares a
 * FailedResultActivity intent with terminal and transaction details. A plain response is returned
 * under LORNELIX_PAYMENT_MODEL.
 */
package ir.lornelix.core.activities.web;

import android.app.Activity;
import android.content.Intent;

import sdk.payment.core.model.ResponseModel;
import sdk.payment.core.web.client.PaymentJavascriptInterface;

import ir.lornelix.core.activities.failedresult.FailedResultActivity;
import ir.lornelix.core.publicmodel.IpgCallbackModel;

public class PaymentResultCallback implements PaymentJavascriptInterface.Callback {
    public final LorneLixWebActivity activity;

    public PaymentResultCallback(LorneLixWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIpgCallback(IpgCallbackModel callbackModel) {
        // A null model finishes without setting a result, so the caller gets whatever was set
        // earlier, or RESULT_CANCELED if nothing was.
        if (callbackModel != null) {
            if (callbackModel.getStatusCode() == 400) {
                Intent intent = new Intent();

                intent.putExtra("LORNELIX_PAYMENT_MODEL", callbackModel);
                intent.putExtra("LORNELIX_PAYMENT_STATUS", true);

                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                Intent intent = new Intent(activity, FailedResultActivity.class);

                // Only values that are present are copied: terminal fields come from the web
                // activity's own intent, and transaction fields come from the model.
                if (activity.getIntent().getStringExtra("TERMINAL_NAME") != null)
                    intent.putExtra("TERMINAL_NAME", activity.getIntent().getStringExtra("TERMINAL_NAME"));
                if (activity.getIntent().getStringExtra("TERMINAL_NUMBER") != null)
                    intent.putExtra("TERMINAL_NUMBER", activity.getIntent().getStringExtra("TERMINAL_NUMBER"));
                if (callbackModel.getTransactionId() != null)
                    intent.putExtra("TRANSACTION_NUMBER", callbackModel.getTransactionId());
                if (callbackModel.getReturnAmount() != null)
                    intent.putExtra("AMOUNT", callbackModel.getReturnAmount());
                if (callbackModel.getReturnRrn() != null)
                    intent.putExtra("BANK_REFERENCE_NUMBER", callbackModel.getReturnRrn());

                Intent failedResultIntent = new Intent();
                failedResultIntent.putExtra("LORNELIX_PAYMENT_MODEL", callbackModel);
                failedResultIntent.putExtra("LORNELIX_PAYMENT_STATUS", false);

                // The failure result is set before finish so the caller still receives it, while
                // the failure screen intent is handed to FailedResultLauncher on the UI thread.
                activity.setResult(Activity.RESULT_OK, failedResultIntent);
                activity.runOnUiThread(new FailedResultLauncher(this, intent));
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    @Override
    public void onResponse(ResponseModel response) {
        if (response != null) {
            Intent intent = new Intent();

            intent.putExtra("LORNELIX_PAYMENT_MODEL", response);

            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            // A null response still returns RESULT_OK but with no extras, so the caller must
            // handle a missing LORNELIX_PAYMENT_MODEL.
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }
    }
}
