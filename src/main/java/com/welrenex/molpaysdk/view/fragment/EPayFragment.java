/*
 * Receipt screen for a pay-later transaction: it shows the transaction ID, amount, description and
 * pay-before time from the fragment arguments. onActivityCreated creates a CashPresenter from the
 * arguments and starts it, and the presenter calls back through ReceiptView. closeAlert asks the
 * user to confirm and then has the presenter collect the result, and returnResults sets the
 * activity result and finishes the host. Pause, resume and destroy are forwarded to the presenter.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.presenter.CashPresenter;
import com.welrenex.molpaysdk.view.ReceiptView;
import com.welrenex.molpaysdk.view.generator.EPayView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EPayFragment extends BaseFragment implements ReceiptView {
    EPayView fragmentView = new EPayView();
    CashPresenter cashPresenter;

    public static EPayFragment Instance(Bundle args) {
        EPayFragment fragment = new EPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof WelreNexActivity) {
            // Only a WelreNexActivity host is kept; closeAlert, returnResults and showError all
            // use this field.
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof WelreNexActivity) {
            this.activity = activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No listeners are wired here; the presenter drives the screen through the ReceiptView
        // callbacks.
        return this.fragmentView.generateEPayView(container.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter must exist before loadReceiptInfo and the later onResume call it.
        initialize();
        loadReceiptInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.cashPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.cashPresenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.cashPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void renderReceiptInfo(Bundle args) {
        // The whole block is guarded, so a missing value or an unparsable expiry time is only
        // printed and the fields already set keep their text.
        try {
            this.fragmentView.tvTransactionId.setText(getArguments().getString("mp_transaction_id"));
            // Currency and amount are joined with a trailing asterisk; for example "MYR" and
            // "10.00" give "MYR10.00*".
            this.fragmentView.tvAmount.setText(String.format("%s%s*", getArguments().getString("mp_currency"), getArguments().getString("PAYABLE_AMOUNT")));
            // A missing or empty description leaves tvDescription unchanged.
            if (getArguments().getString("DESCRIPTION") != null && !getArguments().getString("DESCRIPTION").isEmpty()) {
                this.fragmentView.tvDescription.setText(getArguments().getString("DESCRIPTION"));
            }

            // The raw expiry string is shown first so it stays visible if the parse below throws.
            this.fragmentView.tvPayBefore.setText(getArguments().getString("EXPIRED_AT"));
            // HH is the 24-hour field, so an hour of 14 is printed back as 14.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // The value is parsed and formatted back with the same pattern, then prefixed; a
            // string that does not match the pattern throws and the raw text remains.
            Date date = sdf.parse(getArguments().getString("EXPIRED_AT"));
            this.fragmentView.tvPayBefore.setText(String.format("** Please pay before %s", sdf.format(date)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeAlert() {
        // collectResult runs only from the dialog's click listener, so nothing is collected until
        // the user answers the prompt.
        Utils.getInstance().showAlert(this.activity, "Close Payment Page", "Please take a screenshot of receipt before closing the page. Are you sure?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cashPresenter.collectResult();
            }
        });
    }

    @Override
    public void returnResults(Intent data) {
        // A null intent reports cancellation and any other reports success; the host finishes in
        // both cases.
        if (data != null) {
            this.activity.setResult(Activity.RESULT_OK, data);
        } else {
            this.activity.setResult(Activity.RESULT_CANCELED);
        }
        this.activity.finish();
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

    private void initialize() {
        // The presenter gets this fragment's arguments, the same bundle renderReceiptInfo reads
        // from.
        this.cashPresenter = new CashPresenter(getArguments());
        this.cashPresenter.setView(EPayFragment.this);
    }

    void loadReceiptInfo() {
        this.cashPresenter.initialize();
    }
}
