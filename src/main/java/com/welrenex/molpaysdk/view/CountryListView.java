/*
 * The country picker screen; renderCountries receives the list to show, already sorted.
 */
package com.welrenex.molpaysdk.view;

import com.welrenex.molpaysdk.model.CountryModel;

import java.util.List;

/**
 * The country picker.
 */
public interface CountryListView extends LoadDataView {
    void renderCountries(List<CountryModel> countries);
}
