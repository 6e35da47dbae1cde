/*
 * Shows the gateway channels as a single-choice list and passes the tapped channel and Continue
 * presses to a ChannelPresenter. The presenter calls back through ChannelView to render channels,
 * toggle the loading and retry layers, or open the next page. The presenter is created in
 * onActivityCreated, after onCreateView has wired the listeners that use it. List positions map
 * directly to the channels list set by renderChannels, and next pages open through the host
 * WelreNexActivity's showPage.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.component.Item;
import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.presenter.ChannelPresenter;
import com.welrenex.molpaysdk.view.ChannelView;
import com.welrenex.molpaysdk.view.generator.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway's channels by name. A tapped channel is chosen; Continue takes it to its card form or
 * its page, which replace this page in the host's container.
 */
public class ChannelFragment extends BaseFragment implements ChannelView {
    ListView fragmentView = new ListView();
    ChannelPresenter channelPresenter;
    /**
     * Starts empty and is replaced by renderChannels. Row positions index into it because the
     * adapter is built from it in the same order.
     */
    private List<ChannelModel> channels = new ArrayList<>();
    /**
     * Null until a row is tapped, and not reset when channels are rendered again; Continue passes
     * it as it stands.
     */
    private ChannelModel selectedChannel;

    public static ChannelFragment Instance(Bundle args) {
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WelreNexActivity) {
            // The inherited activity field is set only for a WelreNexActivity host. The casts in
            // the view methods and getContext rely on it.
            this.activity = activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(fragmentView.generateListView(container.getContext()));
        // The generated list's search field is hidden; only the list, its progress and retry
        // layers, and Continue are used.
        fragmentView.etSearch.setVisibility(View.GONE);
        // Single choice keeps the tapped row checked, matching the single-choice row layout used
        // in renderChannels.
        fragmentView.listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
        fragmentView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedChannel = channels.get(position);
                channelPresenter.onChannelSelected(selectedChannel);
            }
        });
        fragmentView.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the presenter's whole initialize again.
                channelPresenter.initialize();
            }
        });
        Button btnContinue = new Button(container.getContext());
        btnContinue.setText("Continue");
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelPresenter.onContinueClicked(selectedChannel);
            }
        });
        page.addView(btnContinue);
        return page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Made here rather than in onCreateView. The listeners above read the field only when
        // tapped, and by then it is set.
        this.channelPresenter = new ChannelPresenter(getArguments());
        this.channelPresenter.setView(this);
        this.channelPresenter.initialize();
    }

    @Override
    public void renderChannels(List<ChannelModel> channels) {
        this.channels = channels;
        List<Item> names = new ArrayList<>();
        for (ChannelModel channel : channels) {
            names.add(new Item(channel.getName()));
        }
        // Each row shows the channel's display name, which the mapper falls back to the mask name
        // for.
        fragmentView.listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, names));
    }

    /** The stored-card screen is not among the SDK's files: the card form takes the card. */
    @Override
    public void viewCreditCard(Bundle args) {
        viewNoTokenCreditCard(args);
    }

    @Override
    public void viewNoTokenCreditCard(Bundle args) {
        ((WelreNexActivity) activity).showPage(CreditCardNoTokenFragment.Instance(args));
    }

    @Override
    public void viewBCard(Bundle args) {
        // No BCard screen is among the SDK's files.
    }

    @Override
    public void viewWebView(Bundle args) {
        ((WelreNexActivity) activity).showPage(WebViewFragment.Instance(args));
    }

    @Override
    public void showLoading() {
        fragmentView.rlProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        fragmentView.rlProgress.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {
        fragmentView.rlRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRetry() {
        fragmentView.rlRetry.setVisibility(View.GONE);
    }

    @Override
    public void showError(String title, String message) {
        Utils.getInstance().showAlert(activity, title, message, null);
    }

    @Override
    public Context getContext() {
        // Returns the activity kept in onAttach, not the fragment's own host lookup.
        return activity;
    }
}
