/*
 * Checks a payment request taken from intent extras, posts it to the server, then lets the user
 * pick a payment method or opens the only one offered. onCreate reads and checks the extras, then
 * either shows a phone-entry form, whose button leads to sendTransaction, or calls sendTransaction
 * at once. The network callback sends success to handleTransactionResponse and failure to
 * handleErrorType, which turns the error name into a numeric type for finishWithError. Failures
 * return RESULT_OK with FAILED and ERROR_* extras, while the bank portal and direct debit screens
 * are started for result and their data is passed back unchanged.
 */
package ir.lornelix.core.activities.selectionportal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import sdk.lib.core.api.client.ApiManager;
import sdk.lib.core.common.network.ApiCallback;
import sdk.lib.core.common.network.ApiResponse;
import sdk.lib.core.common.network.query.QueryParam;
import sdk.lib.core.common.util.format.PriceFormatter;
import sdk.lib.core.model.StatusModel;
import sdk.lib.core.model.TransactionSendBody;
import sdk.lib.core.model.TransactionSendModel;
import sdk.lib.core.model.TransactionSendResponse;
import app.ui.progress.PaymentProgressActivity;

import ir.lornelix.core.R;
import ir.lornelix.core.activities.directdebitlist.DirectdebitActivity;
import ir.lornelix.core.activities.web.LorneLixWebActivity;
import ir.lornelix.core.sdk.HillaSdkConfig;

import java.util.ArrayList;

public class SelectionActivity extends PaymentProgressActivity implements View.OnClickListener {

    /**
     * Set only when the server enables the bank portal; openBankPortal sends it as URL_ADDRESS.
     */
    public String bankPortalUrl;
    /**
     * The request values are kept in fields so the phone button can send the same request later.
     */
    public long amount;
    public String description;
    public long orderId;
    public String phoneNumber;
    public boolean phoneByUser;
    public String additionalData;
    public String apiKey;
    public String uid;
    public String sku;

    /**
     * Filled from a valid server reply and forwarded to the bank portal and direct debit screens.
     */
    public String terminalName;
    public String terminalNumber;
    public String transactionId;

    /**
     * Both static helpers route the network callback into instance methods; the callback passes
     * SelectionActivity.this as activity.
     */
    public static void forwardResponse(SelectionActivity activity, TransactionSendResponse response) {
        activity.handleTransactionResponse(response);
    }

