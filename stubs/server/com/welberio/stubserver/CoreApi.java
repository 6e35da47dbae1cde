// Part of the stand-in server (see StubServer): the app's accounts (register, activation by SMS code, profile,
// points), push tokens, promos and popups, the customer's booking lists and the claim of share-to-earn points.
package com.welberio.stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class CoreApi {

    /** Points an introducer earns when a customer who registered with their referral code activates. */
    static final int REFERRAL_POINTS = 5;

    private static final Random RANDOM = new Random();

    /**
     * Every handler closes over the same Store, so all of them see and change the same customers,
     * bookings and lists.
     */
    static void register(StubServer server) {
        Store store = server.store;

        server.on("module_login.php?task=register", req -> {
            String name = req.getOrDefault("name", ""), mobile = req.getOrDefault("mobile", "");
            String email = req.getOrDefault("email", ""), introducer = req.getOrDefault("introducer_code", "");
            // A mobile made only of '+' signs counts as missing: '+' becomes '' and the request
            // fails.
            if (name.isEmpty() || email.isEmpty() || mobile.replace("+", "").isEmpty()) {
                return Store.reply("failure", "Please fill in all inputs.");
            }
            // A referral code that is given must belong to some customer, matched without regard
            // to case; an empty code skips the check.
            if (!introducer.isEmpty() && byReferralCode(store, introducer) == null) {
                return Store.reply("failure", "Invalid referral code.");
            }
            // Registering again (e.g. after removing the account on the phone) keeps the points and the code.
            Map<String, String> customer = store.customers.computeIfAbsent(email, k -> new LinkedHashMap<>());
            customer.put("email", email);
            customer.put("name", name);
            customer.put("mobile", mobile);
            customer.put("imei", req.getOrDefault("imei", ""));
            // These putIfAbsent calls set the introducer only on the first registration, so
            // registering again with another valid code leaves the first one in place.
            customer.putIfAbsent("introducer_code", introducer);
            customer.putIfAbsent("my_point", "0");
            customer.putIfAbsent("redeem_point", "0");
            // Every registration resets the status to pending and sends a fresh code, so even an
            // active customer must activate again.
            customer.put("cus_status", "pending");
            sendActivationCode(customer);
            Map<String, Object> r = Store.reply("success", "Activation code sent to " + mobile);
            r.put("imei", customer.get("imei"));
            r.put("cus_status", customer.get("cus_status"));
            return r;
        });

        server.on("module_login.php?task=activate_user", req -> {
            Map<String, String> customer = store.customers.get(req.getOrDefault("email", ""));
            if (customer == null) {
                return Store.reply("failure", "Please register first.");
            }
            // A customer with no stored code (none sent, or already used) fails here for any
            // input, because "".equals(null) is false.
            if (!req.getOrDefault("activation_code", "").equals(customer.get("activation_code"))) {
                return Store.reply("failure", "Wrong activation code.");
            }
            customer.remove("activation_code");
            // The introducer is credited only when the status changes to active and the customer
            // has never held a referral code. A re-registration therefore activates again but
            // earns the introducer nothing more. Example: A registers with B's code and activates,
            // and B's my_point goes from "0" to "5".
            if (!"active".equals(customer.get("cus_status"))) {
                customer.put("cus_status", "active");
                Map<String, String> introducer = byReferralCode(store, customer.get("introducer_code"));
                if (introducer != null && !customer.containsKey("referal_code")) {
                    addPoints(introducer, "my_point", REFERRAL_POINTS);
                }
            }
            // The code survives re-activation; newReferralCode still runs each time, because Java
            // evaluates the argument first, but its result is dropped when the key exists.
            customer.putIfAbsent("referal_code", newReferralCode(store));
            // The app stores the reason as the customer's status.
            Map<String, Object> r = Store.reply("success", customer.get("cus_status"));
            r.put("referal_code", customer.get("referal_code"));
            return r;
        });

        server.on("module_login.php?task=request_acode", req -> {
            Map<String, String> customer = store.customers.get(req.getOrDefault("email", ""));
            if (customer == null) {
                return Store.reply("failure", "Please register first.");
            }
            sendActivationCode(customer);
            return Store.reply("success", "Activation code sent to " + customer.get("mobile"));
        });

        server.on("module_login.php?task=edit_profile", req -> {
            Map<String, String> customer = store.customers.get(req.getOrDefault("email", ""));
            if (customer == null) {
                return Store.reply("failure", "Please register first.");
            }
            String name = req.getOrDefault("fullname", ""), contact = req.getOrDefault("contact", "");
            // Only digits count: "+60 12-34" has six digits and passes, while "12-345" has five
            // and fails.
            if (name.isEmpty() || contact.replaceAll("[^0-9]", "").length() < 6) {
                return Store.reply("failure", "Please fill in your name and phone number.");
            }
            customer.put("name", name);
            customer.put("mobile", contact);
            // Replaces the introducer code with what is sent, and an absent field gives ''; unlike
            // register, no lookup against existing codes is made.
            customer.put("introducer_code", req.getOrDefault("senior_referal", ""));
            return Store.reply("success", "Profile updated.");
        });

        server.on("module_login.php?task=my_point", req -> {
            // The customer is looked up by the roader_id field, so that field must carry the
            // e-mail the customers are keyed by.
            Map<String, String> customer = store.customers.get(req.getOrDefault("roader_id", ""));
            if (customer == null) {
                return Store.reply("failure", "Please register first.");
            }
            Map<String, Object> r = Store.reply("success", "");
            r.put("my_point", customer.getOrDefault("my_point", "0"));
            r.put("redeem_point", customer.getOrDefault("redeem_point", "0"));
            return r;
        });

        server.on("store_gcm.php", req -> {
            String token = req.getOrDefault("gcm_id", ""), email = req.getOrDefault("email", "");
            if (token.isEmpty()) {
                return Store.reply("failure", "No token.");
            }
            // Before registration the phone sends no e-mail: the token is kept for the device alone.
            Map<String, String> customer = store.customers.get(email);
            if (customer != null) {
                customer.put("gcm_id", token);
            }
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("gcm_id", token);
            device.put("email", email);
            // Every call appends a record to the "devices" list, so a token sent twice is listed
            // twice.
            state(store, "devices").add(device);
            StubServer.log("push token " + token + " for " + (email.isEmpty() ? "an unregistered device" : email));
            return Store.reply("success", "Token stored.");
        });

        server.on("module_promo.php?task=popup_promo", req -> {
            // The start-up popup is the first stored popup whose service_type is "startup". Its
            // own status, turned to text, becomes the reply status, and status "0" means there is
            // no popup.
            Map<String, Object> popup = popup(store, "startup");
            if (popup == null) {
                return Store.reply("0", "No popup.");
            }
            Map<String, Object> r = Store.reply(String.valueOf(popup.get("status")), "");
            // A key missing from the popup is put as null.
            for (String key : new String[]{"title", "message", "ride_status", "delivery_status", "on_demand_status"}) {
                r.put(key, popup.get(key));
            }
            return r;
        });

        server.on("module_promo.php?task=popup_per_service", req -> {
            Map<String, Object> popup = popup(store, req.getOrDefault("service_type", ""));
            if (popup == null) {
                return Store.reply("0", "No popup.");
            }
            Map<String, Object> r = Store.reply(String.valueOf(popup.get("status")), "");
            r.put("popup_title", popup.get("title"));
            r.put("popup_msg", popup.get("message"));
            return r;
        });

        server.on("module_promo.php?task=recent_promo", req -> {
            // Dates are compared as ISO yyyy-MM-dd text, whose order matches date order, with both
            // ends inclusive, so a promo ending today still runs. A missing date becomes the text
            // "null", which sorts after digit-led dates: a promo without start_date never runs,
            // and one without end_date never ends.
            String today = LocalDate.now().toString();
            List<Map<String, Object>> running = new ArrayList<>();
            for (Map<String, Object> promo : store.list("promos")) {
                if (today.compareTo(String.valueOf(promo.get("start_date"))) >= 0
                        && today.compareTo(String.valueOf(promo.get("end_date"))) <= 0) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("promo_text", promo.get("promo_text"));
                    running.add(item);
                }
            }
            if (running.isEmpty()) {
                return Store.reply("failure", "No promo running.");
            }
            Map<String, Object> r = Store.reply("success", "");
            r.put("title", "PROMO :");
            r.put("list_of_promo", running);
            return r;
        });

        // Both lists come from the same bookings, split by status in bookings(); active_booking
        // takes the ones not yet completed or canceled.
        server.on("module_booking.php?task=active_booking", req -> bookings(store, req.getOrDefault("email", ""), false));
        server.on("module_booking.php?task=history", req -> bookings(store, req.getOrDefault("email", ""), true));

        server.on("module_redeempoint.php", req -> {
            Map<String, String> customer = store.customers.get(req.getOrDefault("email", ""));
            if (customer == null) {
                return Store.reply("failure", "Please register first.");
            }
            // An amount that is not a number throws NumberFormatException here.
            double amount = Double.parseDouble(req.getOrDefault("amount", "0"));
            double points = Double.parseDouble(customer.getOrDefault("my_point", "0"));
            // The claim must be positive and no more than my_point. Example: with 12 points,
            // claiming 5 leaves my_point "7" and raises redeem_point by 5.
            if (amount <= 0 || amount > points) {
                return Store.reply("failure", "Not enough points to claim RM " + amount + ".");
            }
            // The claim record keeps every request field, bank details included, plus a pending
            // status.
            Map<String, Object> claim = new LinkedHashMap<String, Object>(req);
            claim.put("status", "pending");
            state(store, "claims").add(claim);
            addPoints(customer, "my_point", -amount);
            addPoints(customer, "redeem_point", amount);
            StubServer.log("claim of RM " + amount + " by " + customer.get("email") + " to " + req.get("bank_name")
                    + " " + req.get("account_no"));
            return Store.reply("success", "Claim received.");
        });
    }

    /** Makes a new 4-digit code and "sends" it by SMS: here, to the log. */
    private static void sendActivationCode(Map<String, String> customer) {
        // Padding keeps four digits, so 7 becomes "0007".
        String code = String.format("%04d", RANDOM.nextInt(10000));
        customer.put("activation_code", code);
        StubServer.log("SMS to " + customer.get("mobile") + ": Your Roader activation code is " + code);
    }

    private static Map<String, String> byReferralCode(Store store, String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        for (Map<String, String> customer : store.customers.values()) {
            // Matching ignores case, so "rd0042" finds "RD0042"; customers without a code give
            // null and never match.
            if (code.equalsIgnoreCase(customer.get("referal_code"))) {
                return customer;
            }
        }
        return null;
    }

    private static String newReferralCode(Store store) {
        String code;
        // Draws again until no customer holds the code, which keeps referral codes unique across
        // customers.
        do {
            code = "RD" + String.format("%04d", RANDOM.nextInt(10000));
        } while (byReferralCode(store, code) != null);
        return code;
    }

    private static void addPoints(Map<String, String> customer, String key, double amount) {
        // A missing key counts as 0. A whole total is written without a fraction: "0" plus 5 is
        // stored as "5", while "5" minus 2.5 is stored as "2.5".
        double total = Double.parseDouble(customer.getOrDefault(key, "0")) + amount;
        customer.put(key, total == Math.rint(total) ? String.valueOf((long) total) : String.valueOf(total));
    }

    private static Map<String, Object> popup(Store store, String serviceType) {
        for (Map<String, Object> popup : store.list("popups")) {
            // The first match in stored order wins, so later popups for the same service are never
            // shown.
            if (serviceType.equals(popup.get("service_type"))) {
                return popup;
            }
        }
        return null;
    }

    /** The customer's bookings: past ones are completed or canceled, the rest are active. */
    private static Map<String, Object> bookings(Store store, String email, boolean past) {
        String[] keys = {"booking_ref", "pickup_point", "pick_latitude", "pick_longitude", "dest_point", "dest_latitude",
                "dest_longitude", "booking_datetime", "service_type", "taxi_type", "booking_status"};
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> booking : store.bookings) {
            String status = booking.getOrDefault("booking_status", "");
            // The status test ignores case, and any other status, a missing one included, counts
            // as active.
            boolean isPast = status.equalsIgnoreCase("completed") || status.equalsIgnoreCase("canceled");
            if (email.equals(booking.get("email")) && isPast == past) {
                Map<String, String> item = new LinkedHashMap<>();
                for (String key : keys) {
                    // Keys the booking lacks are left out of the item rather than sent as null.
                    if (booking.containsKey(key)) {
                        item.put(key, booking.get(key));
                    }
                }
                list.add(item);
            }
        }
        // An empty list is answered as a failure, not as a success with no items.
        if (list.isEmpty()) {
            return Store.reply("failure", "No booking found.");
        }
        Map<String, Object> r = Store.reply("success", "");
        r.put("list_of_booking", list);
        return r;
    }

    /** A list of records the requests build, kept beside the starting data. */
    private static List<Map<String, Object>> state(Store store, String key) {
        // computeIfAbsent stores the new list on first use, so later calls append to that same
        // list.
        return store.data.computeIfAbsent(key, k -> new ArrayList<>());
    }
}
