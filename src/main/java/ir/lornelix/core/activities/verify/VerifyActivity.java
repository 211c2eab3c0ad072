/*
 * Confirms a payment with the server, sends the user to a success or failure screen, and then
 * returns the outcome to its own caller. onCreate checks the API key, the IPG_MODEL parcelable and
 * the UID string, then posts an asynchronous verify request; if any input is missing, it goes
 * straight to the failure path. dispatchResponse and dispatchFailure let callers that hold the
 * activity reach handleResponse and finishWithFailure. These set verifyModel and verifyStatus and
 * start a result screen with request code 7711. When that screen returns, onActivityResult puts
 * the stored fields into the reply and finishes.
 */
package ir.lornelix.core.activities.verify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import app.ui.progress.PaymentProgressActivity;

import sdk.payment.core.callback.verify.ResponseCallback;
import sdk.lib.core.api.client.ApiManager;
import sdk.lib.core.common.network.query.QueryParam;
import sdk.lib.core.model.StatusModel;
import sdk.payment.core.model.VerifyRequest;
import sdk.payment.core.model.VerifyResponse;

import ir.lornelix.core.R;
import ir.lornelix.core.activities.failedresult.FailedResultActivity;
import ir.lornelix.core.activities.successresult.SuccessResultActivity;
import ir.lornelix.core.publicmodel.BankModel;
import ir.lornelix.core.publicmodel.IpgCallbackModel;
import ir.lornelix.core.publicmodel.TerminalModel;
import ir.lornelix.core.publicmodel.TransactionVerifyModel;
import ir.lornelix.core.sdk.HillaSdkConfig;

import java.util.ArrayList;

/**
 * عملیات استعلام تراکنش
 */
public class VerifyActivity extends PaymentProgressActivity implements View.OnClickListener {

