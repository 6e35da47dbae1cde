/*
 * Builds the card form's expiry choices and forwards the form's clicks to the CCNoTokenView,
 * always passing the Bundle it was made with. setView must run before initialize or any click
 * handler, since each of them calls the view.
 */
package com.welrenex.molpaysdk.presenter;

import android.os.Bundle;

import com.welrenex.molpaysdk.component.Item;
import com.welrenex.molpaysdk.view.CCNoTokenView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The card form's presenter: fills the form (months 01-12, this year and the next 19 as four
 * digits), opens the country and bank pickers, and hands the filled form on.
 */
public class CCNoTokenPresenter implements Presenter {

    private final Bundle args;
    private CCNoTokenView view;

    public CCNoTokenPresenter(Bundle args) {
        this.args = args;
    }

    public void setView(CCNoTokenView view) {
        if (view == null) {
            throw new NullPointerException("CCNoTokenView cannot be null");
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
        List<Item> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            // Locale.ROOT keeps the digits ASCII and zero-padded, so 1 becomes "01".
            months.add(new Item(String.format(Locale.ROOT, "%02d", month)));
        }
        List<Item> years = new ArrayList<>();
        // A current year Y gives Y through Y+19, read from the device clock each time initialize
        // runs.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 20; i++) {
            years.add(new Item(String.valueOf(year + i)));
        }
        view.renderPaymentInfo(args, months, years);
    }

    public void onCountryClicked() {
        view.viewCountries(args);
    }

    public void onBankClicked() {
        view.viewBanks(args);
    }

    public void onProceedClicked() {
        // The loading layer is shown before the view proceeds; nothing here hides it again.
        view.showLoading();
        view.proceed(args);
    }
}
