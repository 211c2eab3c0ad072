/*
 * Turns each page call into a Gson parse and one call on the Callback given at construction,
 * keeping no state of its own; the Callback decides what the screen does with the model.
 */
package sdk.payment.core.web.client;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import ir.lornelix.core.publicmodel.IpgCallbackModel;

import sdk.payment.core.model.ResponseModel;

/**
 * The gateway's pages call this as LornelixSdk with a JSON text: ipgCallback when the bank portal
 * is done, response when the direct debit form is. Text that is not such JSON is handed on as null.
 */
public class PaymentJavascriptInterface {
    private static final Gson GSON = new Gson();

    public interface Callback {
        void onIpgCallback(IpgCallbackModel callbackModel);

        void onResponse(ResponseModel response);
    }

    private final Callback callback;

    public PaymentJavascriptInterface(Callback callback) {
        this.callback = callback;
    }

    /**
     * The annotation is what lets page script call the method; it runs on a WebView thread, not
     * the main one, so a Callback that touches views has to post to the UI thread.
     */
    @JavascriptInterface
    public void ipgCallback(String json) {
        callback.onIpgCallback(parse(json, IpgCallbackModel.class));
    }

    @JavascriptInterface
    public void response(String json) {
        callback.onResponse(parse(json, ResponseModel.class));
    }

    /**
     * Gson returns null for a null text, and malformed text throws a JsonParseException subclass
     * that becomes null, so both Callback methods must accept null.
     */
    private static <T> T parse(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
