/*
 * Gson fills status and data; data is the TransactionVerifyModel handed to the host, and either
 * field may be null.
 */
package sdk.payment.core.model;

import ir.lornelix.core.publicmodel.TransactionVerifyModel;

import sdk.lib.core.model.StatusModel;

/** The answer of /sdk/v3/verify; status 500 is a verified payment. */
public class VerifyResponse {
    public StatusModel status;
    public TransactionVerifyModel data;
}
