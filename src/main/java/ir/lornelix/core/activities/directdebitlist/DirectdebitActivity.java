/*
 * Sends a GET to /sdk/v3/directdebit built from the launching intent's extras. When the answer
 * arrives on the main thread, it either opens the returned address in LorneLixWebActivity as
 * TYPE_DIRECTDEBIT or ends with a failure result. The request starts in onCreate, openPaymanForm
 * and finishWithError run only from its callback, and onActivityResult closes the screen once the
 * form returns. Every ending sets RESULT_OK, so callers tell success from failure only by the
 * extras.
 */
package ir.lornelix.core.activities.directdebitlist;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import app.ui.progress.PaymentProgressActivity;

import sdk.lib.core.api.client.ApiManager;
import sdk.lib.core.common.network.ApiCallback;
import sdk.lib.core.common.network.ApiResponse;
import sdk.lib.core.common.network.query.QueryParam;
import sdk.lib.core.model.TransactionSendResponse;

import ir.lornelix.core.activities.web.LorneLixWebActivity;
import ir.lornelix.core.sdk.HillaSdkConfig;

import java.util.ArrayList;

/**
 * Direct debit (payman) of a sent transaction: asks the gateway for the transaction's payman form,
 * opens it in the web screen and hands what the form reports to the caller.
 */
public class DirectdebitActivity extends PaymentProgressActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent as cid; with no ANDROID_ID the value is null and the parameter is left out of the
        // query.
        String cid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiManager apiManager = new ApiManager(HillaSdkConfig.getApiKey(this), getApplicationContext());

        // An extra the caller did not set reads as null, and RequestExecutor drops null-valued
        // pairs instead of sending them empty.
        ArrayList<QueryParam> queryParams = new ArrayList<>();
        queryParams.add(new QueryParam("format", "json"));
        queryParams.add(new QueryParam("cid", cid));
        queryParams.add(new QueryParam("uid", getIntent().getStringExtra("UID")));
        queryParams.add(new QueryParam("transactionId", getIntent().getStringExtra("TRANSACTION_ID")));
        queryParams.add(new QueryParam("mobileNumber", getIntent().getStringExtra("PHONE_NUMBER")));
        queryParams.add(new QueryParam("amount", getIntent().getStringExtra("AMOUNT")));

        apiManager.requestExecutor.execute("/sdk/v3/directdebit", TransactionSendResponse.class, null, queryParams, "GET",
                new ApiCallback<TransactionSendResponse>() {
                    @Override
                    public void onResponse(ApiResponse<TransactionSendResponse> response) {
                        TransactionSendResponse body = response.body;
                        // All checks must pass: for example HTTP 200 with a gateway status code of
                        // 400 still fails, with that status's message.
                        if (response.code == 200 && body != null && body.status != null && body.status.code == 200
                                && body.data != null && body.data.getBankPortalUrl() != null) {
                            openPaymanForm(body.data.getBankPortalUrl());
                        } else {
                            // The gateway's own message is preferred; without a parsed status, as
                            // for a 401 answer whose body is never read, the HTTP status message
                            // is used.
                            finishWithError(body != null && body.status != null ? body.status.message : response.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String message) {
                        // Here message is the failure type name such as Timeout, which becomes
                        // ERROR_MESSAGE as it is.
                        Log.e("paymentSdk", message);
                        finishWithError(message);
                    }
                });
    }

    public final void openPaymanForm(String url) {
        Intent intent = new Intent(this, LorneLixWebActivity.class);
        intent.putExtra("URL_ADDRESS", url);
        intent.putExtra("WEB_TYPE", "TYPE_DIRECTDEBIT");
        intent.putExtra("TERMINAL_NAME", getIntent().getStringExtra("TERMINAL_NAME"));
        intent.putExtra("TERMINAL_NUMBER", getIntent().getStringExtra("TERMINAL_NUMBER"));
        startActivityForResult(intent, 7700);
    }

    /** What the form screen returns is handed on unchanged, as SelectionActivity does. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The form's result code is dropped; if the form ended without setting a result, data is
        // null and the caller gets RESULT_OK with no extras.
        setResult(RESULT_OK, data);
        finish();
    }

    /** No form to show: the caller gets the failure as a bad answer, type 10. */
    public final void finishWithError(String message) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("FAILED", true);
        resultIntent.putExtra("ERROR_MESSAGE", message);
        resultIntent.putExtra("ERROR_TYPE", 10);
        // setResult has to come before finish, since finish hands the result that is set at that
        // moment to the caller.
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
