/*
 * Runs the payment-summary screen from a Bundle of mp_* keys. initialize first renders the payment
 * info, then settles the channel. It shows nothing for "multi", the stored model under
 * mp_sr_channel if there is one, or else one fetched through APIDelegate. onProceedClicked checks
 * the amount and follows the same routes as the channel screen: a token check, an external wallet
 * app, or web content, each ending in MainView.proceed. onChannelClicked opens channel editing
 * only when the Bundle allows it. The Bundle is shared state, and the channel name and jscf are
 * written into it before each request.
 */
package com.welrenex.molpaysdk.presenter;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.net.APIDelegate;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.view.MainView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Model and View interaction.
 */
public class MainPresenter implements Presenter {

    private MainView mainView;
    /**
     * Read for every routing decision and written with mp_channel and jscf; the constructor keeps
     * the caller's reference.
     */
    private Bundle args;
    APIDelegate apiDelegate = new APIDelegate();

    public MainPresenter(Bundle args) {
        this.args = args;
    }

    /**
     * Call before initialize, because every helper below dereferences mainView.
     */
    public void setView(MainView mainView) {
        if(mainView == null) {
            throw new NullPointerException("MainView cannot be null");
        }
        this.mainView = mainView;
    }

    @Override
    public void resume() {

    }


    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    public void initialize() {
        this.loadPaymentInfo();
    }

    /**
     * Loads payment info from intent arguments
     */
    private void loadPaymentInfo() {
        // Retry is cleared before loading is shown, and each branch of getPaymentInfo later clears
        // loading or shows the error with retry.
        this.hideViewRetry();
        this.showViewLoading();
        this.getPaymentInfo();
    }

