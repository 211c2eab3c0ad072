/*
 * Gson fills both fields; either may be null when the answer lacks it.
 */
package sdk.lib.core.model;

/** The answer of /sdk/v3/send and /sdk/v3/directdebit. */
public class TransactionSendResponse {
    public StatusModel status;
    public TransactionSendModel data;
}
