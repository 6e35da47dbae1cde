// Part of the stand-in server (see StubServer): the address searches (famous places, places near a point,
// keyword search) and a stand-in for Foursquare's venues/search, all over data.json's "places".
package com.welberio.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers four search routes on the server, each reading the "places" records from the Store.
 * Famous places are filtered by their "famous" flag. Nearby search keeps places within max_dist km
 * of the given point, nearest first. Keyword search keeps places whose full address contains every
 * word of the keyword. Both of those go through locations, which gives a "failed" reply when
 * nothing is found.
 */
class PlacesApi {

    /** How far from the centre of the "near" city a venue may be, in km. */
    static final double NEAR_KM = 30;

    static void register(StubServer server) {
        final Store store = server.store;

        server.on("module_famous.php?task=famous_location", req -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, Object> p : store.list("places")) {
                if (Boolean.TRUE.equals(p.get("famous"))) {
                    Map<String, String> a = new LinkedHashMap<>();
                    a.put("address", fullAddress(p));
                    a.put("latitude", String.valueOf(p.get("latitude")));
                    a.put("longitude", String.valueOf(p.get("longitude")));
                    list.add(a);
                }
            }
            Map<String, Object> r = Store.reply("success", "");
            r.put("list_of_addresses", list);
            return r;
        });

        server.on("searchAddrNearby.php", req -> {
            double lat = TaxiApi.dbl(req.get("lat")), lng = TaxiApi.dbl(req.get("long"));
            double maxKm = TaxiApi.dbl(req.get("max_dist"));
            if (!TaxiApi.isPoint(lat, lng) || Double.isNaN(maxKm)) {
                return Store.reply("failed", "Your location is not known.");
            }
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> p : store.list("places")) {
                if (km(p, lat, lng) <= maxKm) {
                    near.add(p);
                }
            }
            near.sort((a, b) -> Double.compare(km(a, lat, lng), km(b, lat, lng)));
            return locations(near, "No address found near you.");
        });

        server.on("opfind.php", req -> {
            String keyword = TaxiApi.val(req, "keyword").trim().toLowerCase(Locale.ROOT);
            if (keyword.isEmpty()) {
                return Store.reply("failed", "Please type an address to search.");
            }
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> p : store.list("places")) {
                if (matches(fullAddress(p), keyword)) {
                    found.add(p);
                }
            }
            return locations(found, "No address found for \"" + req.get("keyword").trim() + "\".");
        });

        // Foursquare v2 venues/search (GET): query, near ("City, CC"); answers {meta:{code}, response:{venues}}.
        server.on("venues/search", req -> {
            String query = TaxiApi.val(req, "query").trim().toLowerCase(Locale.ROOT);
            String city = TaxiApi.val(req, "near").split(",")[0].trim();
            // Unlike Foursquare, which geocodes "near", this stub averages the coordinates of the
            // data's places in that city and keeps venues within NEAR_KM of that point. It ignores
            // the other parameters, auth included, and each venue carries only a name and
            // location, with no id or categories.
            double lat = 0, lng = 0;
            int n = 0;
            for (Map<String, Object> p : store.list("places")) {
                if (city.equalsIgnoreCase(String.valueOf(p.get("city")))) {
                    lat += TaxiApi.num(p.get("latitude"));
                    lng += TaxiApi.num(p.get("longitude"));
                    n++;
                }
            }
            Map<String, Object> meta = new LinkedHashMap<>();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("meta", meta);
            if (n == 0) {
                meta.put("code", 400);
                meta.put("errorType", "failed_geocode");
                meta.put("errorDetail", "Couldn't geocode param near: " + req.get("near"));
                r.put("response", new LinkedHashMap<>());
                return r;
            }
            List<Map<String, Object>> venues = new ArrayList<>();
            for (Map<String, Object> p : store.list("places")) {
                if (km(p, lat / n, lng / n) <= NEAR_KM && matches(fullAddress(p), query)) {
                    Map<String, Object> location = new LinkedHashMap<>();
                    location.put("lat", p.get("latitude"));
                    location.put("lng", p.get("longitude"));
                    location.put("formattedAddress", Arrays.asList(String.valueOf(p.get("street")),
                            p.get("postcode") + " " + p.get("city"), String.valueOf(p.get("state")), "Malaysia"));
                    Map<String, Object> venue = new LinkedHashMap<>();
                    venue.put("name", p.get("name"));
                    venue.put("location", location);
                    venues.add(venue);
                }
            }
            meta.put("code", 200);
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("venues", venues);
            r.put("response", response);
            return r;
        });
    }

    static Map<String, Object> locations(List<Map<String, Object>> places, String noneReason) {
        if (places.isEmpty()) {
            return Store.reply("failed", noneReason);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : places) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("fulladdress", fullAddress(p));
            a.put("city", p.get("city"));
            a.put("state", p.get("state"));
            a.put("latlng", Arrays.asList(p.get("latitude"), p.get("longitude")));
            list.add(a);
        }
        Map<String, Object> r = Store.reply("success", "");
        r.put("location", list);
        return r;
    }

    /** Every word of the keyword appears in the text. */
    static boolean matches(String text, String keyword) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String word : keyword.split("\\s+")) {
            if (!t.contains(word)) {
                return false;
            }
        }
        return true;
    }

    static String fullAddress(Map<String, Object> p) {
        return p.get("name") + ", " + p.get("street") + ", " + p.get("postcode") + " " + p.get("city") + ", " + p.get("state");
    }

    static double km(Map<String, Object> p, double lat, double lng) {
        return TaxiApi.distanceKm(TaxiApi.num(p.get("latitude")), TaxiApi.num(p.get("longitude")), lat, lng);
    }
}
