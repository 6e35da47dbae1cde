package com.welrenex.molpaysdk.model;

import java.io.Serializable;

/**
 * A payment channel the gateway offers: its mask name (e.g. "maybank2u"), the name shown, the
 * smallest amount it takes, and the scripts to run on its pages (jscf, a JSON array text, or null).
 */
public class ChannelModel implements Serializable {

    private final String maskName;
    private final String name;
    private final float minAmount;
    private final String jscf;

    public ChannelModel(String maskName, String name, float minAmount, String jscf) {
        this.maskName = maskName;
        this.name = name;
        this.minAmount = minAmount;
        this.jscf = jscf;
    }

    public String getMaskName() {
        return maskName;
    }

    public String getName() {
        return name;
    }

    public float getMinAmount() {
        return minAmount;
    }

    public String getJscf() {
        return jscf;
    }
}
