/*
 * Shows a 7-Eleven cash payment receipt with two barcodes, using the same presenter flow as
 * PermataBankFragment. Arguments set by Instance feed a CashPresenter that onActivityCreated
 * creates, registers this fragment with as its ReceiptView, and initializes. renderReceiptInfo
 * fills the text from the bundle it is given, then waits until the image views are laid out and
 * have a size before drawing the barcodes. The class keeps its own activity field, which onDestroy
 * clears after the presenter is destroyed.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.WriterException;
import com.welrenex.molpaysdk.BarcodeUtils;
import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.presenter.CashPresenter;
import com.welrenex.molpaysdk.view.ReceiptView;
import com.welrenex.molpaysdk.view.generator.SevenElevenView;

import org.json.JSONArray;

public class SevenElevenFragment extends BaseFragment implements ReceiptView {

    SevenElevenView fragmentView = new SevenElevenView();
    /**
     * Null until onActivityCreated; the lifecycle forwards below depend on it being set by then.
     */
    CashPresenter sevenElevenPresenter;
    private final static String imgUrl = "https://payments.example/barcode.php?auth=AUTH_KEY_PLACEHOLDER&barcode=";
    /**
     * This class's own host field. It is set only for a WelreNexActivity host and cleared in
     * onDestroy, after which getContext returns null.
     */
    Activity activity;

    /**
     * Factory that stores the bundle as arguments. The barcodes and the amount read PCODE,
     * mp_transaction_id and PAYABLE_AMOUNT from it.
     */
    public static SevenElevenFragment Instance(Bundle bundle) {
        SevenElevenFragment fragment = new SevenElevenFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // The view is built in code from the container's context, so container must be non-null.
        // The generator's widget fields are what renderReceiptInfo and the loading callbacks set.
        return fragmentView.generateSevenElevenView(container.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize creates the presenter that loadReceiptInfo then calls, so this order is
        // required.
        initialize();
        loadReceiptInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        sevenElevenPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sevenElevenPresenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sevenElevenPresenter.destroy();
        // Cleared only after destroy, so the presenter is torn down while the host reference is
        // still held.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void renderReceiptInfo(Bundle bundle) {
        try {
            // Text fields come from the bundle argument, except PAYABLE_AMOUNT, which comes from
            // the arguments. Example: mp_currency "THB" and PAYABLE_AMOUNT "120" show "THB120*".
            fragmentView.tvVerificationCode.setText(bundle.getString("PCODE"));
            fragmentView.tvTransactionId.setText(bundle.getString("mp_transaction_id"));
            fragmentView.tvAmount.setText(String.format("%s%s*", bundle.getString("mp_currency"), getArguments().getString("PAYABLE_AMOUNT")));
            fragmentView.tvDescription.setText(bundle.getString("DESCRIPTION"));
            fragmentView.tvPayBefore.setText(bundle.getString("EXPIRED_AT"));

            // If NOTES parses, its first two entries replace the description and pay-before text
            // set just above. If parsing throws, those earlier values stay and the barcode setup
            // below is skipped.
            JSONArray notesArray = new JSONArray(bundle.getString("NOTES"));
            fragmentView.tvDescription.setText(notesArray.getString(0));
            fragmentView.tvPayBefore.setText(notesArray.getString(1));

            // Barcodes are set up only when the generator created both image views. Measured sizes
            // are zero before layout, so each bitmap is made inside a global-layout listener.
            if (fragmentView.ivTransactionBarcode != null && fragmentView.ivVerificationBarcode != null) {
                fragmentView.ivTransactionBarcode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed on its first call, so each barcode is encoded
                        // once and not on every later layout pass.
                        fragmentView.ivTransactionBarcode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width = fragmentView.ivTransactionBarcode.getMeasuredWidth();
                        int height = fragmentView.ivTransactionBarcode.getMeasuredHeight();

                        Bitmap transactionIdBitmap = null;
                        try {
                            // Encodes the transaction id from the arguments as EAN-13, sized to
                            // the measured view minus 100 in width and 10 in height. For example,
                            // a 600 by 200 view gives 500 by 190. If encoding throws, the bitmap
                            // stays null and the view is set to no image.
                            transactionIdBitmap = BarcodeUtils.encodeAsBitmap(getArguments().getString("mp_transaction_id"), BarcodeFormat.EAN_13, width - 100, height - 10);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }
                        fragmentView.ivTransactionBarcode.setImageBitmap(transactionIdBitmap);
                    }
                });

                fragmentView.ivVerificationBarcode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        fragmentView.ivVerificationBarcode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width = fragmentView.ivVerificationBarcode.getMeasuredWidth();
                        int height = fragmentView.ivVerificationBarcode.getMeasuredHeight();

                        Bitmap verifyCodeBitmap = null;
                        try {
                            // Uses the same sizing rule as the transaction barcode, but encodes
                            // PCODE from the arguments.
                            verifyCodeBitmap = BarcodeUtils.encodeAsBitmap(getArguments().getString("PCODE"), BarcodeFormat.EAN_13, width - 100, height - 10);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }
                        fragmentView.ivVerificationBarcode.setImageBitmap(verifyCodeBitmap);
                    }
                });

            }

        } catch (Exception e) {
            // Any exception above is logged, and every step after the failing one is skipped,
            // including registering the barcode listeners.
            e.printStackTrace();
        }
    }

    @Override
    public void closeAlert() {
        // The listener calls collectResult on the presenter when the dialog invokes it.
        Utils.getInstance().showAlert(activity, "Close Payment Page", "Please take a screenshot of receipt before closing the page. Are you sure?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sevenElevenPresenter.collectResult();
            }
        });
    }

    @Override
    public void returnResults(Intent data) {
        // A non-null intent becomes RESULT_OK carrying that intent, and null becomes
        // RESULT_CANCELED. The host is then finished, so activity must be non-null, which holds
        // only for a WelreNexActivity host before onDestroy.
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
        // Returns this class's activity field instead of the framework's host context.
        return activity;
    }

    private void initialize() {
        // The presenter is given the same arguments bundle that the barcodes and amount read.
        this.sevenElevenPresenter = new CashPresenter(getArguments());
        this.sevenElevenPresenter.setView(this);
    }

    void loadReceiptInfo() {
        this.sevenElevenPresenter.initialize();
    }
}
