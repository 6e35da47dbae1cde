/*
 * Lists every code that Locale.getISOCountries reports, each named in the device's default locale
 * and sorted by that name. The list is handed to the CountryListView in one call, on the calling
 * thread.
 */
package com.welrenex.molpaysdk.presenter;

import android.os.Bundle;

import com.welrenex.molpaysdk.model.CountryModel;
import com.welrenex.molpaysdk.view.CountryListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The country picker's presenter: every ISO country known to the device, by name.
 */
public class CountryListPresenter implements Presenter {

    private CountryListView view;

    public CountryListPresenter(Bundle args) {
    }

    public void setView(CountryListView view) {
        if (view == null) {
            throw new NullPointerException("CountryListView cannot be null");
        }
        this.view = view;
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
        // Loading is shown and hidden within this one call, because the list is built
        // synchronously.
        view.hideRetry();
        view.showLoading();
        List<CountryModel> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new CountryModel(code, new Locale("", code).getDisplayCountry()));
        }
        Collections.sort(countries, new Comparator<CountryModel>() {
            @Override
            public int compare(CountryModel a, CountryModel b) {
                // Case is ignored, so names differing only in case sort together; the order
                // follows the default-locale names, not the codes.
                return a.getCountryName().compareToIgnoreCase(b.getCountryName());
            }
        });
        view.hideLoading();
        view.renderCountries(countries);
    }
}
