/*
 * Built per request with the API key from HillaSdkConfig. The constructor reads the package name
 * and version once and creates the RequestExecutor, and the public fields match those of the same
 * names in TransactionSendBody.
 */
package sdk.lib.core.api.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import ir.lornelix.core.R;

/**
 * What every gateway request needs: the host app's identity, the SDK's version, and the executor
 * that sends requests with the API key to the address of the string resource lornelix_base_url.
 */
public class ApiManager {
    public static final String SDK_VERSION = "3.0.0";

    public final String packageName;
    public final String appVersion;
    public final String sdkVersion = SDK_VERSION;
    public final RequestExecutor requestExecutor;

    public ApiManager(String apiKey, Context context) {
        packageName = context.getPackageName();
        String versionName = null;
        try {
            // A missing package is logged, not thrown, which leaves appVersion null.
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("paymentSdk", "no package info for " + packageName);
        }
        appVersion = versionName;
        // GatewayTest reads the same string resource to choose its gateway's port.
        requestExecutor = new RequestExecutor(context.getString(R.string.lornelix_base_url), apiKey);
    }
}
