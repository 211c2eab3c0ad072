/*
 * Immutable request body that Gson serializes field by field, so each field name is the JSON key
 * the gateway receives and renaming one changes the request. packageName, appVersion and
 * sdkVersion match ApiManager's fields of the same names, and appVersion can be null.
 */
package sdk.lib.core.model;

/** The body of /sdk/v3/send: the payment that the host asks for. */
public class TransactionSendBody {
    public final long amount;
    public final String mobileNumber;
    public final String description;
    public final long orderId;
    public final String packageName;
    public final String additionalData;
    public final String appVersion;
    public final String sdkVersion;
    public final String sku;

    public TransactionSendBody(long amount, String mobileNumber, String description, long orderId, String packageName,
                               String additionalData, String appVersion, String sdkVersion, String sku) {
        this.amount = amount;
        this.mobileNumber = mobileNumber;
        this.description = description;
        this.orderId = orderId;
        this.packageName = packageName;
        this.additionalData = additionalData;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.sku = sku;
    }
}
