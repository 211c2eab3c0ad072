/*
 * Shows a payment progress screen with a pulsing image while it waits for another activity, and
 * skins the payment layouts with colours, backgrounds, a font and rounded buttons taken from
 * HillaSdkConfig. onCreate sets layout_progress, and the overridden setContentView starts the
 * pulse for that layout and stops it for any other. startActivityForResult switches back to the
 * progress layout with its progress panel hidden before launching. applyStyle only changes views
 * that exist in the current content view, so it must be called after setContentView to have any
 * effect. The window background is swapped between two colour resources on pause and resume.
 */
package app.ui.progress;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lornelix.core.R;
import ir.lornelix.core.sdk.HillaSdkConfig;

public class PaymentProgressActivity extends Activity {
    /**
     * Only set when imgProgress is found. If a later layout lacks that view, this keeps pointing
     * at the view from an earlier layout.
     */
    public ImageView progressImage;
    /**
     * Kept in the same way as progressImage: assigned when llProgress exists in the current
     * content view, otherwise left as it was.
     */
    public LinearLayout progressLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This goes through the overridden setContentView below, so the progress animation starts
        // as soon as the activity is created.
        setContentView(R.layout.layout_progress);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The layout id decides the animation state. The progress layout starts the pulse, and any
        // other layout clears it and hides llProgress, so content set later never shows a leftover
        // progress panel.
        if(layoutResID == R.layout.layout_progress) {
            startProgressAnimation();
        }
        else{
            // Runs after the new layout is inflated, so it finds imgProgress or llProgress only if
            // the new layout also contains them.
            stopProgressAnimation();
        }

    }

    @Override

    public void onPause() {

        super.onPause();
        // While paused, the window uses the transparent colour resource. onResume switches it to
        // activity_transparent, so the two must stay paired across the lifecycle.
        getWindow().setBackgroundDrawableResource(R.color.transparent);

    }

    @Override
    public void onResume(){
        super.onResume();

        // Applied after super.onResume on every resume, including the first one, so the resumed
        // state always has this background.
        getWindow().setBackgroundDrawableResource(R.color.activity_transparent);
    }

    @Override
    public void onBackPressed() {

        // Only delegates, so Back finishes the activity without the FAILED result that a tap on
        // rlMainPage sets.
        super.onBackPressed();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Calls the superclass directly, so the override above does not restart the pulse for this
        // layout.
        super.setContentView(R.layout.layout_progress);
        // Clears any pulse and hides llProgress. The screen left behind while the launched
        // activity runs is the progress layout without its progress panel.
        stopProgressAnimation();
        // The layout is switched before the launch, so it is already in place when this activity
        // comes back to the foreground.
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Every lookup is guarded by a null check, so this works with any layout that has only some of
     * these ids. A config value of zero or below (or a null or empty font) leaves that part of the
     * default look unchanged.
     */
    public void applyStyle(){


        // A tap outside the panel counts as a cancel.
        if(findViewById(R.id.rlMainPage)!=null ) {

            findViewById(R.id.rlMainPage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result reports failure through extras, not the result code, so a caller
                    // has to read FAILED instead of relying on RESULT_OK.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("FAILED",true);
                    resultIntent.putExtra("ERROR_MESSAGE","Canceled by user");
                    resultIntent.putExtra("ERROR_TYPE",9);
                    // RESULT_OK is used here even though FAILED is true. The caller receives
                    // ERROR_MESSAGE and ERROR_TYPE along with it.
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        }
        // Setting a listener makes llMain clickable. If llMain sits inside rlMainPage, taps on the
        // panel are handled here and do nothing, instead of reaching the cancel handler above.
        if(findViewById(R.id.llMain)!=null ) {

            findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Consumes clicks on the main panel

                }
            });
        }


        // The config value is used directly as a drawable resource id. Zero or a negative value
        // means no custom background.
        if(HillaSdkConfig.getImgMain(this)>0 && findViewById(R.id.llMain)!=null   ) {
            findViewById(R.id.llMain).setBackgroundResource(HillaSdkConfig.getImgMain(this));
        }

        // Same rule as for llMain: a value above zero is taken as a background resource id for
        // rlTop.
        if(HillaSdkConfig.getImgMain2(this)>0 && findViewById(R.id.rlTop)!=null ) {
            findViewById(R.id.rlTop).setBackgroundResource(HillaSdkConfig.getImgMain2(this));
        }


        // Only a value above zero is used, as a background resource id.
        int lineColor=HillaSdkConfig.getLineColor(this);
        // The five separator views share one resource, and any that the layout lacks are skipped.
        if(lineColor>0) {
            if (findViewById(R.id.viewLine1) != null)
                findViewById(R.id.viewLine1).setBackgroundResource(lineColor);
            if (findViewById(R.id.viewLine2) != null)
                findViewById(R.id.viewLine2).setBackgroundResource(lineColor);
            if (findViewById(R.id.viewLine3) != null)
                findViewById(R.id.viewLine3).setBackgroundResource(lineColor);
            if (findViewById(R.id.viewLine4) != null)
                findViewById(R.id.viewLine4).setBackgroundResource(lineColor);
            if (findViewById(R.id.viewLine5) != null)
                findViewById(R.id.viewLine5).setBackgroundResource(lineColor);
        }

        // The value is a colour resource id, not an ARGB colour. It is resolved to an actual
        // colour before any view gets it.
        int textColor=HillaSdkConfig.getTextColor(this);
        if(textColor>0) {
            int mainColor;
            // From API 23 the colour is resolved against the activity theme. Older versions use
            // the theme-less getColor overload.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                mainColor=this.getResources().getColor(HillaSdkConfig.getTextColor(this), this.getTheme());
            } else {
                mainColor=this.getResources().getColor(HillaSdkConfig.getTextColor(this) );
            }
            // Every target found gets the same resolved colour. Each id must be a TextView or a
            // subclass, or the cast fails at run time.
            if (findViewById(R.id.txtHeader1) != null)
                ((TextView)findViewById(R.id.txtHeader1)).setTextColor(mainColor);
            if (findViewById(R.id.txtTerminalLabel) != null)
                ((TextView)findViewById(R.id.txtTerminalLabel)).setTextColor(mainColor);
            if (findViewById(R.id.txtTerminalName) != null)
                ((TextView)findViewById(R.id.txtTerminalName)).setTextColor(mainColor);
            if (findViewById(R.id.txtTerminalNumber) != null)
                ((TextView)findViewById(R.id.txtTerminalNumber)).setTextColor(mainColor);
            if (findViewById(R.id.txtTerminalNumberLabel) != null)
                ((TextView)findViewById(R.id.txtTerminalNumberLabel)).setTextColor(mainColor);
            if (findViewById(R.id.txtHeader2) != null)
                ((TextView)findViewById(R.id.txtHeader2)).setTextColor(mainColor);
            if (findViewById(R.id.txtPriceLabel) != null)
                ((TextView)findViewById(R.id.txtPriceLabel)).setTextColor(mainColor);
            if (findViewById(R.id.txtPrice) != null)
                ((TextView)findViewById(R.id.txtPrice)).setTextColor(mainColor);
            if (findViewById(R.id.txtTransactionLabel) != null)
                ((TextView)findViewById(R.id.txtTransactionLabel)).setTextColor(mainColor);
            if (findViewById(R.id.txtTransaction) != null)
                ((TextView)findViewById(R.id.txtTransaction)).setTextColor(mainColor);
            if (findViewById(R.id.txtBankPortNumber) != null)
                ((TextView)findViewById(R.id.txtBankPortNumber)).setTextColor(mainColor);
            if (findViewById(R.id.txtBankPortNumberLabel) != null)
                ((TextView)findViewById(R.id.txtBankPortNumberLabel)).setTextColor(mainColor);

            if (findViewById(R.id.txtHeader2Colon) != null)
                ((TextView)findViewById(R.id.txtHeader2Colon)).setTextColor(mainColor);

            if (findViewById(R.id.txtCardLabel) != null)
                ((TextView)findViewById(R.id.txtCardLabel)).setTextColor(mainColor);

            if (findViewById(R.id.txtCard) != null)
                ((TextView)findViewById(R.id.txtCard)).setTextColor(mainColor);

            if (findViewById(R.id.txtPricePostfix) != null)
                ((TextView)findViewById(R.id.txtPricePostfix)).setTextColor(mainColor);

            if (findViewById(R.id.txtAppName) != null)
                ((TextView)findViewById(R.id.txtAppName)).setTextColor(mainColor);
            if (findViewById(R.id.txtAppLabel) != null)
                ((TextView)findViewById(R.id.txtAppLabel)).setTextColor(mainColor);

            if (findViewById(R.id.txtSelectAccount) != null)
                ((TextView)findViewById(R.id.txtSelectAccount)).setTextColor(mainColor);

            if (findViewById(R.id.txtPriceLabel) != null)
                ((TextView)findViewById(R.id.txtPriceLabel)).setTextColor(mainColor);

            if (findViewById(R.id.txtEndPrice) != null)
                ((TextView)findViewById(R.id.txtEndPrice)).setTextColor(mainColor);

            if (findViewById(R.id.txtStartPrice) != null)
                ((TextView)findViewById(R.id.txtStartPrice)).setTextColor(mainColor);

            if (findViewById(R.id.txtBankName) != null)
                ((TextView)findViewById(R.id.txtBankName)).setTextColor(mainColor);

            if (findViewById(R.id.txtStartDate) != null)
                ((TextView)findViewById(R.id.txtStartDate)).setTextColor(mainColor);

            if (findViewById(R.id.txtEndDateMonth) != null)
                ((TextView)findViewById(R.id.txtEndDateMonth)).setTextColor(mainColor);

            if (findViewById(R.id.txtMonthlyCount) != null)
                ((TextView)findViewById(R.id.txtMonthlyCount)).setTextColor(mainColor);

            if (findViewById(R.id.txtMonthlyCount) != null)
                ((TextView)findViewById(R.id.txtMonthlyCount)).setTextColor(mainColor);

            if (findViewById(R.id.txtDailyCount) != null)
                ((TextView)findViewById(R.id.txtDailyCount)).setTextColor(mainColor);


            // EditText extends TextView, so the input fields take the same colour as the labels.
            if (findViewById(R.id.edtStartDate) != null)
                ((EditText)findViewById(R.id.edtStartDate)).setTextColor(mainColor);

            if (findViewById(R.id.edtEndDateMonth) != null)
                ((EditText)findViewById(R.id.edtEndDateMonth)).setTextColor(mainColor);

            if (findViewById(R.id.edtMonthlyCount) != null)
                ((EditText)findViewById(R.id.edtMonthlyCount)).setTextColor(mainColor);

            if (findViewById(R.id.edtDailyCount) != null)
                ((EditText)findViewById(R.id.edtDailyCount)).setTextColor(mainColor);

        }

        Typeface typef;
        // A null or empty font path falls back to the bundled asset fonts/lornelix_font.ttf.
        // Otherwise the configured string is used as a path inside the app assets.
        if(HillaSdkConfig.getFont(this)==null || HillaSdkConfig.getFont(this).isEmpty() ) {
            typef = Typeface.createFromAsset(getAssets(), "fonts/lornelix_font.ttf");
            applyTypeface(typef);
        }
        else
        {
            // getFont is called again here rather than reusing a stored value, so it has to return
            // the same path on repeated calls.
            typef = Typeface.createFromAsset(getAssets(), HillaSdkConfig.getFont(this));
            applyTypeface(typef);
        }

        // Unlike the other settings, zero is accepted here and gives square corners. Only a
        // negative value skips the button styling.
        int curvedSize=HillaSdkConfig.getCurvedSize(this);
        if(curvedSize>=0) {

            float dpi=getResources().getDisplayMetrics().xdpi;

            // dp to pixels. For example, curvedSize 10 with xdpi 320 gives 10 * 2.0 = 20, with
            // xdpi 480 it gives 30. With xdpi 160 the value stays the same.
            int curvedPx= Math.round(curvedSize*(dpi/DisplayMetrics.DENSITY_DEFAULT));

            // The colours are fixed in code and do not come from the config.
            int redColor=Color.parseColor("#ef1401");
            int greenColor=Color.parseColor("#18900C");



            // One drawable instance is set on both imgBtnFailed and imgBtnPayment, so any later
            // change to it shows on both. border2 is shared in the same way by the success and
            // phone buttons.
            GradientDrawable border = new GradientDrawable();

            border.setColor(redColor);
            border.setCornerRadius(curvedPx);

            GradientDrawable border2 = new GradientDrawable();

            border2.setColor(greenColor);
            border2.setCornerRadius(curvedPx);

            // Corner radius and colour come only from the drawable. Each button image is a filled
            // rounded rectangle, and the button label has to be a separate view.
            if(findViewById(R.id.imgBtnFailed)!=null ) {
                ((ImageView)findViewById(R.id.imgBtnFailed)).setImageDrawable(border);
            }

            if(findViewById(R.id.imgBtnPayment)!=null ) {
                ((ImageView)findViewById(R.id.imgBtnPayment)).setImageDrawable(border);
            }

            if(findViewById(R.id.imgBtnSuccess)!=null ) {
                ((ImageView)findViewById(R.id.imgBtnSuccess)).setImageDrawable(border2);
            }

            if(findViewById(R.id.imgBtnPhone)!=null ) {
                ((ImageView)findViewById(R.id.imgBtnPhone)).setImageDrawable(border2);
            }
        }


        // Like the other resource values, it must be above zero to be used, here as the background
        // of rlSeekBarMain.
        int sbColor=HillaSdkConfig.getBgSeekBar(this);
        if(sbColor>0) {


            if (findViewById(R.id.rlSeekBarMain) != null)
                findViewById(R.id.rlSeekBarMain).setBackgroundResource(sbColor);


        }

    }

    public void startProgressAnimation(){


        // The fields are refreshed only when the current layout has these ids. Otherwise a view
        // from a previous layout may still be animated.
        if(findViewById(R.id.imgProgress)!=null) {
            progressImage = findViewById(R.id.imgProgress);
        }
        if(findViewById(R.id.llProgress)!=null) {
            progressLayout = findViewById(R.id.llProgress);
        }
        if(progressImage!=null) {
            // Fades from 0.1 to full opacity over 1500 ms. With the default restart mode, each
            // repeat jumps back to 0.1, so the image blinks rather than fading in and out.
            Animation animation = new AlphaAnimation(0.1f, 1.0f);
            // INFINITE keeps it running until stopProgressAnimation clears it.
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(1500);
            progressImage.startAnimation(animation);
        }

    }
    /**
     * Called from setContentView for non-progress layouts and from startActivityForResult.
     */
    public void stopProgressAnimation(){


        if(findViewById(R.id.imgProgress)!=null) {
            progressImage = findViewById(R.id.imgProgress);
            // Clearing the animation returns the image to its normal opacity.
            progressImage.clearAnimation();
        }
        if(findViewById(R.id.llProgress)!=null) {
            progressLayout = findViewById(R.id.llProgress);
            // GONE also frees the panel's space in the layout, unlike INVISIBLE.
            progressLayout.setVisibility(View.GONE);
        }


    }
    /**
     * Declared final, so subclasses cannot change which views get the font. Ids missing from the
     * current layout are skipped, and every id found must be a TextView or a subclass.
     */
    public final void applyTypeface(Typeface font )
    {

        if (findViewById(R.id.txtHeader1) != null)
            ((TextView)findViewById(R.id.txtHeader1)).setTypeface(font);
        if (findViewById(R.id.txtTerminalLabel) != null)
            ((TextView)findViewById(R.id.txtTerminalLabel)).setTypeface(font);
        if (findViewById(R.id.txtTerminalName) != null)
            ((TextView)findViewById(R.id.txtTerminalName)).setTypeface(font);
        if (findViewById(R.id.txtTerminalNumber) != null)
            ((TextView)findViewById(R.id.txtTerminalNumber)).setTypeface(font);
        if (findViewById(R.id.txtTerminalNumberLabel) != null)
            ((TextView)findViewById(R.id.txtTerminalNumberLabel)).setTypeface(font);
        if (findViewById(R.id.txtHeader2) != null)
            ((TextView)findViewById(R.id.txtHeader2)).setTypeface(font);
        if (findViewById(R.id.txtPriceLabel) != null)
            ((TextView)findViewById(R.id.txtPriceLabel)).setTypeface(font);
        if (findViewById(R.id.txtPrice) != null)
            ((TextView)findViewById(R.id.txtPrice)).setTypeface(font);
        if (findViewById(R.id.txtTransactionLabel) != null)
            ((TextView)findViewById(R.id.txtTransactionLabel)).setTypeface(font);
        if (findViewById(R.id.txtTransaction) != null)
            ((TextView)findViewById(R.id.txtTransaction)).setTypeface(font);
        if (findViewById(R.id.txtBankPortNumber) != null)
            ((TextView)findViewById(R.id.txtBankPortNumber)).setTypeface(font);
        if (findViewById(R.id.txtBankPortNumberLabel) != null)
            ((TextView)findViewById(R.id.txtBankPortNumberLabel)).setTypeface(font);

        if (findViewById(R.id.txtHeader2Colon) != null)
            ((TextView)findViewById(R.id.txtHeader2Colon)).setTypeface(font);

        if (findViewById(R.id.txtAmount) != null)
            ((TextView)findViewById(R.id.txtAmount)).setTypeface(font);

        if (findViewById(R.id.txtToman) != null)
            ((TextView)findViewById(R.id.txtToman)).setTypeface(font);

        if (findViewById(R.id.txtAmountColon) != null)
            ((TextView)findViewById(R.id.txtAmountColon)).setTypeface(font);

        if (findViewById(R.id.txtPriceLabel) != null)
            ((TextView)findViewById(R.id.txtPriceLabel)).setTypeface(font);

        if (findViewById(R.id.txtCardLabel) != null)
            ((TextView)findViewById(R.id.txtCardLabel)).setTypeface(font);

        if (findViewById(R.id.txtCard) != null)
            ((TextView)findViewById(R.id.txtCard)).setTypeface(font);

        if (findViewById(R.id.txtPricePostfix) != null)
            ((TextView)findViewById(R.id.txtPricePostfix)).setTypeface(font);

        if (findViewById(R.id.txtAppName) != null)
            ((TextView)findViewById(R.id.txtAppName)).setTypeface(font);
        if (findViewById(R.id.txtAppLabel) != null)
            ((TextView)findViewById(R.id.txtAppLabel)).setTypeface(font);
        if (findViewById(R.id.txtProgress) != null)
            ((TextView)findViewById(R.id.txtProgress)).setTypeface(font);
        if (findViewById(R.id.txtSelectAccount) != null)
            ((TextView)findViewById(R.id.txtSelectAccount)).setTypeface(font);

        if (findViewById(R.id.txtAddPayman) != null)
            ((TextView)findViewById(R.id.txtAddPayman)).setTypeface(font);

        if (findViewById(R.id.txtPriceLabel) != null)
            ((TextView)findViewById(R.id.txtPriceLabel)).setTypeface(font);

        if (findViewById(R.id.txtEndPrice) != null)
            ((TextView)findViewById(R.id.txtEndPrice)).setTypeface(font);

        if (findViewById(R.id.txtStartPrice) != null)
            ((TextView)findViewById(R.id.txtStartPrice)).setTypeface(font);

        if (findViewById(R.id.txtBankName) != null)
            ((TextView)findViewById(R.id.txtBankName)).setTypeface(font);

        if (findViewById(R.id.txtStartDate) != null)
            ((TextView)findViewById(R.id.txtStartDate)).setTypeface(font);

        if (findViewById(R.id.txtEndDateMonth) != null)
            ((TextView)findViewById(R.id.txtEndDateMonth)).setTypeface(font);

        if (findViewById(R.id.txtMonthlyCount) != null)
            ((TextView)findViewById(R.id.txtMonthlyCount)).setTypeface(font);

        if (findViewById(R.id.txtMonthlyCount) != null)
            ((TextView)findViewById(R.id.txtMonthlyCount)).setTypeface(font);

        if (findViewById(R.id.txtDailyCount) != null)
            ((TextView)findViewById(R.id.txtDailyCount)).setTypeface(font);


        if (findViewById(R.id.txtPhone) != null)
            ((TextView)findViewById(R.id.txtPhone)).setTypeface(font);

        if (findViewById(R.id.txtBtnSuccess) != null)
            ((TextView)findViewById(R.id.txtBtnSuccess)).setTypeface(font);

        if (findViewById(R.id.txtBtnFailed) != null)
            ((TextView)findViewById(R.id.txtBtnFailed)).setTypeface(font);

        if (findViewById(R.id.txtBtnPhone) != null)
            ((TextView)findViewById(R.id.txtBtnPhone)).setTypeface(font);

        // The EditText fields get the same typeface as the labels, and the casts work because
        // EditText is a TextView.
        if (findViewById(R.id.edtStartDate) != null)
            ((EditText)findViewById(R.id.edtStartDate)).setTypeface(font);

        if (findViewById(R.id.edtEndDateMonth) != null)
            ((EditText)findViewById(R.id.edtEndDateMonth)).setTypeface(font);

        if (findViewById(R.id.edtMonthlyCount) != null)
            ((EditText)findViewById(R.id.edtMonthlyCount)).setTypeface(font);

        if (findViewById(R.id.edtDailyCount) != null)
            ((EditText)findViewById(R.id.edtDailyCount)).setTypeface(font);

        if (findViewById(R.id.edtPhone) != null)
            ((EditText)findViewById(R.id.edtPhone)).setTypeface(font);


    }

}
