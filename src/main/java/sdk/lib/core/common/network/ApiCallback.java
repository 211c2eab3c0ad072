package sdk.lib.core.common.network;

/** The outcome of a gateway request, called on the main thread. */
public interface ApiCallback<T> {
    /** The gateway answered; a 2xx answer carries its parsed body. */
    void onResponse(ApiResponse<T> response);

    /** No usable answer; message is the failure's type name (Timeout, ServerDown, ...). */
    void onFailure(Throwable throwable, String message);
}
