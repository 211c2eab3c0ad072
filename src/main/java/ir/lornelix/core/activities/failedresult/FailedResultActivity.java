/*
 * Shows the details of a failed payment. onCreate fills the terminal name, terminal number,
 * formatted amount, transaction number and bank reference number from intent extras, and leaves a
 * view's layout text in place when its extra is missing or empty. The on-screen back control and
 * the system back key both set RESULT_OK with no data and close the screen, so the caller gets the
 * same result either way.
 */
package ir.lornelix.core.activities.failedresult;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.lib.core.common.util.format.PriceFormatter;
import app.ui.progress.PaymentProgressActivity;

import ir.lornelix.core.R;

public class FailedResultActivity extends PaymentProgressActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed_result);

        TextView txtTerminalName = findViewById(R.id.txtTerminalName);
        TextView txtTerminalNumber = findViewById(R.id.txtTerminalNumber);
        TextView txtPrice = findViewById(R.id.txtPrice);
        TextView txtTransaction = findViewById(R.id.txtTransaction);
        TextView txtBankPortNumber = findViewById(R.id.txtBankPortNumber);
        RelativeLayout rlBackBtn = findViewById(R.id.rlBackBtn);


        if (getIntent().hasExtra("TERMINAL_NAME") && !TextUtils.isEmpty(getIntent().getStringExtra("TERMINAL_NAME"))) {
            txtTerminalName.setText(getIntent().getStringExtra("TERMINAL_NAME"));
        }

        if (getIntent().hasExtra("TERMINAL_NUMBER") && !TextUtils.isEmpty(getIntent().getStringExtra("TERMINAL_NUMBER"))) {
            txtTerminalNumber.setText(getIntent().getStringExtra("TERMINAL_NUMBER"));
        }

        // AMOUNT is read here as a string and goes through PriceFormatter before it is shown.
        if (getIntent().hasExtra("AMOUNT") && !TextUtils.isEmpty(getIntent().getStringExtra("AMOUNT"))) {
            txtPrice.setText(PriceFormatter.format(getIntent().getStringExtra("AMOUNT")));
        }

        if (getIntent().hasExtra("TRANSACTION_NUMBER") && !TextUtils.isEmpty(getIntent().getStringExtra("TRANSACTION_NUMBER"))) {
            txtTransaction.setText(getIntent().getStringExtra("TRANSACTION_NUMBER"));
        }

        if (getIntent().hasExtra("BANK_REFERENCE_NUMBER") && !TextUtils.isEmpty(getIntent().getStringExtra("BANK_REFERENCE_NUMBER"))) {
            txtBankPortNumber.setText(getIntent().getStringExtra("BANK_REFERENCE_NUMBER"));
        }

        rlBackBtn.setOnClickListener(this);

        // applyStyle runs only after every text and the click listener are set on the inflated
        // layout.
        applyStyle();
    }

    @Override
    public void onClick(View v) {
        // The activity is registered as listener on the back container alone, so this is the only
        // id it handles.
        if (v.getId() == R.id.rlBackBtn) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen returns RESULT_OK instead of the
        // default canceled result, the same as the back control.
        setResult(RESULT_OK);
        finish();
    }
}
