/*
 * Plain fields that Gson fills from the form's JSON in PaymentJavascriptInterface.response;
 * Serializable so the model can be an Intent extra.
 */
package sdk.payment.core.model;

import java.io.Serializable;

/** What the direct debit (payman) form reports, returned to the host as LORNELIX_PAYMENT_MODEL. */
public class ResponseModel implements Serializable {
    public int status;
    public String message;
    public String transactionId;
}