    public static void forwardError(SelectionActivity activity, String errorType, String errorMessage) {
        activity.handleErrorType(errorType, errorMessage);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Checks run in order, and an empty API key, a zero order ID, a zero amount or a missing
        // UID each finish with error type 10 and return before any layout is set.
        apiKey = HillaSdkConfig.getApiKey(this);
        if (apiKey.isEmpty()) {
            Log.e("ir.lornelix.core", getResources().getString(R.string.api_key_message));
            finishWithError(getResources().getString(R.string.api_key_message), 10);
            return; // prevent further processing
        }

        // Without PHONE_BY_USER the field keeps its false default, which skips the phone form.
        if (getIntent().hasExtra("PHONE_BY_USER")) {
            phoneByUser = getIntent().getBooleanExtra("PHONE_BY_USER", false);
        }
        // Stays empty when no PHONE_NUMBER extra is given.
        String userInPhoneNumber = "";
        if (getIntent().hasExtra("PHONE_NUMBER")) {
            userInPhoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        }

        phoneNumber = "";

        // With phone entry on, a number saved earlier under PHONE_NUMBER in HILLA_PAY_PREF wins,
        // and the extra is used only when nothing is saved.
        if (phoneByUser) {
            SharedPreferences sharedPreferences = getSharedPreferences("HILLA_PAY_PREF", MODE_PRIVATE);
            phoneNumber = sharedPreferences.getString("PHONE_NUMBER", userInPhoneNumber);
        } else {
            phoneNumber = userInPhoneNumber;
        }

        orderId = 0;
        if (getIntent().hasExtra("ORDER_ID")) {
            orderId = getIntent().getLongExtra("ORDER_ID", 0);
        }

        // A missing ORDER_ID and an explicit 0 are rejected the same way.
        if (orderId == 0) {

            Log.e("paymentSdk", getResources().getString(R.string.order_id_empty));
            finishWithError(getResources().getString(R.string.order_id_empty), 10);
            return;
        }

        amount = 0;
        if (getIntent().hasExtra("AMOUNT")) {
            amount = getIntent().getLongExtra("AMOUNT", 0);
        }
        if (amount == 0) {
            Log.e("paymentSdk", getResources().getString(R.string.amount_empty));
            finishWithError(getResources().getString(R.string.amount_empty), 10);
            return;
        }

        description = "";
        if (getIntent().hasExtra("DESCRIPTION")) {
            description = getIntent().getStringExtra("DESCRIPTION");
        }

        additionalData = "";
        if (getIntent().hasExtra("ADDITIONAL_DATA")) {
            additionalData = getIntent().getStringExtra("ADDITIONAL_DATA");
        }


        uid = null;
        if (getIntent().hasExtra("UID")) {
            uid = getIntent().getStringExtra("UID");
        }
        // Only null is rejected here; an empty UID string passes.
        if (uid == null) {
            Log.e("paymentSdk", getResources().getString(R.string.uid_is_empty));
            finishWithError(getResources().getString(R.string.uid_is_empty), 10);
            return;
        }

        sku = "";
        if (getIntent().hasExtra("SKU")) {
            sku = getIntent().getStringExtra("SKU");
        }

        // With phone entry, the form is shown and the request waits for rlPhoneBtn. Otherwise the
        // request goes out at once with the number that came in, which may be empty.
        if (phoneByUser) {
            setContentView(R.layout.activity_selection_phone_by_user);

            showAppInfo();

            if (phoneByUser) {
                if (findViewById(R.id.rlPhone) != null) {
                    findViewById(R.id.rlPhone).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.edtPhone) != null) {
                    EditText editText = findViewById(R.id.edtPhone);
                    editText.setText(phoneNumber);
                }
            } else {
                if (findViewById(R.id.rlPhone) != null) {
                    findViewById(R.id.rlPhone).setVisibility(View.GONE);
                }
            }

            // onClick sends the request from this button after saving the typed number.
            RelativeLayout rlPhoneBtn = findViewById(R.id.rlPhoneBtn);
            rlPhoneBtn.setOnClickListener(this);
            applyStyle();
        } else {
            sendTransaction(apiKey, amount, phoneNumber, orderId, description, additionalData, uid, sku);
        }
    }

    /**
     * Any child result, including a canceled one or null data, is passed on as RESULT_OK with the
     * same data, and this screen closes; requestCode is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // finishWithError sets the result with type 9 and calls finish before the default back
        // handling runs.
        finishWithError("Canceled by user", 9);
        super.onBackPressed();
    }

    public final void sendTransaction(String apiKey, long amount, String mobileNumber
            , long orderId
            , String description
            , String additionalData
            , String uid
            , String sku) {

        // The device's ANDROID_ID is sent as the cid query parameter.
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        ApiManager apiManager = new ApiManager(apiKey, getApplicationContext());
        ApiCallback<TransactionSendResponse> transactionSendListener = new ApiCallback<TransactionSendResponse>() {
            @Override
            public void onResponse(ApiResponse<TransactionSendResponse> response) {
                // A non-200 code or an empty body is reported as type Response. The message is the
                // server message, or the code as text when that is null, and empty when the
                // response itself is null.
                if (response != null && response.code == 200 && response.body != null) {
                    forwardResponse(SelectionActivity.this, response.body);
                } else {
                    forwardError(SelectionActivity.this, "Response", response != null ? (response.message != null ? response.message : response.code + "") : "");
                }
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                Log.e("paymentSdk", message);
                // The failure message serves as both error type and message, so handleErrorType
                // gives a specific code only when the text equals one of its case names, such as
                // Timeout.
                forwardError(SelectionActivity.this, message, message);
            }
        };
        // Package name, app version and SDK version come from the ApiManager built with the same
        // API key.
        TransactionSendBody transactionSendBody = new TransactionSendBody(amount
                , mobileNumber
                , description
                , orderId
                , apiManager.packageName
                , additionalData
                , apiManager.appVersion
                , apiManager.sdkVersion
                , sku);

        ArrayList<QueryParam> queryParams = new ArrayList<QueryParam>();
        queryParams.add(new QueryParam("format", "json"));
        queryParams.add(new QueryParam("cid", androidId));
        queryParams.add(new QueryParam("uid", uid));
        // POSTs the body with format, cid and uid as query parameters; the result arrives later
        // through transactionSendListener.
        apiManager.requestExecutor.execute("/sdk/v3/send"
                , TransactionSendResponse.class
                , transactionSendBody
                , queryParams
                , "POST"
                , transactionSendListener);

    }

    /**
     * Maps error names to types 0 to 8, for example Timeout to 1 and Response to 8. Any other name
     * gives 0, which finishWithError reports as unknown error.
     */
    public final void handleErrorType(String errorType, String errorMessage) {

        // Map the network error type to the result error code
        int errorCode = 0;
        switch (errorType) {
            case "InvalidParams":
                errorCode = 7;
                break;
            case "Network":
                errorCode = 4;
                break;
            case "NoInternetConnection":
                errorCode = 3;
                break;
            case "NotFound":
                errorCode = 6;
                break;
            case "ParseJson":
                errorCode = 5;
                break;
            case "Response":
                errorCode = 8;
                break;
            case "ServerDown":
                errorCode = 2;
                break;
            case "Timeout":
                errorCode = 1;
                break;
            case "Unknown":
                errorCode = 0;
                break;
            default:
                errorCode = 0;

        }


        finishWithError(errorMessage, errorCode);
    }

    /**
     * Builds the method-selection screen from a server reply. The status must exist and carry code
     * 200, and its data must hold terminal name, number, amount and bank portal URL; otherwise the
     * screen finishes with type 10.
     */
    public final void handleTransactionResponse(TransactionSendResponse sendResponse) {

        setContentView(R.layout.activity_selection);

        TransactionSendModel transactionSendModel = sendResponse.data;
        StatusModel statusModel = sendResponse.status;

        if (statusModel != null) {
            if (statusModel.code == 200 && transactionSendModel != null) {
                boolean selectInnerPayment;
                boolean selectBankPortal;
                boolean selectWallet;
                boolean selectDirectdebit;

                if (transactionSendModel.getTerminalName() == null || transactionSendModel.getTerminalNumber() == null || transactionSendModel.amount == null || transactionSendModel.getBankPortalUrl() == null) {
                    Log.e("paymentSdk", "not valid  transactionSendModel");
                    finishWithError("not valid  transactionSendModel", 10);
                    return;
                }


                selectInnerPayment = transactionSendModel.isInnerPaymentEnabled();
                selectBankPortal = transactionSendModel.isBankPortalEnabled();
                selectWallet = transactionSendModel.isWalletEnabled();
                selectDirectdebit = transactionSendModel.isDirectDebitEnabled();

                TextView txtAmount = findViewById(R.id.txtAmount);
                ImageView imgBankPortal = findViewById(R.id.imgBankPortal);
                ImageView imgInAppPayment = findViewById(R.id.imgInAppPay);
                ImageView imgWallet = findViewById(R.id.imgWallet);
                ImageView imgPersonalAccount = findViewById(R.id.imgPersonalAccount);
                terminalName = transactionSendModel.getTerminalName();
                terminalNumber = transactionSendModel.getTerminalNumber();
                transactionId = transactionSendModel.transactionId;

                showAppInfo();

                // The server sends the amount as a string, and it is shown divided by ten with
                // integer division, e.g. "12340" and "12345" both show as 1234. A non-numeric
                // value throws before the division, so 0 is shown.
                Long longAmount = 0l;
                try {
                    String transactionAmount = transactionSendModel.amount;
                    if (transactionAmount != null) {
                        longAmount = Long.valueOf(transactionAmount);
                    }

                    longAmount = longAmount / 10;
                } catch (NumberFormatException ex) {
                }

                txtAmount.setText(PriceFormatter.format(String.valueOf(longAmount)));

                // selectCount counts the offered methods, and actionType keeps the last one
                // enabled in the order inner payment, bank portal, wallet, direct debit;
                // actionType is used only when the count is one.
                int selectCount = 0;

                String actionType = "";

                if (!selectInnerPayment) {
                    imgInAppPayment.setVisibility(View.GONE);
                } else {
                    imgInAppPayment.setOnClickListener(SelectionActivity.this);
                    actionType = "selectInnerPayment";
                    selectCount = selectCount + 1;
                }
                if (!selectBankPortal) {
                    imgBankPortal.setVisibility(View.GONE);
                } else {
                    bankPortalUrl = transactionSendModel.getBankPortalUrl();
                    imgBankPortal.setOnClickListener(SelectionActivity.this);
                    actionType = "selectBankPortal";

                    selectCount = selectCount + 1;
                }
                if (!selectWallet) {
                    imgWallet.setVisibility(View.GONE);
                } else {
                    imgWallet.setOnClickListener(SelectionActivity.this);
                    actionType = "selectWallet";
                    selectCount = selectCount + 1;
                }
                if (!selectDirectdebit) {
                    imgPersonalAccount.setVisibility(View.GONE);
                } else {
                    imgPersonalAccount.setOnClickListener(SelectionActivity.this);
                    actionType = "selectDirectdebit";

                    selectCount = selectCount + 1;
                }

                // When the server enables nothing, the bank portal icon stays visible and counts
                // as one, but actionType stays empty, so no method opens on its own.
                if (!selectBankPortal && !selectInnerPayment && !selectWallet && !selectDirectdebit) {
                    imgBankPortal.setVisibility(View.VISIBLE);
                    selectCount = selectCount + 1;
                }

                // With a single payment method, open it directly once the first level was passed
                if (selectCount == 1) {
                    SharedPreferences sharedPreferences = this.getSharedPreferences("HILLA_PAY_PREF", MODE_PRIVATE);
                    // The flag reads as true when it was never stored, and then the single method
                    // is only shown, not opened.
                    boolean firstLevel = sharedPreferences.getBoolean("HILLA_PAY_FIRST_LEVEL", true);

                    if (!firstLevel) {
                        switch (actionType) {
                            case "selectBankPortal":
                                openBankPortal();
                                break;
                            case "selectDirectdebit":
                                openDirectDebit();
                                break;
                            case "selectInnerPayment":
                                showInnerPayment();
                                break;
                            case "selectWallet":
                                showWallet();
                                break;
                        }
                    }

                }

            } else {

                if (statusModel.code != 200) {
                    if (statusModel.message != null) {
                        Log.e("paymentSdk", statusModel.message);
                    } else {
                        Log.e("paymentSdk", "status code is" + statusModel.code);

                    }

                    // Whether or not the server sent a message, the result message holds only the
                    // status code.
                    finishWithError("status code is" + statusModel.code, 10);


                } else if (transactionSendModel == null) {
                    // Reached when the status is 200 but the data is null; the message reuses the
                    // text for a missing status.
                    Log.e("paymentSdk", "status is null");
                    finishWithError("status is null", 10);

                }
            }
        } else {
            Log.e("paymentSdk", "status is null");
            finishWithError("status is null", 10);
        }

        // applyStyle also runs after the error paths above have already called finish.
        applyStyle();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgInAppPay) {
            showInnerPayment();
        } else if (view.getId() == R.id.imgBankPortal) {
            openBankPortal();
        } else if (view.getId() == R.id.imgWallet) {
            showWallet();
        } else if (view.getId() == R.id.imgPersonalAccount) {
            openDirectDebit();
        } else if (view.getId() == R.id.rlPhoneBtn) {

            // The typed number is saved under PHONE_NUMBER in HILLA_PAY_PREF, so onCreate fills it
            // in next time, and it is used for this request.
            if (phoneByUser && findViewById(R.id.edtPhone) != null) {
                EditText editText = findViewById(R.id.edtPhone);
                if (editText.getText() != null) {
                    SharedPreferences sharedPreferences = getSharedPreferences("HILLA_PAY_PREF", MODE_PRIVATE);

                    SharedPreferences.Editor mEditor = sharedPreferences.edit();
                    mEditor.putString("PHONE_NUMBER", editText.getText().toString()).apply();
                    phoneNumber = editText.getText().toString();
                }
            }

            // The progress layout replaces the form while the request runs;
            // handleTransactionResponse later sets the selection layout.
            setContentView(R.layout.layout_progress);

            sendTransaction(apiKey, amount, phoneNumber, orderId, description, additionalData, uid, sku);
        }
    }

    /**
     * ERROR_MESSAGE is set to the given message, then overwritten: types 1 to 8 get a fixed
     * English text, 9 and 10 keep the given message, and any other value, including 0, becomes
     * unknown error. FAILED is true and the result code is RESULT_OK, so callers must read FAILED
     * to detect the error.
     */
    public final void finishWithError(String message, int errorType) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("FAILED", true);
        resultIntent.putExtra("ERROR_MESSAGE", message);

        switch (errorType) {
            case 1:
                resultIntent.putExtra("ERROR_MESSAGE", "connection time out");
                break;
            case 2:
                resultIntent.putExtra("ERROR_MESSAGE", "server is down");
                break;
            case 3:
                resultIntent.putExtra("ERROR_MESSAGE", "no internet connection");
                break;
            case 4:
                resultIntent.putExtra("ERROR_MESSAGE", "no network connection");
                break;
            case 5:
                resultIntent.putExtra("ERROR_MESSAGE", "can not pars json data");
                break;
            case 6:
                resultIntent.putExtra("ERROR_MESSAGE", "address not found");
                break;
            case 7:
                resultIntent.putExtra("ERROR_MESSAGE", "invalid params");
                break;
            case 8:
                resultIntent.putExtra("ERROR_MESSAGE", "response error");
                break;
            case 9:
            case 10:
                resultIntent.putExtra("ERROR_MESSAGE", message);
                break;
            default:
                resultIntent.putExtra("ERROR_MESSAGE", "unknown error");
        }

        resultIntent.putExtra("ERROR_TYPE", errorType);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public final void showAppInfo() {
        TextView txtAppName = findViewById(R.id.txtAppName);
        Resources resources = this.getResources();
        // The label is looked up by the resource name app_name in this application's package.
        txtAppName.setText(resources.getText(resources.getIdentifier("app_name", "string", this.
                getPackageName())).toString());

        ImageView imgAppLogo = findViewById(R.id.imgAppLogo);
        PackageManager pm = this.getPackageManager();
        try {
            imgAppLogo.setImageDrawable(pm.getApplicationIcon(this.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void showInnerPayment() {
        Toast.makeText(SelectionActivity.this, "selectInnerPayment ", Toast.LENGTH_SHORT).show();
    }

    public final void showWallet() {
        Toast.makeText(SelectionActivity.this, "selectWallet ", Toast.LENGTH_SHORT).show();
    }

    public final void openDirectDebit() {
        Intent intent = new Intent(this, DirectdebitActivity.class);


        intent.putExtra("TRANSACTION_ID", transactionId);
        intent.putExtra("UID", uid);
        intent.putExtra("PHONE_NUMBER", phoneNumber);
        // AMOUNT is the amount from the original request, sent as a string, not the server's
        // value.
        intent.putExtra("AMOUNT", String.valueOf(amount));
        if (terminalName != null) {
            intent.putExtra("TERMINAL_NAME", terminalName);
        }
        if (terminalNumber != null) {
            intent.putExtra("TERMINAL_NUMBER", terminalNumber);
        }


        // Started for result so onActivityResult can pass the child's data to the caller; both
        // child screens use request code 7700.
        startActivityForResult(intent, 7700);

    }

    public final void openBankPortal() {
        Intent intent = new Intent(this, LorneLixWebActivity.class);
        // bankPortalUrl is null unless the server enabled the bank portal.
        intent.putExtra("URL_ADDRESS", bankPortalUrl);
        if (terminalName != null) {
            intent.putExtra("TERMINAL_NAME", terminalName);
        }
        if (terminalNumber != null) {
            intent.putExtra("TERMINAL_NUMBER", terminalNumber);
        }
        startActivityForResult(intent, 7700);
    }
}
