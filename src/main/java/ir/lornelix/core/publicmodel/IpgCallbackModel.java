/*
 * Travels between screens as an Intent extra through Parcelable: PaymentJavascriptInterface fills
 * it with Gson from the page's JSON, and the chooser returns it as LORNELIX_PAYMENT_MODEL. The
 * Parcel constructor and writeToParcel must agree field by field.
 */
package ir.lornelix.core.publicmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the bank portal's page reports of a payment; status 400 is a paid one. The host hands it
 * to VerifyActivity as IPG_MODEL.
 */
public class IpgCallbackModel implements Parcelable {
    private int statusCode;
    private String orderId;
    private String transactionId;
    private String returnAmount;
    private String returnRrn;

    public IpgCallbackModel(int statusCode, String orderId, String transactionId, String returnAmount, String returnRrn) {
        this.statusCode = statusCode;
        this.orderId = orderId;
        this.transactionId = transactionId;
        this.returnAmount = returnAmount;
        this.returnRrn = returnRrn;
    }

    protected IpgCallbackModel(Parcel in) {
        // Reads the int status first and then the four strings in the order writeToParcel wrote
        // them; swapping two strings here alone would silently exchange their values.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Android looks up this exact public static field name to rebuild the model from a Parcel.
     */
    public static final Creator<IpgCallbackModel> CREATOR = new Creator<IpgCallbackModel>() {
        @Override
        public IpgCallbackModel createFromParcel(Parcel in) {
            return new IpgCallbackModel(in);
        }

        @Override
        public IpgCallbackModel[] newArray(int size) {
            return new IpgCallbackModel[size];
        }
    };

    public int getStatusCode() {
        return statusCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getReturnAmount() {
        return returnAmount;
    }

    public String getReturnRrn() {
        return returnRrn;
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(orderId);
        dest.writeString(transactionId);
        dest.writeString(returnAmount);
        dest.writeString(returnRrn);
    }
}