    /**
     * Result state, written just before a result screen opens and read back in onActivityResult;
     * verifyStatus becomes true only in the success branch of handleResponse.
     */
    public TransactionVerifyModel verifyModel = null;
    public boolean verifyStatus = false;
    /**
     * Stays null unless every input check in onCreate passes, which finishWithFailure handles by
     * reporting order id "0".
     */
    public IpgCallbackModel callbackModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_progress);

        String apiKey = HillaSdkConfig.getApiKey(this);
        // The checks run in order and only the first one that fails is logged; every failing case
        // falls through to finishWithFailure after the if chain.
        if (apiKey.isEmpty())
            Log.e("ir.lornelix.core", this.getResources().getString(R.string.api_key_message));
        else if (!getIntent().hasExtra("IPG_MODEL") || getIntent().getParcelableExtra("IPG_MODEL") == null)
            Log.e("lornelixSdk", this.getResources().getString(R.string.ipg_is_empty));
        else if (!getIntent().hasExtra("UID") || getIntent().getStringExtra("UID") == null)
            Log.e("lornelixSdk", this.getResources().getString(R.string.uid_is_empty));
        else {
            callbackModel = getIntent().getParcelableExtra("IPG_MODEL");
            String uid = getIntent().getStringExtra("UID");

            // executing verify request
            String cid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiManager client = new ApiManager(apiKey, this.getApplicationContext());
            String orderId = callbackModel.getOrderId();
            String transactionId = callbackModel.getTransactionId();
            String returnRrn = callbackModel.getReturnRrn();
            ResponseCallback callback = new ResponseCallback(this, callbackModel);
            VerifyRequest request = new VerifyRequest(orderId, transactionId, returnRrn);
            ArrayList<QueryParam> params = new ArrayList<>();
            params.add(new QueryParam("format", "json"));
            params.add(new QueryParam("cid", cid));
            params.add(new QueryParam("uid", uid));
            // The call is asynchronous. The outcome arrives through the callback, which holds this
            // activity and callbackModel.
            client.requestExecutor.execute("/sdk/v3/verify", VerifyResponse.class, request, params, "POST", callback);

            // This return keeps the request path from reaching finishWithFailure; the progress
            // layout stays up until a response or failure is dispatched.
            return;
        }

        // apiKey or IPG_MODEL or uid is null
        finishWithFailure();
    }

    /* verifyResult api return response  */
    public static void dispatchResponse(VerifyActivity self, VerifyResponse result, IpgCallbackModel callbackModel) {
        // Static forwarder that takes the activity as a parameter and calls handleResponse on that
        // instance.
        self.handleResponse(result, callbackModel);
    }

    public static void dispatchFailure(VerifyActivity self) {
        // Static forwarder that runs the failure path on the given activity.
        self.finishWithFailure();
    }

    @Override
    public void onBackPressed() {
        // Do nothing , User can not click on back button
    }

    /* ResultActivity requesting back  */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child's resultCode and data are discarded. The caller always gets RESULT_OK, so
        // success or failure must be read from LORNELIX_VERIFY_STATUS.
        Intent resultIntent = new Intent();

        // requestCode is not checked, so a return from either result screen ends this activity
        // with whatever openFailedResult or handleResponse stored.
        resultIntent.putExtra("LORNELIX_VERIFY_MODEL", verifyModel);
        resultIntent.putExtra("LORNELIX_VERIFY_STATUS", verifyStatus);
        // The parent receives the newly built resultIntent, not the child's data.
        super.onActivityResult(requestCode, resultCode, resultIntent);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * پایان دادن به عملیات پرداخت
     */
    public final void finishWithFailure() {
        // Example: if onCreate failed on UID, callbackModel is null, so the failure screen gets
        // order id "0" and a model with empty terminal and bank fields.
        String orderId = (callbackModel != null) ? callbackModel.getOrderId() : "0";
        openFailedResult(new TransactionVerifyModel("", orderId, "", new TerminalModel("", ""), new BankModel("", "", "", ""), false), callbackModel);
    }


    /**
     * Terminal extras fall back to empty strings, but the transaction, amount and reference extras
     * are left out when ipg or the value is null; the result screen then keeps its layout defaults
     * for those fields.
     */
    public final void openFailedResult(TransactionVerifyModel model, IpgCallbackModel ipg) {
        verifyModel = model;
        verifyStatus = false;

        Intent nextIntent = new Intent(VerifyActivity.this, FailedResultActivity.class);

        if (model.getTerminal() != null && model.getTerminal().getTitle() != null)
            nextIntent.putExtra("TERMINAL_NAME", model.getTerminal().getTitle());
        else
            nextIntent.putExtra("TERMINAL_NAME", "");

        if (model.getTerminal() != null && model.getTerminal().getId() != null)
            nextIntent.putExtra("TERMINAL_NUMBER", model.getTerminal().getId());
        else
            nextIntent.putExtra("TERMINAL_NUMBER", "");

        if (ipg != null && ipg.getTransactionId() != null)
            nextIntent.putExtra("TRANSACTION_NUMBER", ipg.getTransactionId());

        if (ipg != null && ipg.getReturnAmount() != null)
            nextIntent.putExtra("AMOUNT", ipg.getReturnAmount());

        if (ipg != null && ipg.getReturnRrn() != null)
            nextIntent.putExtra("BANK_REFERENCE_NUMBER", ipg.getReturnRrn());

        // Both result screens use request code 7711, and the progress animation is stopped only
        // after the next screen has been launched.
        startActivityForResult(nextIntent, 7711);
        stopProgressAnimation();
    }


    /**
     * Picks the branch from status and data. With no status, or with no data, it runs
     * finishWithFailure and its placeholder model. Code 500 with data opens the success screen.
     * Any other code with data opens the failure screen with the server's data and logs the
     * message.
     */
    public final void handleResponse(VerifyResponse result, IpgCallbackModel callbackModel) {
        StatusModel status = result.status;
        TransactionVerifyModel data = result.data;

        if (status == null) {
            Log.e("lornelixSdk", "status is null");
            finishWithFailure();
        } else {
            // Example: status.code 500 with non-null data sets verifyStatus to true and opens
            // SuccessResultActivity, while 200 with data takes the next branch and opens the
            // failure screen.
            if (status.code == 500 && data != null) {
                verifyModel = data;
                verifyStatus = true;

                Intent nextIntent = new Intent(VerifyActivity.this, SuccessResultActivity.class);

                if (data.getTerminal() != null && data.getTerminal().getTitle() != null)
                    nextIntent.putExtra("TERMINAL_NAME", data.getTerminal().getTitle());
                else
                    nextIntent.putExtra("TERMINAL_NAME", "");

                if (data.getTerminal() != null && data.getTerminal().getId() != null)
                    nextIntent.putExtra("TERMINAL_NUMBER", data.getTerminal().getId());
                else
                    nextIntent.putExtra("TERMINAL_NUMBER", "");

                if (data.getCard() != null)
                    nextIntent.putExtra("CARD_NUMBER", data.getCard());
                else
                    nextIntent.putExtra("CARD_NUMBER", "");

                // An empty BANK_IMAGE matches no drawable, so the success screen hides the logo.
                if (data.getBank() != null && data.getBank().getImage() != null)
                    nextIntent.putExtra("BANK_IMAGE", data.getBank().getImage());
                else
                    nextIntent.putExtra("BANK_IMAGE", "");

                // These three extras come from the callbackModel parameter, not the field of the
                // same name.
                if (callbackModel.getTransactionId() != null)
                    nextIntent.putExtra("TRANSACTION_NUMBER", callbackModel.getTransactionId());

                if (callbackModel.getReturnAmount() != null)
                    nextIntent.putExtra("AMOUNT", callbackModel.getReturnAmount());

                if (callbackModel.getReturnRrn() != null)
                    nextIntent.putExtra("BANK_REFERENCE_NUMBER", callbackModel.getReturnRrn());

                startActivityForResult(nextIntent, 7711);
                stopProgressAnimation();

            } else if (status.code != 500 && data != null) {
                // The failure screen is started before the server message is logged.
                openFailedResult(data, callbackModel);

                String errorMessage = status.message;
                if (errorMessage != null)
                    Log.e("lornelixSdk", errorMessage);
                else
                    Log.e("lornelixSdk", "status code is" + status.code);

            } else if (data == null) {
                Log.e("lornelixSdk", "status is null");
                finishWithFailure();
            }
        }

        // applyStyle runs after every branch, including both failure paths.
        applyStyle();
    }


    @Override
    public void onClick(View v) {

    }
}
