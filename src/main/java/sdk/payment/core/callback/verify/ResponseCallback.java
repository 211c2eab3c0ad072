/*
 * Passes the HTTP outcome of a verify request to VerifyActivity's static dispatch methods,
 * together with the portal report it was built with, so the activity has both the gateway's answer
 * and the IpgCallbackModel it verified.
 */
package sdk.payment.core.callback.verify;

import ir.lornelix.core.activities.verify.VerifyActivity;
import ir.lornelix.core.publicmodel.IpgCallbackModel;

import sdk.lib.core.common.network.ApiCallback;
import sdk.lib.core.common.network.ApiResponse;
import sdk.payment.core.model.VerifyResponse;

/** Hands the answer of /sdk/v3/verify back to the VerifyActivity that asked. */
public class ResponseCallback implements ApiCallback<VerifyResponse> {
    private final VerifyActivity activity;
    private final IpgCallbackModel callbackModel;

    public ResponseCallback(VerifyActivity activity, IpgCallbackModel callbackModel) {
        this.activity = activity;
        this.callbackModel = callbackModel;
    }

    @Override
    public void onResponse(ApiResponse<VerifyResponse> response) {
        // Only HTTP 200 with a parsed body counts; 201, 401 and a 200 with no body all go to
        // dispatchFailure, as does every transport failure, whose type name is dropped.
        if (response.code == 200 && response.body != null) {
            VerifyActivity.dispatchResponse(activity, response.body, callbackModel);
        } else {
            VerifyActivity.dispatchFailure(activity);
        }
    }

    @Override
    public void onFailure(Throwable throwable, String message) {
        VerifyActivity.dispatchFailure(activity);
    }
}
