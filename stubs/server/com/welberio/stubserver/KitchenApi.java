// Part of the stand-in server (see StubServer): the kitchen service. Kitchens and their meals for a delivery time and
// meal type (data.json "kitchens", "meals"), the cart of each order ref, promo codes ("promo_codes"), placing the order
// (kept in store.bookings as a service "303" booking) and its payment status, as the payment gateway holds it.
package com.welberio.stubserver;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class KitchenApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] KITCHEN_KEYS = {"kitchen_id", "kitchen_fullname", "display_name", "overall_review",
            "counter_review", "promo_status", "promo_title", "promo_message"};
    static final String[] MEAL_KEYS = {"meal_id", "meal_name", "meal_description", "meal_cost", "kitchen_id"};

    /** The meals a customer is ordering under one order ref, by meal id in the order they were added. */
    static class Cart {
        String ref, email, datetime = "", type = "";
        final Map<String, Line> lines = new LinkedHashMap<>();
        boolean placed;
    }

    static class Line {
        Map<String, Object> meal;
        int qty;
        String note = "";
    }

    /** A cart's money: the meals, the kitchen's service charge and delivery fee, and their sum. */
    static class Totals {
        double total, service, delivery, grand;
    }

    static void register(StubServer server) {
        Store store = server.store;
        Map<String, Cart> carts = new LinkedHashMap<>();
        String photoBase = "http://127.0.0.1:" + server.port() + "/api-v1/android/customer/module_kitchen.php?task=meal_photo&meal_id=";
        File photos = new File(new File(System.getProperty("stubserver.data", "stubs/server/data.json")).getParentFile(), "photos");

        server.on("module_kitchen.php?task=list_of_kitchen", req -> {
            String email = req.getOrDefault("email", ""), type = req.getOrDefault("order_tag", "");
            LocalDateTime when = time(req.get("datetime"));
            if (email.isEmpty() || when == null) {
                return Store.reply("failure", "Please pick a delivery time.");
            }
            long daysAhead = ChronoUnit.DAYS.between(LocalDate.now(), when.toLocalDate());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> kitchen : store.list("kitchens")) {
                if (((List<?>) kitchen.get("meal_types")).contains(type)) {
                    Map<String, Object> item = copy(kitchen, KITCHEN_KEYS);
                    // A kitchen needs its notice (in days) before the delivery day.
                    item.put("kitchen_availibily", daysAhead >= number(kitchen.get("notice_days")) ? "1" : "0");
                    list.add(item);
                }
            }
            if (list.isEmpty()) {
                return Store.reply("failure", "No kitchen cooks this meal.");
            }
            // The customer's empty cart is reused; otherwise a new order ref is minted.
            Cart cart = null;
            for (Cart c : carts.values()) {
                if (c.email.equals(email) && !c.placed && c.lines.isEmpty()) {
                    cart = c;
                }
            }
            if (cart == null) {
                cart = new Cart();
                cart.ref = "RK" + (100001 + carts.size());
                cart.email = email;
                carts.put(cart.ref, cart);
            }
            cart.datetime = req.get("datetime");
            cart.type = type;
            Map<String, Object> r = Store.reply("success", "");
            r.put("order_ref", cart.ref);
            r.put("list_of_kitchen", list);
            return r;
        });

        server.on("module_kitchen.php?task=list_of_meals", req -> {
            Map<String, Object> kitchen = find(store, "kitchens", "kitchen_id", req.get("kitchen_id"));
            LocalDateTime when = time(req.get("datetime"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> meal : store.list("meals")) {
                if (kitchen != null && when != null && meal.get("kitchen_id").equals(kitchen.get("kitchen_id"))) {
                    int left = portionsLeft(carts, meal, when.toLocalDate());
                    if (left > 0) {
                        Map<String, Object> item = copy(meal, MEAL_KEYS);
                        item.put("meal_photo", new File(photos, meal.get("meal_id") + ".png").exists()
                                ? photoBase + meal.get("meal_id") : "");
                        item.put("meal_quantity", String.valueOf(left));
                        list.add(item);
                    }
                }
            }
            Map<String, Object> r = Store.reply(list.isEmpty() ? "failure" : "success",
                    kitchen == null ? "Kitchen not found." : list.isEmpty() ? "No meal left for this time." : "");
            r.put("list_of_meals", list);
            return r;
        });

        server.on("module_kitchen.php?task=meal_photo", req ->
                Files.readAllBytes(new File(photos, new File(req.getOrDefault("meal_id", "") + ".png").getName()).toPath()));

        server.on("module_kitchen.php?task=add_to_cart", req -> {
            Cart cart = carts.get(req.getOrDefault("order_ref", ""));
            Map<String, Object> meal = find(store, "meals", "meal_id", req.get("meal_id"));
            int qty = integer(req.get("quantity"));
            LocalDateTime when = time(req.get("datetime"));
            if (cart == null || !cart.email.equals(req.get("email")) || cart.placed) {
                return Store.reply("failure", cart != null && cart.placed ? "This order has been placed." : "Order not found.");
            }
            if (meal == null || qty < 1 || when == null) {
                return Store.reply("failure", "Please choose a meal and its quantity.");
            }
            Map<String, Object> r = Store.reply("success", "Added to your cart.");
            Line line = cart.lines.get(req.get("meal_id"));
            int left = portionsLeft(carts, meal, when.toLocalDate());
            if (!cart.lines.isEmpty() && !kitchenOf(cart).equals(meal.get("kitchen_id"))) {
                r.put("acceptance", "0");
                r.put("reason", "One kitchen per order: your cart holds meals from "
                        + find(store, "kitchens", "kitchen_id", kitchenOf(cart)).get("display_name") + ".");
            } else if ((line == null ? 0 : line.qty) + qty > left) {
                r.put("acceptance", "0");
                r.put("reason", "Only " + left + " portion(s) of " + meal.get("meal_name") + " left.");
            } else {
                if (line == null) {
                    line = new Line();
                    line.meal = meal;
                    cart.lines.put(req.get("meal_id"), line);
                }
                line.qty += qty;
                if (!req.getOrDefault("note", "").isEmpty()) {
                    line.note = req.get("note");
                }
                cart.datetime = req.get("datetime");
                cart.type = req.getOrDefault("order_tag", cart.type);
                r.put("acceptance", "1");
            }
            return r;
        });

        server.on("module_kitchen.php?task=total_order", req -> {
            Cart cart = carts.get(req.getOrDefault("order_ref", ""));
            if (cart == null || !cart.email.equals(req.get("email"))) {
                return Store.reply("failure", "Order not found.");
            }
            if (cart.lines.isEmpty()) {
                return Store.reply("failure", "Your cart is empty.");
            }
            Totals t = totals(store, cart);
            Map<String, String> customer = store.customers.get(cart.email);
            Map<String, Object> r = Store.reply("success", "");
            r.put("list_of_orders", lines(cart));
            r.put("total_price", money(t.total));
            r.put("service_charge", money(t.service));
            r.put("delivery_fee", money(t.delivery));
            r.put("grand_total", money(t.grand));
            r.put("available_point", customer == null ? "0" : customer.getOrDefault("my_point", "0"));
            return r;
        });

        server.on("module_kitchen.php?task=update_meals", req -> {
            Cart cart = carts.get(req.getOrDefault("order_ref", ""));
            Line line = cart == null ? null : cart.lines.get(req.get("meal_id"));
            int qty = integer(req.get("quantity"));
            if (line == null || cart.placed || qty < 0) {
                return Store.reply("failure", "This meal is not in an open cart.");
            }
            if (qty == 0) {
                cart.lines.remove(req.get("meal_id"));
            } else {
                int left = portionsLeft(carts, line.meal, time(cart.datetime).toLocalDate());
                if (qty > left) {
                    return Store.reply("failure", "Only " + left + " portion(s) left.");
                }
                line.qty = qty;
            }
            Map<String, Object> r = Store.reply("success", "");
            r.put("meal_id", req.get("meal_id"));
            r.put("quantity", String.valueOf(qty));
            return r;
        });

        server.on("module_promo.php?task=promocode_check", req -> {
            Map<String, Object> promo = promo(store, req.getOrDefault("promocode", ""));
            if (promo == null) {
                return Store.reply("failure", "Invalid promo code.");
            }
            Map<String, Object> r = Store.reply("success", "Promo code applied.");
            r.putAll(promo);
            return r;
        });

        server.on("module_kitchen.php?task=insert_new_order", req -> {
            String email = req.getOrDefault("email", ""), address = req.getOrDefault("delivery_address", "");
            Cart cart = carts.get(req.getOrDefault("order_ref", ""));
            if (cart == null || !cart.email.equals(email)) {
                return Store.reply("failure", "Order not found.");
            }
            if (cart.placed || cart.lines.isEmpty() || address.trim().isEmpty()) {
                return Store.reply("failure", cart.placed ? "This order has been placed."
                        : cart.lines.isEmpty() ? "Your cart is empty." : "Please fill in your delivery address.");
            }
            Totals t = totals(store, cart);
            double due = t.grand, used = 0;
            Map<String, Object> promo = promo(store, req.getOrDefault("promo_code", ""));
            Map<String, String> customer = store.customers.get(email);
            if ("1".equals(req.get("point_redemption"))) {
                // One point pays RM1, as the cart takes it off the grand total.
                double points = customer == null ? 0 : Double.parseDouble(customer.getOrDefault("my_point", "0"));
                used = Math.min(points, t.grand);
                due = t.grand - points;
                if (customer != null) {
                    double rest = points - used;
                    customer.put("my_point", rest == Math.rint(rest) ? String.valueOf((long) rest) : money(rest));
                }
            } else if (promo != null) {
                double discount = number(promo.get("discount_amount"));
                switch (String.valueOf(promo.get("promo_type"))) {
                    case "2": due = t.grand - discount; break;
                    case "3": due = discount; break;
                    case "4": due = t.grand - (t.service + t.delivery); t.service = 0; t.delivery = 0; break;
                    default: break;
                }
            }
            if (due < 1) {
                due = 1.01; // the cart's floor for the payment gateway's minimum
            }
            Map<String, Object> kitchen = find(store, "kitchens", "kitchen_id", kitchenOf(cart));
            LocalDateTime when = time(req.get("time"));
            Map<String, String> order = new LinkedHashMap<>();
            order.put("booking_ref", cart.ref);
            order.put("pickup_point", String.valueOf(kitchen.get("display_name")));
            order.put("pick_latitude", String.valueOf(kitchen.get("latitude")));
            order.put("pick_longitude", String.valueOf(kitchen.get("longitude")));
            order.put("dest_point", address);
            order.put("dest_latitude", req.getOrDefault("delivery_latitude", ""));
            order.put("dest_longitude", req.getOrDefault("delivery_longitude", ""));
            order.put("booking_datetime", (when == null ? time(cart.datetime) : when).format(TIME));
            order.put("service_type", "303");
            order.put("taxi_type", "");
            order.put("booking_status", "pending");
            order.put("email", email);
            order.put("delivery_time", req.getOrDefault("delivery_time", ""));
            order.put("booking_tag", req.getOrDefault("booking_tag", ""));
            order.put("booking_type", req.getOrDefault("booking_type", ""));
            order.put("note", req.getOrDefault("note", ""));
            order.put("promo_code", req.getOrDefault("promo_code", ""));
            order.put("points_used", money(used));
            order.put("total_price", money(t.total));
            order.put("service_charge", money(t.service));
            order.put("delivery_fee", money(t.delivery));
            order.put("grand_total", money(due));
            store.bookings.add(order);
            cart.placed = true;
            StubServer.log("kitchen order " + cart.ref + " placed, RM" + money(due) + " due");
            return Store.reply("success", "Your order " + cart.ref + " is placed.");
        });

        server.on("module_kitchen.php?task=booking_details", req -> {
            Map<String, String> order = order(store, req.get("order_ref"));
            if (order == null || !order.get("email").equals(req.get("email"))) {
                return Store.reply("failure", "Order not found.");
            }
            Map<String, Object> r = Store.reply("success", "");
            r.put("list_of_orders", lines(carts.get(order.get("booking_ref"))));
            for (String key : new String[] {"service_charge", "delivery_fee", "total_price", "grand_total", "note"}) {
                r.put(key, order.get(key));
            }
            r.put("delivery_address", order.get("dest_point"));
            return r;
        });

        server.on("module_kitchen.php?task=update_order_status", req -> {
            Map<String, String> order = order(store, req.get("order_ref"));
            if (order == null) {
                return Store.reply("failure", "Order not found.");
            }
            boolean paid = paidAtGateway(server, req.getOrDefault("third_party_txn_id", ""), order.get("booking_ref"));
            order.put("txn_id", req.getOrDefault("txn_id", ""));
            order.put("third_party_txn_id", req.getOrDefault("third_party_txn_id", ""));
            order.put("payment_channel", req.getOrDefault("payment_channel", ""));
            order.put("booking_status", paid ? "confirmed" : "unpaid");
            StubServer.log("kitchen order " + order.get("booking_ref") + " " + order.get("booking_status"));
            return Store.reply("success", paid ? "Payment received for order " + order.get("booking_ref") + "."
                    : "Order " + order.get("booking_ref") + " is unpaid.");
        });
    }

    /** Whether the payment gateway holds the transaction as paid for this order, asked as the SDK asks for a result. */
    static boolean paidAtGateway(StubServer server, String txnId, String ref) throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("api_type", "3");
        query.put("mp_transaction_id", txnId);
        Object result = server.call("/API/mobile_new/index.php", query);
        return result instanceof Map && "00".equals(((Map<?, ?>) result).get("status_code"))
                && ref.equals(((Map<?, ?>) result).get("order_id"));
    }

    /** Portions of the meal the kitchen can still cook that day: its daily portions less the placed orders'. */
    static int portionsLeft(Map<String, Cart> carts, Map<String, Object> meal, LocalDate day) {
        int left = (int) number(meal.get("daily_portions"));
        for (Cart cart : carts.values()) {
            Line line = cart.lines.get(meal.get("meal_id"));
            if (cart.placed && line != null && time(cart.datetime).toLocalDate().equals(day)) {
                left -= line.qty;
            }
        }
        return left;
    }

    static Totals totals(Store store, Cart cart) {
        Map<String, Object> kitchen = find(store, "kitchens", "kitchen_id", kitchenOf(cart));
        Totals t = new Totals();
        for (Line line : cart.lines.values()) {
            t.total += number(line.meal.get("meal_cost")) * line.qty;
        }
        t.service = Math.round(t.total * number(kitchen.get("service_charge_rate")) * 100) / 100.0;
        t.delivery = number(kitchen.get("delivery_fee"));
        t.grand = t.total + t.service + t.delivery;
        return t;
    }

    static List<Map<String, Object>> lines(Cart cart) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Line line : cart.lines.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("meal_id", line.meal.get("meal_id"));
            item.put("meal_name", line.meal.get("meal_name"));
            item.put("notes", line.note);
            item.put("meal_cost", money(number(line.meal.get("meal_cost")) * line.qty));
            item.put("meal_quantity", String.valueOf(line.qty));
            list.add(item);
        }
        return list;
    }

    static String kitchenOf(Cart cart) {
        return String.valueOf(cart.lines.values().iterator().next().meal.get("kitchen_id"));
    }

    static Map<String, String> order(Store store, String ref) {
        for (Map<String, String> booking : store.bookings) {
            if ("303".equals(booking.get("service_type")) && booking.get("booking_ref").equals(ref)) {
                return booking;
            }
        }
        return null;
    }

    static Map<String, Object> promo(Store store, String code) {
        for (Map<String, Object> promo : store.list("promo_codes")) {
            if (String.valueOf(promo.get("promo_code")).equalsIgnoreCase(code.trim())) {
                return promo;
            }
        }
        return null;
    }

    static Map<String, Object> find(Store store, String list, String key, String value) {
        for (Map<String, Object> item : store.list(list)) {
            if (String.valueOf(item.get(key)).equals(value)) {
                return item;
            }
        }
        return null;
    }

    static Map<String, Object> copy(Map<String, Object> from, String[] keys) {
        Map<String, Object> to = new LinkedHashMap<>();
        for (String key : keys) {
            to.put(key, from.get(key));
        }
        return to;
    }

    static LocalDateTime time(String text) {
        try {
            return LocalDateTime.parse(text, TIME);
        } catch (Exception e) {
            return null;
        }
    }

    static double number(Object value) {
        return value == null ? 0 : Double.parseDouble(String.valueOf(value));
    }

    static int integer(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
