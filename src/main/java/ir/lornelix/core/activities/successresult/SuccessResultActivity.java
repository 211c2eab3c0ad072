/*
 * Shows the result of a completed payment. It reads string extras from the launching intent, fills
 * the matching text views and loads a bank logo by drawable name. A text view is set only when its
 * extra is present and non-empty; otherwise the layout's own text stays. Both the on-screen back
 * button and the system back key close the screen with RESULT_OK and no data, which reaches the
 * launching activity's onActivityResult.
 */
package ir.lornelix.core.activities.successresult;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.progress.PaymentProgressActivity;

import sdk.lib.core.common.util.format.PriceFormatter;

import ir.lornelix.core.R;

/**
 * نمایش وضعیت پرداخت موفق توسط کاربر
 */
public class SuccessResultActivity extends PaymentProgressActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, or they would return null.
        setContentView(R.layout.activity_success_result);

        TextView txtTerminalName = findViewById(R.id.txtTerminalName);
        TextView txtTerminalNumber = findViewById(R.id.txtTerminalNumber);
        TextView txtPrice = findViewById(R.id.txtPrice);
        TextView txtTransaction = findViewById(R.id.txtTransaction);
        TextView txtBankPortNumber = findViewById(R.id.txtBankPortNumber);
        TextView txtCard = findViewById(R.id.txtCard);
        ImageView imgCard = findViewById(R.id.imgCard);
        RelativeLayout rlBackBtn = findViewById(R.id.rlBackBtn);

        // TextUtils.isEmpty is true for null as well as for a zero-length string, so a missing or
        // blank value leaves the view unchanged rather than clearing it.
        if (getIntent().hasExtra("TERMINAL_NAME")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("TERMINAL_NAME"))) {
                txtTerminalName.setText(getIntent().getStringExtra("TERMINAL_NAME"));
            }
        }

        if (getIntent().hasExtra("TERMINAL_NUMBER")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("TERMINAL_NUMBER"))) {
                txtTerminalNumber.setText(getIntent().getStringExtra("TERMINAL_NUMBER"));
            }
        }

        // Only AMOUNT goes through PriceFormatter; every other field is shown exactly as
        // received.
        if (getIntent().hasExtra("AMOUNT")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("AMOUNT"))) {
                txtPrice.setText(PriceFormatter.format(getIntent().getStringExtra("AMOUNT")));
            }
        }

        if (getIntent().hasExtra("TRANSACTION_NUMBER")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("TRANSACTION_NUMBER"))) {
                txtTransaction.setText(getIntent().getStringExtra("TRANSACTION_NUMBER"));
            }
        }

        if (getIntent().hasExtra("BANK_REFERENCE_NUMBER")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("BANK_REFERENCE_NUMBER"))) {
                txtBankPortNumber.setText(getIntent().getStringExtra("BANK_REFERENCE_NUMBER"));
            }
        }

        if (getIntent().hasExtra("CARD_NUMBER")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("CARD_NUMBER"))) {
                txtCard.setText(getIntent().getStringExtra("CARD_NUMBER"));
            }
        }

        // The extra is used as the name of a drawable resource in this app's package, not loaded
        // from the network.
        if (getIntent().getStringExtra("BANK_IMAGE") != null) {
            String imageUrl = getIntent().getStringExtra("BANK_IMAGE");


            // getIdentifier returns 0 when no drawable has that name, for example an empty name,
            // so id > 0 means a match was found.
            int id = getResources().getIdentifier(imageUrl, "drawable", getPackageName());


            if (id > 0) {
                imgCard.setImageResource(id);
            } else {
                // GONE also frees the image's space in the layout, so an unknown or absent bank
                // leaves no blank slot.
                imgCard.setVisibility(View.GONE);
            }


        } else
            imgCard.setVisibility(View.GONE);

        rlBackBtn.setOnClickListener(this);
        applyStyle();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlBackBtn) {
            // The result is always RESULT_OK with no data, so the caller cannot tell from it how
            // the screen was closed.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same exit as the button, so the caller always receives a result.
        setResult(RESULT_OK);
        finish();
    }
}
