package com.welrenex.molpaysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.net.APIDelegate;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.presenter.MainPresenter;
import com.welrenex.molpaysdk.view.LoadDataView;
import com.welrenex.molpaysdk.view.MainView;
import com.welrenex.molpaysdk.view.ReceiptView;
import com.welrenex.molpaysdk.view.WVView;
import com.welrenex.molpaysdk.view.fragment.ChannelFragment;
import com.welrenex.molpaysdk.view.fragment.CountryListFragment;
import com.welrenex.molpaysdk.view.fragment.CreditCardNoTokenFragment;
import com.welrenex.molpaysdk.view.fragment.DialogListFragment;
import com.welrenex.molpaysdk.view.fragment.EPayFragment;
import com.welrenex.molpaysdk.view.fragment.PermataBankFragment;
import com.welrenex.molpaysdk.view.fragment.SevenElevenFragment;
import com.welrenex.molpaysdk.view.fragment.WebViewFragment;
import com.welrenex.molpaysdk.view.generator.MainActivityView;

import java.util.List;

/**
 * The SDK's host, started for a result with the payment as String extras: mp_amount, mp_order_ID,
 * mp_bill_name, mp_bill_email, mp_bill_mobile, mp_bill_description, mp_currency and mp_channel.
 *
 * It shows the payment summary (MainPresenter: the channel from the gateway, Proceed; with
 * mp_channel_editing true, a tap on the channel opens the gateway's channel list), then the SDK's
 * pages in its container: the gateway's web page, the card form for card channels, a cash
 * channel's receipt. It finishes with what those pages set: RESULT_OK with mp_status_code,
 * mp_transaction_id, mp_channel, mp_order_ID, mp_amount, mp_error_desc and the bill extras, or
 * RESULT_CANCELED without data when no result could be had (also when left from the summary).
 */
public class WelreNexActivity extends Activity implements WebViewFragment.WebViewListener, CreditCardNoTokenFragment.CCNoTokenViewListener {

    private static Context context;

    MainActivityView activityView = new MainActivityView();
    MainPresenter mainPresenter;
    Bundle args;
    private final APIDelegate apiDelegate = new APIDelegate();

    public static Context getContext() {
        return context;
    }

    private final MainView mainView = new MainView() {
        @Override
        public void renderPaymentInfo(Bundle args) {
            activityView.tvOrderId.setText(args.getString("mp_order_ID"));
            activityView.tvDescription.setText(args.getString("mp_bill_description"));
            activityView.tvAmount.setText(String.format("%s %s", args.getString("mp_currency"), args.getString("mp_amount")));
        }

        @Override
        public void renderChannelInfo(ChannelModel channel) {
            activityView.tvChannel.setText(channel.getName());
        }

        @Override
        public void proceed(Bundle args) {
            hideLoading();
            // The gateway's page when the payment request gave one; otherwise (card channels) the card form
            showPage(args.containsKey("WEB_CONTENT") ? WebViewFragment.Instance(args) : CreditCardNoTokenFragment.Instance(args));
        }

        @Override
        public void viewChannel(Bundle args) {
            showPage(ChannelFragment.Instance(args));
        }

        @Override
        public void showLoading() {
            activityView.rlProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideLoading() {
            activityView.rlProgress.setVisibility(View.GONE);
        }

        @Override
        public void showRetry() {
            activityView.btnRetry.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideRetry() {
            activityView.btnRetry.setVisibility(View.GONE);
        }

        @Override
        public void showError(String title, String message) {
            Utils.getInstance().showAlert(WelreNexActivity.this, title, message, null);
        }

        @Override
        public Context getContext() {
            return WelreNexActivity.this;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        setContentView(activityView.generateMainActivityView(this));
        activityView.navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        activityView.tvChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPresenter.onChannelClicked();
            }
        });
        activityView.btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPresenter.onProceedClicked();
            }
        });
        activityView.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPresenter.initialize();
            }
        });
        mainPresenter = new MainPresenter(args);
        mainPresenter.setView(mainView);
        mainPresenter.initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (context == this) {
            context = null;
        }
    }

    public void showPage(Fragment page) {
        activityView.flContainer.setVisibility(View.VISIBLE);
        getFragmentManager().beginTransaction().replace(MainActivityView.FRAGMENT_CONTAINER_ID, page).commitNowAllowingStateLoss();
    }

    @Override
    public void viewReceipt(Bundle params) {
        String channel = params.getString("mp_channel");
        Fragment page;
        if ("Cash-711".equals(channel)) {
            page = SevenElevenFragment.Instance(params);
        } else if ("Cash-PermataBank".equals(channel)) {
            page = PermataBankFragment.Instance(params);
        } else {
            page = EPayFragment.Instance(params);
        }
        showPage(page);
        final ReceiptView receipt = (ReceiptView) page;
        activityView.navigationView.setVisibility(View.GONE);
        activityView.closeView.setVisibility(View.VISIBLE);
        activityView.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receipt.closeAlert();
            }
        });
    }

    @Override
    public void onCountryClicked(Bundle args, DialogListFragment.OnListItemClickedCallback listener) {
        CountryListFragment.Instance(args, listener).show(getFragmentManager(), "countries");
    }

    @Override
    public void onBankClicked(Bundle args, final DialogListFragment.OnListItemClickedCallback listener) {
        apiDelegate.getBankList(mainView, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                final String[] banks = ((List<String>) result).toArray(new String[0]);
                new AlertDialog.Builder(WelreNexActivity.this).setTitle("Bank").setItems(banks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onListItemClicked(banks[which]);
                    }
                }).show();
            }

            @Override
            public void onFail(Object result) {
                mainView.showError("Error", "Something went wrong, Please try again later");
            }
        });
    }

    /** The filled card form: the payment request with the card, then the gateway's page. */
    @Override
    public void onPayClicked(Bundle args) {
        LoadDataView form = (LoadDataView) getFragmentManager().findFragmentById(MainActivityView.FRAGMENT_CONTAINER_ID);
        apiDelegate.getWebContent(form, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                showPage(WebViewFragment.Instance((Bundle) result));
            }

            @Override
            public void onFail(Object result) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        Fragment page = getFragmentManager().findFragmentById(MainActivityView.FRAGMENT_CONTAINER_ID);
        if (page instanceof WVView) {
            ((WVView) page).closeAlert();
        } else if (page instanceof ReceiptView) {
            ((ReceiptView) page).closeAlert();
        } else if (page != null) {
            getFragmentManager().beginTransaction().remove(page).commitNowAllowingStateLoss();
            activityView.flContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /** MOLWallet's answer (request 1231, started by the presenters) goes back to the caller as it came. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1231) {
            setResult(resultCode, data);
            finish();
        }
    }
}
