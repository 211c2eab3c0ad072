/*
 * Immutable carrier that RequestExecutor builds only for answers it does not treat as failures,
 * that is, codes other than 400, 404 and 500 and above.
 */
package sdk.lib.core.common.network;

/** An HTTP answer: its status code, parsed body (null unless 2xx) and status message. */
public class ApiResponse<T> {
    public final int code;
    public final T body;
    public final String message;

    public ApiResponse(int code, T body, String message) {
        this.code = code;
        this.body = body;
        this.message = message;
    }
}
