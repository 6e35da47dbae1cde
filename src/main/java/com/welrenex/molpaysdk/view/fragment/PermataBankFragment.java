/*
 * Shows a Permata Bank payment receipt whose values come from the fragment's argument bundle.
 * Instance stores the bundle as arguments and onCreateView builds the layout from PermataBankView.
 * onActivityCreated then creates a CashPresenter over the same arguments, registers this fragment
 * as its ReceiptView and initializes it. The ReceiptView callbacks fill the receipt, toggle the
 * progress overlay, show alerts and finish the host activity with a result. pause, resume and
 * destroy are forwarded to the presenter, which stays null until onActivityCreated has run.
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
import com.welrenex.molpaysdk.view.generator.PermataBankView;

import org.json.JSONArray;

public class PermataBankFragment extends BaseFragment implements ReceiptView {

    PermataBankView fragmentView = new PermataBankView();
    CashPresenter permataBankPresenter;

    /**
     * Factory that stores the bundle as the fragment's arguments. The receipt later reads the keys
     * PCODE_LBL, PCODE, mp_transaction_id, mp_currency, PAYABLE_AMOUNT and NOTES from it.
     */
    public static PermataBankFragment Instance(Bundle bundle) {
        PermataBankFragment fragment = new PermataBankFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a WelreNexActivity host is stored. getContext and the alerts use this field.
        if (context instanceof WelreNexActivity) {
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
        // The view is built in code from the container's context, so container must be non-null
        // here. The generator keeps references to its widgets so the callbacks below can set them.
        return fragmentView.generatePermataBankView(container.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize must come first because loadReceiptInfo calls the presenter it creates. The
        // onPause, onResume and onDestroy forwards also depend on the presenter existing by then.
        initialize();
        loadReceiptInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        permataBankPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        permataBankPresenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        permataBankPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void renderReceiptInfo(Bundle bundle) {
        // Every value is read from getArguments, so the bundle parameter is not used by this
        // method.
        fragmentView.tvSecond.setText(getArguments().getString("PCODE_LBL"));
        fragmentView.tvVirtualAccount.setText(getArguments().getString("PCODE"));
        fragmentView.tvTransactionId.setText(getArguments().getString("mp_transaction_id"));
        try {
            // Example: mp_currency "IDR" and PAYABLE_AMOUNT "50000" give "IDR50000*", and a
            // missing key prints as "null". NOTES must be JSON array text whose first entry is the
            // description and second the pay-before text. A parse failure or a missing entry is
            // caught and logged, and any field not yet set keeps its old text.
            fragmentView.tvAmount.setText(String.format("%s%s*", getArguments().getString("mp_currency"), getArguments().getString("PAYABLE_AMOUNT")));
            JSONArray notesArray = new JSONArray(getArguments().getString("NOTES"));
            fragmentView.tvDescription.setText(notesArray.getString(0));
            fragmentView.tvPayBefore.setText(notesArray.getString(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeAlert() {
        // The listener calls collectResult on the presenter when the dialog invokes it.
        Utils.getInstance().showAlert(activity, "Close Payment Page", "Please take a screenshot of receipt before closing the page. Are you sure?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permataBankPresenter.collectResult();
            }
        });
    }

    @Override
    public void returnResults(Intent data) {
        // A non-null intent becomes RESULT_OK carrying that intent, and null becomes
        // RESULT_CANCELED. The host is finished in both cases, so activity must already be set.
        if (data != null) {
            activity.setResult(Activity.RESULT_OK, data);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }

        activity.finish();
    }

    @Override
    public void showLoading() {
        fragmentView.rlProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        fragmentView.rlProgress.setVisibility(View.GONE);
    }

    /**
     * Both retry callbacks do nothing on this screen.
     */
    @Override
    public void showRetry() {

    }

    @Override
    public void hideRetry() {

    }

    @Override
    public void showError(String title, String message) {
        Utils.getInstance().showAlert(activity, title, message, null);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    private void initialize() {
        // The presenter is given the same arguments bundle that the receipt fields read.
        this.permataBankPresenter = new CashPresenter(getArguments());
        this.permataBankPresenter.setView(this);
    }

    void loadReceiptInfo() {
        this.permataBankPresenter.initialize();
    }
}
