package com.welrenex.molpaysdk.component;

/**
 * One choice of a picker field, e.g. a month "01" or a year "2027".
 */
public class Item {

    private final String text;

    public Item(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
