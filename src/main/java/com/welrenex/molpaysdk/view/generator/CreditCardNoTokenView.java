/*
 * Builds the card form's views in code and exposes them through public fields, which stay null
 * until generateCreditCardView runs. The form scrolls inside a FrameLayout whose last child is a
 * hidden progress layer, so showing that layer covers the whole form. Month, year and card number
 * are CustomEditText fields, so a caller can turn the first two into pickers with setItems and
 * read the number with getCreditCardNumber.
 */
package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.component.CustomEditText;
import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Builds the card form in code: the order, currency and amount, the card holder, number, expiry
 * (month and year pickers) and CVV, the country and bank fields, and the Proceed button.
 */
public class CreditCardNoTokenView {

    public Button btnProceed;
    public CustomEditText etCreditNumber;
    public EditText etCVV;
    public EditText etName;
    public EditText etBank;
    public CustomEditText etMonth;
    public CustomEditText etYear;
    public TextView tvCountry;
    public TextView tvBank;
    public TextView tvOrderId;
    public TextView tvCurrency;
    public TextView tvAmount;
    public RelativeLayout rlProgress;

    /** buttonNormalColor, when given, is the Proceed button's red, green and blue. */
    public View generateCreditCardView(Context context, int[] buttonNormalColor) {
        // A FrameLayout stacks its children, so rlProgress, added last, sits over the scrolling
        // form.
        FrameLayout root = new FrameLayout(context);
        ScrollView scroll = new ScrollView(context);
        root.addView(scroll);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        scroll.addView(form);

        tvOrderId = new TextView(context);
        form.addView(tvOrderId);
        LinearLayout amountRow = new LinearLayout(context);
        tvCurrency = new TextView(context);
        // A 4dp gap on the currency's right separates it from the amount in the same row.
        tvCurrency.setPadding(0, 0, AndroidUtilities.dp(4), 0);
        tvAmount = new TextView(context);
        amountRow.addView(tvCurrency);
        amountRow.addView(tvAmount);
        form.addView(amountRow);

        etName = new EditText(context);
        etName.setHint("Name on card");
        form.addView(etName);
        etCreditNumber = new CustomEditText(context);
        etCreditNumber.setHint("Card number");
        // Shows a number keyboard; getCreditCardNumber still strips spaces and dashes from
        // whatever text is held.
        etCreditNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        form.addView(etCreditNumber);

        LinearLayout expiryRow = new LinearLayout(context);
        etMonth = new CustomEditText(context);
        etMonth.setHint("MM");
        etYear = new CustomEditText(context);
        etYear.setHint("YYYY");
        etCVV = new EditText(context);
        etCVV.setHint("CVV");
        // Digits only, shown masked as a password.
        etCVV.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Zero width with a weight of 1 each splits the row into three equal columns.
        expiryRow.addView(etMonth, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        expiryRow.addView(etYear, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        expiryRow.addView(etCVV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        form.addView(expiryRow);

        // These are plain TextViews, so they take no typing; their text must be set from outside
        // this class.
        tvCountry = pickerText(context, "Country");
        form.addView(tvCountry);
        tvBank = pickerText(context, "Bank");
        form.addView(tvBank);
        etBank = new EditText(context);
        etBank.setHint("Bank name");
        form.addView(etBank);

        btnProceed = new Button(context);
        btnProceed.setText("Proceed");
        // The colour applies only with exactly three values, taken as 0-255 channels: {0, 150,
        // 136} gives 0xFF009688. Otherwise the button keeps its default look.
        if (buttonNormalColor != null && buttonNormalColor.length == 3) {
            btnProceed.setBackgroundColor(Color.rgb(buttonNormalColor[0], buttonNormalColor[1], buttonNormalColor[2]));
        }
        form.addView(btnProceed);

        // Hidden at first. getProgressLayout makes it clickable, so once shown it takes the
        // touches meant for the form.
        rlProgress = ViewUtilities.getProgressLayout(context);
        rlProgress.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        rlProgress.setVisibility(View.GONE);
        root.addView(rlProgress);
        return root;
    }

    /**
     * Gives the two picker rows a shared look: 18sp text with 4dp side padding and 12dp top and
     * bottom padding.
     */
    private static TextView pickerText(Context context, String hint) {
        TextView view = new TextView(context);
        view.setHint(hint);
        view.setTextSize(18);
        view.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(12), AndroidUtilities.dp(4), AndroidUtilities.dp(12));
        return view;
    }
}
