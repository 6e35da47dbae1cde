// Part of the stand-in server (see StubServer): the taxi-booking tasks of module_booking.php (fare, booking,
// status, driver, cancel, feedback, recent addresses), worked out from data.json's taxi_types, drivers and
// cancel_reasons and the bookings kept in the store.
package com.welberio.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class TaxiApi {

    static final String TAXI = "101";

    /**
     * A booking's status moves with the number of return_status calls made for it (counted in its
     * "status_calls"), so that a test can drive it by calling return_status itself:
     * call 1: "pending" (the booking is being broadcast);
     * call 2 and later, while pending: the nearest free driver of the booked taxi type (data.json "drivers")
     * takes it: "confirmed", the driver starting at his own position;
     * each further call moves him a step nearer the pickup, reaching it APPROACH_STEPS calls after he took it;
     * the call after that: "completed" (the ride is done, the driver at the destination).
     * "canceled" (after cancelbooking) and "completed" stay as they are. A book-again (newbooking with the
     * booking_ref of a pending booking) starts the count again.
     */
    static final int APPROACH_STEPS = 4;

    static void register(StubServer server) {
        final Store store = server.store;

        server.on("module_booking.php?task=taxi_fare", req -> {
            Map<String, Object> type = taxiType(store, req.get("taxi_type"));
            if (type == null) {
                return Store.reply("failed", "Unknown taxi type.");
            }
            String timeTag = req.get("time_tag");
            if (!"1".equals(timeTag) && !"0".equals(timeTag)) {
                return Store.reply("failed", "Unknown fare time.");
            }
            double pLat = dbl(req.get("latitude")), pLng = dbl(req.get("longitude"));
            double dLat = dbl(req.get("dest_lat")), dLng = dbl(req.get("dest_lng"));
            if (!isPoint(pLat, pLng)) {
                return Store.reply("failed", "Please choose your pickup point.");
            }
            if (!isPoint(dLat, dLng)) {
                return Store.reply("failed", "Please choose your destination.");
            }
            Map<String, Object> r = Store.reply("success", "");
            r.putAll(fare(type, timeTag, distanceKm(pLat, pLng, dLat, dLng)));
            return r;
        });

        server.on("module_booking.php?task=newbooking", req -> {
            String email = val(req, "email");
            if (email.isEmpty()) {
                return Store.reply("failed", "Please register before booking.");
            }
            if (!TAXI.equals(req.get("service_type"))) {
                return Store.reply("failed", "Unknown service.");
            }
            if (taxiType(store, req.get("taxi_type")) == null) {
                return Store.reply("failed", "Please choose a taxi type.");
            }
            double pLat = dbl(req.get("pickup_lat")), pLng = dbl(req.get("pickup_lng"));
            double dLat = dbl(req.get("dest_lat")), dLng = dbl(req.get("dest_lng"));
            if (!isPoint(pLat, pLng) || val(req, "pickup_addr").isEmpty()) {
                return Store.reply("failed", "Please choose your pickup point.");
            }
            if (!isPoint(dLat, dLng) || val(req, "dest_addr").isEmpty()) {
                return Store.reply("failed", "Please choose your destination.");
            }
            String dateTime = dateTime(val(req, "pickup_date"));
            if (dateTime == null) {
                return Store.reply("failed", "Please choose the pickup time.");
            }
            int tips;
            try {
                tips = Integer.parseInt(val(req, "tips").isEmpty() ? "0" : val(req, "tips"));
            } catch (NumberFormatException e) {
                tips = -1;
            }
            if (tips < 0) {
                return Store.reply("failed", "Tips can't be less than RM 0.");
            }

            Map<String, String> booking;
            String ref = val(req, "booking_ref");
            if (ref.isEmpty()) {
                booking = new LinkedHashMap<>();
                ref = "TX" + (10001 + store.bookings.size());
                booking.put("booking_ref", ref);
                booking.put("email", email);
                booking.put("service_type", TAXI);
                store.bookings.add(booking);
            } else {
                booking = booking(store, ref);
                if (booking == null || !email.equals(booking.get("email"))) {
                    return Store.reply("failed", "Booking not found.");
                }
                if (!"pending".equals(booking.get("booking_status"))) {
                    return Store.reply("failed", "This booking is already " + booking.get("booking_status") + ".");
                }
            }
            booking.put("pickup_point", req.get("pickup_addr"));
            booking.put("pick_latitude", String.valueOf(pLat));
            booking.put("pick_longitude", String.valueOf(pLng));
            booking.put("dest_point", req.get("dest_addr"));
            booking.put("dest_latitude", String.valueOf(dLat));
            booking.put("dest_longitude", String.valueOf(dLng));
            booking.put("booking_datetime", dateTime);
            booking.put("booking_tag", val(req, "booking_tag"));
            booking.put("time_tag", val(req, "time_tag"));
            booking.put("taxi_type", req.get("taxi_type"));
            booking.put("tips", String.valueOf(tips));
            booking.put("note_driver", val(req, "note_driver"));
            booking.put("promo_code", val(req, "promo_code"));
            booking.put("est_fare", val(req, "est_fare"));
            booking.put("est_fare_max", val(req, "est_fare_max"));
            booking.put("est_kms", val(req, "est_kms"));
            booking.put("est_mins", val(req, "est_mins"));
            booking.put("imei", val(req, "imei"));
            booking.put("booking_status", "pending");
            booking.put("status_calls", "0");
            StubServer.log("taxi booking " + ref + " for " + email + " with tips " + tips);
            Map<String, Object> r = Store.reply("success", "");
            r.put("booking_ref", ref);
            return r;
        });

        server.on("module_booking.php?task=return_status", req -> {
            Map<String, String> b = booking(store, val(req, "booking_ref"));
            if (b == null) {
                return Store.reply("failed", "Booking not found.");
            }
            advance(store, b);
            Map<String, Object> r = Store.reply("success", "");
            r.put("status", b.get("booking_status"));
            r.put("latitude", val(b, "driver_latitude"));
            r.put("longitude", val(b, "driver_longitude"));
            r.put("est_time", val(b, "est_time"));
            return r;
        });

        server.on("module_booking.php?task=driver_details", req -> {
            Map<String, String> b = booking(store, val(req, "booking_ref"));
            if (b == null) {
                return Store.reply("failed", "Booking not found.");
            }
            Map<String, Object> driver = driver(store, b.get("driver_id"));
            if (driver == null) {
                return Store.reply("failed", "No driver has taken this booking yet.");
            }
            Map<String, Object> r = Store.reply("success", "");
            for (String key : new String[]{"driver_name", "taxi_no", "driver_phone", "driver_image", "taxi_type"}) {
                r.put(key, String.valueOf(driver.get(key)));
            }
            return r;
        });

        server.on("module_booking.php?task=cancel_reason", req -> {
            String email = val(req, "email");
            boolean known = store.customers.containsKey(email);
            for (Map<String, String> b : store.bookings) {
                known |= email.equals(b.get("email"));
            }
            if (email.isEmpty() || !known) {
                return Store.reply("failed", "Unknown customer.");
            }
            List<Map<String, String>> reasons = new ArrayList<>();
            for (Map<String, Object> c : store.list("cancel_reasons")) {
                Map<String, String> reason = new LinkedHashMap<>();
                reason.put("id", String.valueOf(c.get("id")));
                reason.put("cancel_reason", String.valueOf(c.get("cancel_reason")));
                reasons.add(reason);
            }
            Map<String, Object> r = Store.reply("success", "");
            r.put("list_of_addresses", reasons);
            return r;
        });

        server.on("module_booking.php?task=cancelbooking", req -> {
            Map<String, String> b = booking(store, val(req, "booking_ref"));
            if (b == null) {
                return Store.reply("failed", "Booking not found.");
            }
            String status = b.get("booking_status");
            if (!"pending".equals(status) && !"confirmed".equals(status)) {
                return Store.reply("failed", "This booking is already " + status + ".");
            }
            b.put("booking_status", "canceled");
            b.put("cancel_reason", val(req, "cancel_reason"));
            return Store.reply("success", "Your booking is canceled.");
        });

        server.on("module_booking.php?task=feedback", req -> {
            Map<String, String> b = booking(store, val(req, "booking_ref"));
            if (b == null) {
                return Store.reply("failed", "Booking not found.");
            }
            for (String answer : new String[]{"answer1", "answer2"}) {
                if (!"YES".equals(req.get(answer)) && !"NO".equals(req.get(answer))) {
                    return Store.reply("failed", "Please answer every question.");
                }
            }
            for (String key : new String[]{"quest1", "answer1", "quest2", "answer2"}) {
                b.put(key, req.get(key));
            }
            return Store.reply("success", "Thank you for your feedback.");
        });

        server.on("module_booking.php?task=recentbookingaddr", req -> {
            String email = val(req, "email");
            List<Map<String, String>> addresses = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (int i = store.bookings.size() - 1; i >= 0; i--) {
                Map<String, String> b = store.bookings.get(i);
                if (!email.isEmpty() && email.equals(b.get("email")) && TAXI.equals(b.get("service_type"))) {
                    addAddress(addresses, seen, b.get("pickup_point"), b.get("pick_latitude"), b.get("pick_longitude"));
                    addAddress(addresses, seen, b.get("dest_point"), b.get("dest_latitude"), b.get("dest_longitude"));
                }
            }
            if (addresses.isEmpty()) {
                return Store.reply("failed", "No recent addresses.");
            }
            Map<String, Object> r = Store.reply("success", "");
            r.put("list_of_addresses", addresses);
            return r;
        });
    }

    /** Moves the booking one status call on (see APPROACH_STEPS). */
    static void advance(Store store, Map<String, String> b) {
        String status = b.get("booking_status");
        if ("canceled".equals(status) || "completed".equals(status)) {
            return;
        }
        int calls = Integer.parseInt(b.get("status_calls")) + 1;
        b.put("status_calls", String.valueOf(calls));
        double pLat = dbl(b.get("pick_latitude")), pLng = dbl(b.get("pick_longitude"));
        if ("pending".equals(status) && calls >= 2) {
            Map<String, Object> driver = nearestFreeDriver(store, b.get("taxi_type"), pLat, pLng);
            if (driver != null) {
                b.put("driver_id", String.valueOf(driver.get("id")));
                b.put("assigned_at_call", String.valueOf(calls));
                b.put("booking_status", "confirmed");
            }
        }
        if (!"confirmed".equals(b.get("booking_status"))) {
            return;
        }
        int steps = calls - Integer.parseInt(b.get("assigned_at_call"));
        if (steps > APPROACH_STEPS) {
            b.put("booking_status", "completed");
            b.put("driver_latitude", b.get("dest_latitude"));
            b.put("driver_longitude", b.get("dest_longitude"));
            b.put("est_time", "");
            return;
        }
        Map<String, Object> driver = driver(store, b.get("driver_id"));
        double sLat = num(driver.get("latitude")), sLng = num(driver.get("longitude"));
        double f = (double) steps / APPROACH_STEPS;
        double lat = sLat + (pLat - sLat) * f, lng = sLng + (pLng - sLng) * f;
        b.put("driver_latitude", String.valueOf(lat));
        b.put("driver_longitude", String.valueOf(lng));
        Map<String, Object> type = taxiType(store, b.get("taxi_type"));
        long mins = Math.round(distanceKm(lat, lng, pLat, pLng) / num(type.get("avg_speed_kmh")) * 60);
        b.put("est_time", steps == APPROACH_STEPS ? "Arrived" : Math.max(1, mins) + " mins");
    }

    /** The free driver (on no confirmed booking) of the taxi type nearest to the point, or null. */
    static Map<String, Object> nearestFreeDriver(Store store, String taxiType, double lat, double lng) {
        Map<String, Object> best = null;
        double bestKm = Double.MAX_VALUE;
        for (Map<String, Object> d : store.list("drivers")) {
            boolean busy = false;
            for (Map<String, String> b : store.bookings) {
                busy |= "confirmed".equals(b.get("booking_status")) && String.valueOf(d.get("id")).equals(b.get("driver_id"));
            }
            double km = distanceKm(num(d.get("latitude")), num(d.get("longitude")), lat, lng);
            if (!busy && String.valueOf(d.get("taxi_type")).equals(taxiType) && km < bestKm) {
                best = d;
                bestKm = km;
            }
        }
        return best;
    }

    /** min ~ max fare, kilometres and minutes for the distance, by the type's day ("1") or night ("0") rates. */
    static Map<String, Object> fare(Map<String, Object> type, String timeTag, double km) {
        String time = "1".equals(timeTag) ? "day" : "night";
        double min = Math.max(num(type.get("min_fare")),
                num(type.get(time + "_flag_fall")) + num(type.get(time + "_per_km")) * km);
        double max = min * num(type.get("traffic_factor"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("est_fare", String.format(Locale.US, "%.2f", min));
        r.put("est_fare_max", String.format(Locale.US, "%.2f", max));
        r.put("est_kms", String.format(Locale.US, "%.1f", km));
        r.put("est_mins", String.valueOf(Math.max(1, Math.round(km / num(type.get("avg_speed_kmh")) * 60))));
        return r;
    }

    /** "YYYY-MM-DD H:M[:S]" as "YYYY-MM-DD HH:MM:SS", or null when it is not a date and time. */
    static String dateTime(String s) {
        String[] dt = s.trim().split(" ");
        if (dt.length != 2 || !dt[0].matches("\\d{4}-\\d{2}-\\d{2}") || !dt[1].matches("\\d{1,2}:\\d{1,2}(:\\d{1,2})?")) {
            return null;
        }
        String[] t = dt[1].split(":");
        return String.format(Locale.US, "%s %02d:%02d:%02d", dt[0], Integer.parseInt(t[0]), Integer.parseInt(t[1]),
                t.length > 2 ? Integer.parseInt(t[2]) : 0);
    }

    static void addAddress(List<Map<String, String>> into, List<String> seen, String address, String lat, String lng) {
        if (address != null && !address.isEmpty() && !seen.contains(address)) {
            seen.add(address);
            Map<String, String> a = new LinkedHashMap<>();
            a.put("address", address);
            a.put("latitude", lat);
            a.put("longitude", lng);
            into.add(a);
        }
    }

    static Map<String, String> booking(Store store, String ref) {
        for (Map<String, String> b : store.bookings) {
            if (!ref.isEmpty() && ref.equals(b.get("booking_ref"))) {
                return b;
            }
        }
        return null;
    }

    static Map<String, Object> taxiType(Store store, String id) {
        for (Map<String, Object> t : store.list("taxi_types")) {
            if (String.valueOf(t.get("taxi_type")).equals(id)) {
                return t;
            }
        }
        return null;
    }

    static Map<String, Object> driver(Store store, String id) {
        for (Map<String, Object> d : store.list("drivers")) {
            if (String.valueOf(d.get("id")).equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A point is missing when it is absent or 0,0. */
    static boolean isPoint(double lat, double lng) {
        return !Double.isNaN(lat) && !Double.isNaN(lng) && !(lat == 0 && lng == 0);
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : dbl(String.valueOf(o));
    }

    static String val(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v;
    }
}