    public void onProceedClicked() {
        showViewLoading();

        // Without a stored mp_sr_channel there is no channel step, and the else branch hands args
        // straight to proceed.
        ChannelModel modelChannel = (ChannelModel) args.getSerializable("mp_sr_channel");
        if(modelChannel != null) {
            // The floor starts at 1 and only a positive channel minimum replaces it. A minimum of
            // 0 with amount "0.50" shows "Minimum amount must be above 1.00". A minimum of 5 with
            // "5" passes, because the test is strict. mp_amount must parse as a float.
            float minAmt = 1;
            if(modelChannel.getMinAmount() > 0) {
                minAmt = modelChannel.getMinAmount();
            }
            if(minAmt > Float.valueOf(args.getString("mp_amount"))) {
                hideViewLoading();
                showErrorMessage("Error", String.format("Minimum amount must be above %.2f", minAmt));
            } else {
                showViewLoading();
                args.putString("mp_channel", modelChannel.getMaskName());
                if(modelChannel.getJscf() != null && !modelChannel.getJscf().isEmpty()) {
                    args.putString("jscf", modelChannel.getJscf());
                }

                // The token check does not change the outcome: success and failure both call
                // proceed, each with the Bundle the delegate returns.
                if("credit".equals(modelChannel.getMaskName()) || "credit3".equals(modelChannel.getMaskName())) {
                    apiDelegate.checkToken(mainView, args, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            mainView.proceed((Bundle) result);
                        }

                        @Override
                        public void onFail(Object result) {
                            mainView.proceed((Bundle) result);
                        }
                    });
                } else if("pointbcard".equalsIgnoreCase(modelChannel.getMaskName())) {
                    // pointbcard is not handled from this screen
                } else {
                    // molwallet is matched in any case and also needs the wallet package
                    // installed; otherwise the payment takes the web-content route.
                    if("molwallet".equalsIgnoreCase(modelChannel.getMaskName()) && Utils.getInstance().isPackageInstalled("com.mol.molwallet", mainView.getContext())) {
                        //--- Call the MOLWallet transaction API first, then hand the payment over to the installed MOLWallet app
                        apiDelegate.getMolWalletTransaction(mainView, args, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                try {
                                    // The view's context must be a WelreNexActivity, which gets the
                                    // answer under request code 1231. Unlike the channel screen,
                                    // this hand-off also carries the payer's name, email and
                                    // mobile. A failed cast or launch is caught and logged.
                                    Intent intent = new Intent("com.mol.molwallet.action.OPEN");
                                    intent.setComponent(new ComponentName("com.mol.molwallet", "com.mol.molwallet.mvp.view.activity.PayDialogActivity"));
                                    intent.putExtra("mp_transaction_id", args.getString("mp_transaction_id"));
                                    intent.putExtra("DBA", args.getString("DBA"));
                                    intent.putExtra("paydate", args.getString("paydate"));
                                    intent.putExtra("mp_amount", args.getString("mp_amount"));
                                    // getInt yields 0 if the merchant id key is absent.
                                    intent.putExtra("mp_merchant_id_molwallet", args.getInt("mp_merchant_id_molwallet"));
                                    intent.putExtra("mp_bill_name", args.getString("mp_bill_name"));
                                    intent.putExtra("mp_bill_email", args.getString("mp_bill_email"));
                                    intent.putExtra("mp_bill_mobile", args.getString("mp_bill_mobile"));
                                    intent.putExtra("mp_bill_description", args.getString("mp_bill_description"));
                                    intent.putExtra("mp_currency", args.getString("mp_currency"));

                                    //--- We start for results from MOLWallet with requestCode = 1231
                                    ((WelreNexActivity) mainView.getContext()).startActivityForResult(intent, 1231);
                                } catch (Exception e) {
                                    Log.d("RESULT ERROR", e.toString());
                                }
                            }

                            @Override
                            public void onFail(Object result) {
                                Log.d("RESULT ERROR", result.toString());
                            }
                        });

                    } else {
                        apiDelegate.getWebContent(mainView, args, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                // The fetched result is ignored here, and proceed receives args
                                // itself.
                                mainView.proceed(args);
                            }

                            @Override
                            public void onFail(Object result) {

                            }
                        });
                    }

                }
            }
        } else {
            mainView.proceed(args);
        }
    }

    public void onChannelClicked() {
        // getBoolean defaults to false, so editing stays off unless the caller set
        // mp_channel_editing to true.
        if(args.getBoolean("mp_channel_editing")) {
            mainView.viewChannel(args);
        }
    }

    private void showViewLoading() {
        this.mainView.showLoading();
    }

    private void hideViewLoading() {
        this.mainView.hideLoading();
    }

    private void showViewRetry() {
        this.mainView.showRetry();
    }

    private void hideViewRetry() {
        this.mainView.hideRetry();
    }

    private void showErrorMessage(String title, String description) {
        this.mainView.showError(title, description);
    }

    private void showPaymentInfoInView(Bundle args) {
        this.mainView.renderPaymentInfo(args);
    }

    private void showChannelInView(ChannelModel modelChannel) {
        // The mask name goes into args as well as onto the screen, so a later proceed sends the
        // channel that is displayed.
        args.putString("mp_channel", modelChannel.getMaskName());
        this.mainView.renderChannelInfo(modelChannel);
    }

    /**
     * Shows the payment information and resolves the channel to display.
     */
    private void getPaymentInfo() {
        // Payment info is rendered before the channel is resolved, so the summary shows even while
        // the channel request is pending or failing.
        showPaymentInfoInView(args);
        // "multi" in any case means there is no single channel to show, so only loading is
        // cleared.
        if("multi".equalsIgnoreCase(args.getString("mp_channel"))) {
            hideViewLoading();
        } else {
            if(args.getSerializable("mp_sr_channel") != null) {
                showChannelInView((ChannelModel) args.getSerializable("mp_sr_channel"));
                hideViewLoading();
            } else {
                apiDelegate.getChannelList(mainView, args, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideViewLoading();
                        // Here the result is cast to a single ChannelModel, not a list, and
                        // showChannelInView then stores its mask name in args.
                        showChannelInView((ChannelModel) result);
                    }

                    @Override
                    public void onFail(Object result) {
                        String title = "Error";
                        String description = "Something went wrong, Please try again later";
                        try {
                            // A reply like
                            // {"status":false,"result":{"code":"E02","message":"Down"}} gives the
                            // title "Error E02" with the message "Down". Unparseable text or a
                            // missing key keeps whatever was set before the throw, and finally
                            // still clears loading and shows retry and the error.
                            JSONObject mainResponse = new JSONObject(result.toString());
                            boolean status = mainResponse.getBoolean("status");
                            if (!status) {
                                JSONObject resultData = mainResponse.getJSONObject("result");
                                title += " " + resultData.getString("code");
                                description = resultData.getString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            hideViewLoading();
                            showViewRetry();
                            showErrorMessage(title, description);
                        }
                    }
                });
            }
        }

    }

}
