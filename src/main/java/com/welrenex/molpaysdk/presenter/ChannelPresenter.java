/*
 * Drives the channel-selection screen for a payment described by a Bundle of mp_* keys. After
 * setView and initialize, it asks APIDelegate for the channel list and passes either the list or a
 * parsed error to the ChannelView. When the user continues, it checks the amount against the
 * channel minimum and records the channel in the Bundle. It then routes to one of four flows: a
 * token check for card channels, the point-card screen, a hand-off to an installed external wallet
 * app, or web content.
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
import com.welrenex.molpaysdk.view.ChannelView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle the Network and View interaction. Retrieve channel list and parse data.
 */
public class ChannelPresenter implements Presenter {

    APIDelegate apiDelegate = new APIDelegate();
    ChannelView channelView;
    /**
     * Stored by reference and written to by onChannelSelected and onContinueClicked, so its puts
     * are seen by anything else holding the same Bundle.
     */
    final Bundle args;

    public ChannelPresenter(Bundle extras) {
        args = extras;
    }

    /**
     * Must be called before initialize or any click handler, because every show, hide and render
     * helper below dereferences channelView.
     */
    public void setView(ChannelView newView) {
        if(newView == null) {
            throw new NullPointerException("ChannelView cannot be null");
        }
        this.channelView = newView;
    }

    @Override
    public void resume() {
    }

    @Override public void pause() {
    }

    @Override public void destroy() {
    }

    public void initialize() {
        loadChannels();
    }

    /**
     * Loads all the channels from the api.
     */
    private void loadChannels() {

        // Retry is hidden before loading is shown, so a second attempt after a failure starts from
        // a clear screen; onFail restores the retry control.
        this.hideViewRetry();
        this.showViewLoading();

        apiDelegate.getChannelList(channelView, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                hideViewLoading();
                // The delegate's result is cast to a list of channel models here; any other type
                // would throw ClassCastException inside the callback.
                showChannelListInView((List<ChannelModel>) result);
            }

            @Override
            public void onFail(Object result) {
                String title = "Error";
                String description = "Something went wrong, Please try again later";
                try {
                    // For a body such as {"status":false,"result":{"code":"E01","message":"Bad"}}
                    // the title becomes "Error E01" and the description "Bad". With status true
                    // the defaults stay. If parsing throws part way, for example when code is
                    // present but message is missing, the title keeps the appended code and the
                    // description stays default. The finally block shows the error in every case.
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

    /**
     * Writes the whole model under mp_sr_channel and its mask name under mp_channel, the keys
     * MainPresenter reads to show and proceed with a channel. No request is made here.
     */
    public void onChannelSelected(ChannelModel channelSelected) {
        args.putSerializable("mp_sr_channel", channelSelected);
        args.putString("mp_channel", channelSelected.getMaskName());
    }

    public void onContinueClicked(ChannelModel selectedChannel) {
        if(selectedChannel == null) {
            showErrorMessage("Error", "Please choose channel to proceed");
        } else {
            // mp_amount must hold parseable text, because Float.valueOf throws on null or
            // non-numeric input. The test is strict: with a minimum of 10, "10" passes and "9.99"
            // shows "Minimum amount must be above 10.00".
            if(Float.valueOf(args.getString("mp_amount")) < selectedChannel.getMinAmount()) {
                showErrorMessage("Error", String.format("Minimum amount must be above %.2f", selectedChannel.getMinAmount()));
            } else {
                showViewLoading();
                args.putString("mp_channel", selectedChannel.getMaskName());
                // jscf is written only when non-empty; otherwise any jscf already in args is left
                // as it is.
                if(selectedChannel.getJscf() != null && !selectedChannel.getJscf().isEmpty()) {
                    args.putString("jscf", selectedChannel.getJscf());
                }
                // credit and credit3 match case-sensitively, while pointbcard and molwallet match
                // in any case. molwallet falls through to web content when the wallet package is
                // not installed.
                if("credit".equals(selectedChannel.getMaskName()) || "credit3".equals(selectedChannel.getMaskName())) {
                    // Success opens viewCreditCard and failure opens viewNoTokenCreditCard, each
                    // with the Bundle the delegate hands back.
                    apiDelegate.checkToken(channelView, args, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            channelView.viewCreditCard((Bundle) result);
                        }

                        @Override
                        public void onFail(Object result) {
                            channelView.viewNoTokenCreditCard((Bundle) result);
                        }
                    });
                } else {
                    if("pointbcard".equalsIgnoreCase(selectedChannel.getMaskName())) {
                        channelView.viewBCard(args);
                    } else {
                        if("molwallet".equalsIgnoreCase(selectedChannel.getMaskName()) && Utils.getInstance().isPackageInstalled("com.mol.molwallet", channelView.getContext())) {
                            //--- Call the MOLWallet transaction API first, then hand the payment over to the installed MOLWallet app
                            apiDelegate.getMolWalletTransaction(channelView, args, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    try {
                                        // The view's context must be a WelreNexActivity, which
                                        // receives the MOLWallet answer under request code 1231. A
                                        // failed cast or launch is caught and only logged.
                                        Intent intent = new Intent("com.mol.molwallet.action.OPEN");
                                        intent.setComponent(new ComponentName("com.mol.molwallet", "com.mol.molwallet.mvp.view.activity.PayDialogActivity"));
                                        intent.putExtra("mp_transaction_id", args.getString("mp_transaction_id"));
                                        intent.putExtra("DBA", args.getString("DBA"));
                                        intent.putExtra("paydate", args.getString("paydate"));
                                        intent.putExtra("mp_amount", args.getString("mp_amount"));
                                        // Bundle.getInt returns 0 when the key is absent, so this
                                        // extra is always set.
                                        intent.putExtra("mp_merchant_id_molwallet", args.getInt("mp_merchant_id_molwallet"));
                                        intent.putExtra("mp_bill_description", args.getString("mp_bill_description"));
                                        intent.putExtra("mp_currency", args.getString("mp_currency"));

                                        //--- We start for results from MOLWallet with requestCode = 1231
                                        ((WelreNexActivity) channelView.getContext()).startActivityForResult(intent, 1231);
                                    } catch (Exception e) {
                                        Log.d("RESULT ERROR", result.toString());
                                    }
                                }

                                @Override
                                public void onFail(Object result) {
                                    Log.d("RESULT ERROR", result.toString());
                                }
                            });
                        } else {
                            apiDelegate.getWebContent(channelView, args, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    // The web view opens with the Bundle returned by the delegate,
                                    // not with args.
                                    channelView.viewWebView((Bundle) result);
                                }

                                @Override
                                public void onFail(Object result) {

                                }
                            });
                        }
                    }

                }
            }
        }

    }

    private void showViewLoading() {
        this.channelView.showLoading();
    }

    private void hideViewLoading() {
        this.channelView.hideLoading();
    }

    private void showViewRetry() {
        this.channelView.showRetry();
    }

    private void hideViewRetry() {
        this.channelView.hideRetry();
    }

    private void showErrorMessage(String title, String description) {
        this.channelView.showError(title, description);
    }

    private void showChannelListInView(List<ChannelModel> channelModelList) {
        this.channelView.renderChannels(channelModelList);
    }
}
