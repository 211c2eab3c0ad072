package sdk.payment.core.web.client;

import android.webkit.WebViewClient;

/** The web screen's client; LorneLixWebActivity overrides what it needs. */
public class BaseWebViewClient extends WebViewClient {
}
