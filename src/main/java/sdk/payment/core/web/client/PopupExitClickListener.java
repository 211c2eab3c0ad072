/*
 * Click listener that dismisses the Dialog given at construction.
 */
package sdk.payment.core.web.client;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** The certificate popup's close button. */
public class PopupExitClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public PopupExitClickListener(Activity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
