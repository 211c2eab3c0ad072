/*
 * Immutable body that Gson serializes to JSON, the three field names being the keys sent; the
 * values match IpgCallbackModel's getters of the same names.
 */
package sdk.payment.core.model;

/** The body of /sdk/v3/verify. */
public class VerifyRequest {
    public final String orderId;
    public final String transactionId;
    public final String returnRrn;

    public VerifyRequest(String orderId, String transactionId, String returnRrn) {
        this.orderId = orderId;
        this.transactionId = transactionId;
        this.returnRrn = returnRrn;
    }
}
