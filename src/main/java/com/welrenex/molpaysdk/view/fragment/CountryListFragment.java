/*
 * Shows a searchable country list in a dialog and hands the chosen CountryModel back through the
 * callback inherited from DialogListFragment. onCreateView builds the widgets, then setupUI wires
 * the list, retry button and search field, creates the presenter and asks it to load. The
 * presenter answers through the CountryListView methods: renderCountries fills the adapter, and
 * the loading, retry and error methods toggle overlays or show an alert. Picking a row passes the
 * item to the callback and closes the dialog. Pause, resume and destroy are forwarded to the
 * presenter, which exists only once onCreateView has run.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.component.CustomEditText;
import com.welrenex.molpaysdk.model.CountryModel;
import com.welrenex.molpaysdk.presenter.CountryListPresenter;
import com.welrenex.molpaysdk.view.CountryListView;
import com.welrenex.molpaysdk.view.adapter.CountryListAdapter;
import com.welrenex.molpaysdk.view.generator.ListView;

import java.util.ArrayList;
import java.util.List;

public class CountryListFragment extends DialogListFragment implements CountryListView {
    /**
     * Holds the generated widgets; listView, btnRetry, etSearch, rlProgress and rlRetry are read
     * only after generateListView has filled them.
     */
    ListView fragmentView = new ListView();
    CountryListPresenter countryListPresenter;
    private CountryListAdapter listAdapter;

    public CountryListFragment() {
    }

    @SuppressLint("ValidFragment")
    public CountryListFragment(OnListItemClickedCallback listItemClickedCallback) {
        super(listItemClickedCallback);
    }

    /**
     * The callback goes through the constructor, while args become the fragment arguments that
     * initialize later passes to the presenter.
     */
    public static CountryListFragment Instance(Bundle args, OnListItemClickedCallback listener) {
        CountryListFragment fragment = new CountryListFragment(listener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a WelreNexActivity host is stored; any other host leaves activity unchanged.
        if (context instanceof WelreNexActivity) {
            this.activity = (WelreNexActivity) context;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be generated before setupUI, because setupUI reads the widgets that
        // generateListView creates.
        View view = fragmentView.generateListView(WelreNexActivity.getContext());
        setupUI();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on the presenter created in setupUI, so onCreateView must have run before the
        // fragment pauses.
        countryListPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        countryListPresenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countryListPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The presenter is built from the fragment arguments, and setView gives it this fragment for
     * its render and loading callbacks.
     */
    private void initialize() {
        this.countryListPresenter = new CountryListPresenter(getArguments());
        this.countryListPresenter.setView(this);
    }

    void setupUI() {
        // The adapter starts empty; renderCountries later replaces its contents with the loaded
        // list.
        this.listAdapter = new CountryListAdapter(new ArrayList<CountryModel>());
        this.fragmentView.listView.setAdapter(this.listAdapter);
        this.fragmentView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen item reaches the callback before dismiss, so the receiver gets it
                // while the dialog is still showing.
                listItemClickedCallback.onListItemClicked(listAdapter.getItem(position));
                CountryListFragment.this.dismiss();
            }
        });
        this.fragmentView.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the same presenter call as the first load.
                loadCountryList();
            }
        });
        this.fragmentView.listView.setTextFilterEnabled(true);
        this.fragmentView.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query resets the filter, so a search deleted from the keyboard shows
                // the whole list again.
                listAdapter.getFilter().filter(s.toString());
            }
        });
        // The right-hand drawable clears the search and resets the filter
        this.fragmentView.etSearch.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                if (target == CustomEditText.DrawableClickListener.DrawablePosition.RIGHT) {
                    // setText(null) fires afterTextChanged with empty text, which resets the
                    // filter as well.
                    fragmentView.etSearch.setText(null);
                    listAdapter.getFilter().filter("");
                }
            }
        });
        // The presenter must exist before loadCountryList() calls it. The adapter is already set, so
        // an immediate renderCountries() has a target.
        initialize();
        loadCountryList();
    }

    private void loadCountryList() {
        // Both the first load and every retry go through this one presenter call.
        this.countryListPresenter.initialize();
    }

    @Override
    public void renderCountries(List<CountryModel> countryModelList) {
        // Skips rendering when no adapter exists yet, instead of failing.
        if (this.listAdapter != null) {
            this.listAdapter.setCountryList(countryModelList);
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
        this.fragmentView.rlRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRetry() {
        this.fragmentView.rlRetry.setVisibility(View.GONE);
    }

    @Override
    public void showError(String title, String message) {
        // The alert gets no click listener, so closing it only dismisses it.
        Utils.getInstance().showAlert(getActivity(), title, message, null);
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }
}
