// Stand-in for Google Analytics' Tracker (play-services-analytics, not served here): takes the screen name and
// the hits it is sent, and sends nothing to Google.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker(String trackingId) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
