/*
 * Card-entry screen for a payment without a stored token: it shows the order details and collects
 * name, card number, CVV, expiry, country and bank. onActivityCreated creates the presenter and
 * starts it, and the presenter fills the screen through renderPaymentInfo. Taps on country or bank
 * go to the presenter, which calls viewCountries or viewBanks; the host then opens a list dialog
 * with this fragment as the callback, and onListItemClicked takes the choice back. On Proceed,
 * verification checks every field and the card number, the values are written into the fragment
 * arguments, and the presenter is told to continue; proceed then hands the bundle to the host.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.component.Item;
import com.welrenex.molpaysdk.model.CountryModel;
import com.welrenex.molpaysdk.presenter.CCNoTokenPresenter;
import com.welrenex.molpaysdk.presenter.Luhn;
import com.welrenex.molpaysdk.view.CCNoTokenView;
import com.welrenex.molpaysdk.view.generator.CreditCardNoTokenView;

import java.util.List;

public class CreditCardNoTokenFragment extends BaseFragment implements CCNoTokenView, DialogListFragment.OnListItemClickedCallback {
    CreditCardNoTokenView fragmentView = new CreditCardNoTokenView();
    CCNoTokenPresenter ccNoTokenPresenter;
    /**
     * The host activity, used to open the pickers and to start payment.
     */
    CCNoTokenViewListener ccNoTokenViewListener;

    public static CreditCardNoTokenFragment Instance(Bundle args) {
        CreditCardNoTokenFragment fragment = new CreditCardNoTokenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof WelreNexActivity) {
            // The listener is set only when the host is WelreNexActivity. Otherwise it stays null
            // and viewCountries, viewBanks and proceed do nothing.
            this.ccNoTokenViewListener = (WelreNexActivity) context;
            this.activity = (WelreNexActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WelreNexActivity) {
            this.ccNoTokenViewListener = (WelreNexActivity) activity;
            this.activity = activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view uses the container's context and the button colours from the arguments; setupUI
        // follows because it wires the generated widgets.
        View view = this.fragmentView.generateCreditCardView(container.getContext(), getArguments().getIntArray("mp_button_normal_color"));
        setupUI();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialize must come first, since loadPaymentInfo and later onResume call the presenter
        // it creates.
        initialize();
        loadPaymentInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.ccNoTokenPresenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.ccNoTokenPresenter.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.ccNoTokenPresenter.destroy();
    }

    @Override
    public void onListItemClicked(Object item) {
        // A CountryModel writes its code into tvCountry, for example "MY", and switches the bank
        // input. Any other item is taken as a bank and stored through toString, but only while the
        // bank picker is showing.
        if (item instanceof CountryModel) {
            this.fragmentView.tvCountry.setText(((CountryModel) item).getCountryCode());
            handleBankView(((CountryModel) item).getCountryCode());
        } else if (this.fragmentView.tvBank.getVisibility() == View.VISIBLE) {
            this.fragmentView.tvBank.setText(item.toString());
        }
    }

    private void initialize() {
        this.ccNoTokenPresenter = new CCNoTokenPresenter(getArguments());
        this.ccNoTokenPresenter.setView(this);
    }

    void setupUI() {
        this.fragmentView.btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verification()) {
                    // The entered values go into the fragment's own arguments before
                    // onProceedClicked, under the keys CC_NUMBER, CC_CVV, CC_MONTH, CC_YEAR and
                    // mp_country.
                    getArguments().putString("CC_NUMBER", fragmentView.etCreditNumber.getCreditCardNumber());
                    getArguments().putString("CC_CVV", fragmentView.etCVV.getText().toString().trim());
                    getArguments().putString("CC_MONTH", fragmentView.etMonth.getText().toString());
                    // Drops the first two characters of the year, so a four-digit year such as
                    // 2027 is stored as "27".
                    getArguments().putString("CC_YEAR", fragmentView.etYear.getText().toString().substring(2));
                    getArguments().putString("mp_country", fragmentView.tvCountry.getText().toString());

                    // tvCountry can hold a name ("Malaysia", set by renderPaymentInfo) or a code
                    // ("MY", set by a list pick), so both are matched. This decides whether the
                    // bank comes from the picker or from the typed field.
                    if ("Malaysia".equalsIgnoreCase(fragmentView.tvCountry.getText().toString())
                            || "MY".equalsIgnoreCase(fragmentView.tvCountry.getText().toString())) {
                        getArguments().putString("CC_BANK_NAME", fragmentView.tvBank.getText().toString());
                    } else {
                        getArguments().putString("CC_BANK_NAME", fragmentView.etBank.getText().toString());
                    }
                    ccNoTokenPresenter.onProceedClicked();
                }
            }

        });
        this.fragmentView.tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ccNoTokenPresenter.onCountryClicked();
            }
        });
        this.fragmentView.tvBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ccNoTokenPresenter.onBankClicked();
            }
        });
    }

    @Override
    public void renderPaymentInfo(Bundle args, List<Item> monthsOfYear, List<Item> futureYears) {
        // The order fields come from the bundle the presenter passes in, not from this fragment's
        // arguments.
        this.fragmentView.tvOrderId.setText(args.getString("mp_order_ID"));
        this.fragmentView.tvCurrency.setText(args.getString("mp_currency"));
        this.fragmentView.tvAmount.setText(args.getString("mp_amount"));
        this.fragmentView.etName.setText(args.getString("mp_bill_name"));

        this.fragmentView.etMonth.setItems(monthsOfYear);
        this.fragmentView.etYear.setItems(futureYears);

        // A stored CountryModel wins and shows its name. Otherwise a non-empty mp_country code is
        // shown. With neither, both bank inputs are hidden, so verification skips the bank check,
        // though the empty country still fails it.
        CountryModel countryModel = (CountryModel) args.getSerializable("mp_selected_country");
        String countryCode = args.getString("mp_country");
        if (countryModel != null) {
            this.fragmentView.tvCountry.setText(countryModel.getCountryName());
            handleBankView(countryModel.getCountryName());
        } else if (countryCode != null && !countryCode.isEmpty()) {
            this.fragmentView.tvCountry.setText(countryCode);
            handleBankView(countryCode);
        } else {
            this.fragmentView.etBank.setVisibility(View.GONE);
            this.fragmentView.tvBank.setVisibility(View.GONE);
        }
        // A preselected bank is restored only when it is non-empty; otherwise the picker keeps its
        // current text.
        String selectedBank = args.getString("mp_selected_bank");
        if (!TextUtils.isEmpty(selectedBank)) {
            this.fragmentView.tvBank.setText(selectedBank);
        }
    }

    // Malaysia picks the bank from a list; other countries type it in
    void handleBankView(String countryCode) {
        // Matching ignores case, so "my" or "MALAYSIA" also shows the bank picker.
        if (countryCode.equalsIgnoreCase("Malaysia")
                || countryCode.equalsIgnoreCase("MY")) {
            this.fragmentView.tvBank.setVisibility(View.VISIBLE);
            this.fragmentView.etBank.setVisibility(View.GONE);
        } else {
            this.fragmentView.etBank.setVisibility(View.VISIBLE);
            this.fragmentView.tvBank.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewCountries(Bundle args) {
        if (this.ccNoTokenViewListener != null) {
            this.ccNoTokenViewListener.onCountryClicked(args, CreditCardNoTokenFragment.this);
        }
    }

    @Override
    public void viewBanks(Bundle args) {
        if (this.ccNoTokenViewListener != null) {
            this.ccNoTokenViewListener.onBankClicked(args, CreditCardNoTokenFragment.this);
        }
    }

    @Override
    public void proceed(Bundle args) {
        if (ccNoTokenViewListener != null) {
            this.ccNoTokenViewListener.onPayClicked(args);
        }
    }

    @Override
    public void showLoading() {
        this.fragmentView.rlProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        this.fragmentView.rlProgress.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {

    }

    @Override
    public void hideRetry() {

    }

    @Override
    public void showError(String title, String message) {
        Utils.getInstance().showAlert(this.activity, title, message, null);
    }

    @Override
    public Context getContext() {
        return this.activity;
    }

    private void loadPaymentInfo() {
        this.ccNoTokenPresenter.initialize();
    }

    /**
     * Runs every check instead of stopping at the first failure, so all empty fields turn red in
     * one pass. Most fields mark their hint colour, while the bank picker marks its text colour.
     * The bank is checked only for whichever input is visible. The Luhn check runs only on a
     * non-empty number and shows its own alert, so a bad number alone gives one alert plus a false
     * result.
     */
    private boolean verification() {
        boolean verified = true;
        if (TextUtils.isEmpty(this.fragmentView.etName.getText().toString())) {
            this.fragmentView.etName.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            verified = false;
        }

        if (TextUtils.isEmpty(this.fragmentView.etCreditNumber.getCreditCardNumber())) {
            this.fragmentView.etCreditNumber.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            verified = false;
        }

        if (TextUtils.isEmpty(this.fragmentView.etCVV.getText().toString())) {
            this.fragmentView.etCVV.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            verified = false;
        }

        if (TextUtils.isEmpty(this.fragmentView.etMonth.getText().toString())) {
            this.fragmentView.etMonth.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            verified = false;
        }

        if (TextUtils.isEmpty(this.fragmentView.etYear.getText().toString())) {
            this.fragmentView.etYear.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            verified = false;
        }

        if (TextUtils.isEmpty(this.fragmentView.tvCountry.getText().toString())) {
            this.fragmentView.tvCountry.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            verified = false;
        }

        if (this.fragmentView.etBank.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(this.fragmentView.etBank.getText().toString())) {
            this.fragmentView.etBank.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            verified = false;
        }

        if (this.fragmentView.tvBank.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(this.fragmentView.tvBank.getText().toString())) {
            this.fragmentView.tvBank.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            verified = false;
        }

        if (!TextUtils.isEmpty(this.fragmentView.etCreditNumber.getCreditCardNumber())) {
            if (!Luhn.Check(this.fragmentView.etCreditNumber.getCreditCardNumber())) {
                Utils.getInstance().showAlert(this.activity, "Error", "Invalid credit card number", null);
                verified = false;
            }
        }
        return verified;
    }

    /**
     * Adds picker requests to the parent listener. Each picker call carries the callback that
     * receives the chosen item, and the inherited onPayClicked is what proceed calls.
     */
    public interface CCNoTokenViewListener extends CreditCardFragment.CCViewListener {
        void onBankClicked(Bundle args, OnListItemClickedCallback listener);

        void onCountryClicked(Bundle args, OnListItemClickedCallback listener);
    }
}
