package com.welrenex.molpaysdk.view;

import android.os.Bundle;

import com.welrenex.molpaysdk.model.ChannelModel;

import java.util.List;

/**
 * A list of channels to choose from, and the screens a chosen channel leads to.
 */
public interface ChannelView extends LoadDataView {
    void renderChannels(List<ChannelModel> channels);

    void viewCreditCard(Bundle args);

    void viewNoTokenCreditCard(Bundle args);

    void viewBCard(Bundle args);

    void viewWebView(Bundle args);
}
