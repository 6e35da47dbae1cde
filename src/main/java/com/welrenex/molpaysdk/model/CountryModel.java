package com.welrenex.molpaysdk.model;

import java.io.Serializable;

/**
 * A country for the card form: its ISO code (e.g. "MY") and its name.
 */
public class CountryModel implements Serializable {

    private final String countryCode;
    private final String countryName;

    public CountryModel(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }
}
