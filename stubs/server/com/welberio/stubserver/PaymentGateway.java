// Part of the stand-in server (see StubServer): the payment gateway the SDK com.welrenex.molpaysdk talks to. A billing
// stand-in: it offers the channels of data.json "payment_channels", opens a transaction for each payment request and
// answers with the channel's page, and answers every transaction as not paid (status code "11"); it takes no payment.
// A cash channel's transaction (one with "notes") is still to be paid at a counter (status code "22"): its result
// carries the receipt, with a payment code made for it and an expiry three days ahead. The bank list for cards issued
// in Malaysia comes from data.json "banks".
// Requests come as the SDK's RestApiImpl sends them: a form with "api_type" (2 payment request, 3 a transaction's
// result, 4 the payer closed the page, 8 a payment request handed to the MOLWallet app) and the payment's mp_ values.
package com.welberio.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class PaymentGateway {

    static final String NOT_PAID = "11";
    static final String TO_BE_PAID = "22";

    static void register(StubServer server) {
        final Map<String, Map<String, String>> transactions = new LinkedHashMap<>();

        server.on("InternalUsed/index.php", req -> {
            if ("Payment/GetAvailableChannelById".equals(req.get("opt"))) {
                return envelope(true, server.store.list("payment_channels"));
            }
            StubServer.log("payment SDK log: " + req);
            return envelope(true, "logged");
        });

        server.on("misc/get_mybank.php", req -> {
            StringBuilder banks = new StringBuilder();
            for (Map<String, Object> bank : server.store.list("banks")) {
                banks.append(esc(bank.get("name"))).append("<br>");
            }
            return banks.toString();
        });

        // No card is ever stored here, so a payer has no card tokens.
        server.on("chips/index.php", req -> envelope(true, new ArrayList<>()));

        server.on("mobile_new/index.php", req -> {
            String type = String.valueOf(req.get("api_type"));
            if ("2".equals(type) || "8".equals(type)) {
                Map<String, Object> channel = null;
                for (Map<String, Object> c : server.store.list("payment_channels")) {
                    if (String.valueOf(c.get("mask_name")).equalsIgnoreCase(String.valueOf(req.get("mp_channel")))) {
                        channel = c;
                    }
                }
                if (channel == null) {
                    return error("CH1", "Channel not found / Currently not supported");
                }
                double amount;
                try {
                    amount = Double.parseDouble(req.get("mp_amount"));
                } catch (RuntimeException e) {
                    return error("AM1", "Invalid amount");
                }
                double min = Double.parseDouble(String.valueOf(channel.get("min_amount")));
                if (amount < min) {
                    return error("AM2", String.format(Locale.ROOT, "Minimum amount must be above %.2f", min));
                }
                Map<String, String> txn = new LinkedHashMap<>();
                txn.put("channel", String.valueOf(channel.get("mask_name")));
                txn.put("txn_ID", ean13(String.format(Locale.ROOT, "24%010d", transactions.size() + 1)));
                txn.put("order_id", req.get("mp_order_ID"));
                txn.put("amount", String.format(Locale.ROOT, "%.2f", amount));
                txn.put("status_code", NOT_PAID);
                txn.put("err_desc", "");
                if (channel.containsKey("notes")) {
                    String expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                            .format(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
                    txn.put("status_code", TO_BE_PAID);
                    txn.put("payable_amt", txn.get("amount"));
                    txn.put("cur", req.get("mp_currency"));
                    txn.put("pcode", ean13("88" + txn.get("txn_ID").substring(2, 12)));
                    txn.put("pcode_lbl", String.valueOf(channel.get("pcode_lbl")));
                    txn.put("expired_at", expiry);
                    txn.put("notes", new ObjectMapper().writeValueAsString(Arrays.asList(channel.get("notes"), "Please pay before " + expiry)));
                    txn.put("app_code", "");
                }
                transactions.put(txn.get("txn_ID"), txn);
                StubServer.log("payment " + txn.get("txn_ID") + " opened for order " + txn.get("order_id"));
                if ("8".equals(type)) { // the wallet app takes the payment: the transaction as JSON
                    txn.put("DBA", "Roader");
                    txn.put("paydate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
                    return new LinkedHashMap<>(txn);
                }
                String exit = "credit".equals(txn.get("channel")) ? "Gateway" : "NBepay";
                return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(channel.get("name"))
                        + "</title></head><body><h3>" + esc(channel.get("name")) + "</h3>"
                        + "<p>Order " + esc(txn.get("order_id")) + ": " + esc(req.get("mp_currency")) + " " + txn.get("amount") + "</p>"
                        + "<p>Transaction " + txn.get("txn_ID") + "</p>"
                        + "<p>This gateway is a stand-in and takes no payment: the payment stays unpaid.</p>"
                        + "<a id=\"continue\" href=\"https://payment.example/" + exit + "/result.php?tranID=" + txn.get("txn_ID")
                        + "\">Continue</a></body></html>";
            }
            if ("3".equals(type)) {
                Map<String, String> txn = transactions.get(req.get("mp_transaction_id"));
                if (txn == null) {
                    return error("TX1", "Transaction not found");
                }
                Map<String, String> result = new LinkedHashMap<>(txn);
                result.put("err_desc", txn.get("err_desc").isEmpty() ? "Payment not completed" : txn.get("err_desc"));
                return result;
            }
            if ("4".equals(type)) {
                Map<String, String> txn = null;
                for (Map<String, String> t : transactions.values()) {
                    if (t.get("order_id") != null && t.get("order_id").equals(req.get("mp_order_ID"))) {
                        txn = t;
                    }
                }
                if (txn == null) {
                    return error("TX1", "Transaction not found");
                }
                txn.put("err_desc", "Payment cancelled by the payer");
                return new LinkedHashMap<>(txn);
            }
            return error("RQ1", "Request not supported");
        });

        // The result page the gateway's page leads to: it names the transaction, or "" for an unknown one.
        StubServer.Handler resultPage = req -> {
            Map<String, String> page = new LinkedHashMap<>();
            page.put("tranID", transactions.containsKey(req.get("tranID")) ? req.get("tranID") : "");
            return page;
        };
        server.on("NBepay/result.php", resultPage);
        server.on("Gateway/result.php", resultPage);
    }

    static Map<String, Object> envelope(boolean status, Object result) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("result", result);
        return r;
    }

    static Map<String, Object> error(String code, String message) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("error_code", code);
        e.put("error_message", message);
        return envelope(false, e);
    }

    /** The twelve digits with their EAN-13 check digit, as a 7-Eleven receipt's barcodes need. */
    static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return twelve + (10 - sum % 10) % 10;
    }

    static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
