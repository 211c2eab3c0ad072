/*
 * Hosts a payment page in a WebView with JavaScript enabled and a LornelixSdk bridge, whose
 * PaymentResultCallback sets this activity's result and finishes it. The start URL comes from the
 * URL_ADDRESS extra. The page client keeps navigation on that URL's host, copies each followed URL
 * into the address text, and stops the progress animation started in onCreate once a load finishes
 * without a redirect. The certificate icon opens a popup with the WebView's certificate, a back
 * press reports a user cancel, and onDestroy detaches the bridge.
 */
package ir.lornelix.core.activities.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.progress.PaymentProgressActivity;

import sdk.payment.core.web.client.PaymentJavascriptInterface;
import sdk.payment.core.web.client.PopupExitClickListener;

import ir.lornelix.core.R;

public class LorneLixWebActivity extends PaymentProgressActivity implements View.OnClickListener {
    public WebView webView;
    public ImageView certificateImage;

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lornelix_web);

        // A WEB_TYPE of TYPE_DIRECTDEBIT only swaps the header for the direct debit form title;
        // any other value keeps the layout's default header.
        if (getIntent().hasExtra("WEB_TYPE") && (getIntent().getStringExtra("WEB_TYPE")).equals("TYPE_DIRECTDEBIT")) {
            TextView txtHeader1Web = findViewById(R.id.txtHeader1);
            txtHeader1Web.setText(getResources().getText(R.string.payman_form));
        }

        final TextView urlTextView = findViewById(R.id.txtWebUrl);
        webView = findViewById(R.id.webview);
        certificateImage = findViewById(R.id.imgCertificate);

        // Progress runs from before the first load until onPageFinished sees a load that was not
        // redirected, which stops it through stopPageProgress.
        startProgressAnimation();

        certificateImage.setOnClickListener(this);


        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setPluginState(WebSettings.PluginState.ON);



        // The callback holds this activity, so page script calling the LornelixSdk bridge can set
        // the result and finish it; onDestroy removes the bridge again.
        webView.addJavascriptInterface(new PaymentJavascriptInterface(new PaymentResultCallback(this)), "LornelixSdk");

        webView.setWebViewClient(new WebViewClient() {
            // Set when a link is followed while a load is still in progress, which is a redirect,
            // so the interrupted load's finish does not stop the progress.
            public boolean urlNavigated;

            // True once the current load has finished; a new page start or a followed link clears
            // it.
            public boolean pageFinishPending = false;

            // Only the payment page's own host is loaded here, where the LornelixSdk bridge is exposed
            public final String pageHost = Uri.parse(getIntent().getStringExtra("URL_ADDRESS")).getHost();

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageFinishPending = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Example: page A starts and redirects to B before finishing, so urlNavigated is
                // true and A's finish only clears it; B's finish then sets pageFinishPending and
                // stops the progress.
                if (!urlNavigated) {
                    pageFinishPending = true;
                }

                // Only a load that finished without an intervening redirect ends the progress
                if (pageFinishPending && !urlNavigated) {
                    stopPageProgress(LorneLixWebActivity.this);
                } else {
                    urlNavigated = false;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true without loading drops links to any other host; if URL_ADDRESS has
                // no host, pageHost is null and only host-less URLs pass.
                if (!TextUtils.equals(pageHost, request.getUrl().getHost()))
                    return true;

                if (!pageFinishPending) {
                    urlNavigated = true;
                }
                pageFinishPending = false;

                // Loading here and returning true replaces the WebView's own navigation, so the
                // address text is set to exactly the URL being loaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    webView.loadUrl(request.getUrl().toString());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    urlTextView.setText(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // String-based variant with the same host rule, flag updates and address text
                // update as the request-based overload.
                if (!TextUtils.equals(pageHost, Uri.parse(url).getHost()))
                    return true;

                if (!pageFinishPending) {
                    urlNavigated = true;
                }
                pageFinishPending = false;

                webView.loadUrl(url);
                urlTextView.setText(url);
                return true;
            }
        });

        urlTextView.setText(getIntent().getStringExtra("URL_ADDRESS"));
        webView.loadUrl(getIntent().getStringExtra("URL_ADDRESS"));

        applyStyle();
    }

    public static void stopPageProgress(LorneLixWebActivity activity) {
        activity.stopProgressAnimation();
    }

    @Override
    public void onClick(View view) {
        // Shows the WebView's current SSL certificate as text in a cancelable popup with a
        // transparent window background; with no certificate, the text view keeps its layout text.
        if (view.getId() == R.id.imgCertificate) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            if (layoutInflater != null) {
                View popupView = layoutInflater.inflate(R.layout.layout_popup, null);

                TextView txtCertificate = popupView.findViewById(R.id.txtCertificate);
                TextView txtExit = popupView.findViewById(R.id.txtExit);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertThem);
                builder.setCancelable(true);
                builder.setView(popupView);

                AlertDialog dialog = builder.create();

                if (webView.getCertificate() != null) {
                    txtCertificate.setText(webView.getCertificate().toString());
                }

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                txtExit.setOnClickListener(new PopupExitClickListener(this, dialog));

                dialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press is reported as a failure inside RESULT_OK, so the caller must read FAILED,
        // ERROR_MESSAGE and ERROR_TYPE rather than the result code.
        Intent intent = new Intent();
        intent.putExtra("FAILED", true);
        intent.putExtra("ERROR_MESSAGE", "Canceled by user");
        intent.putExtra("ERROR_TYPE", 9);

        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The bridge is detached before teardown, so the callback and its activity are no longer
        // reachable from page script.
        webView.removeJavascriptInterface("LornelixSdk");
        super.onDestroy();
    }
}
