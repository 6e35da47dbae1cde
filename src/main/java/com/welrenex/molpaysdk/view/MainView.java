package com.welrenex.molpaysdk.view;

import android.os.Bundle;

import com.welrenex.molpaysdk.model.ChannelModel;

/**
 * The payment summary: the payment, its channel, and what follows Proceed.
 */
public interface MainView extends LoadDataView {
    void renderPaymentInfo(Bundle args);

    void renderChannelInfo(ChannelModel channel);

    void proceed(Bundle args);

    void viewChannel(Bundle args);
}
