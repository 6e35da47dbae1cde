// Part of the stand-in server (see StubServer): its data, loaded from data.json, and the state the requests build.
package com.welberio.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** The starting data: data.json's top-level keys, each a list of records. */
    public final Map<String, List<Map<String, Object>>> data;

    /** Customers by e-mail. */
    public final Map<String, Map<String, String>> customers = new LinkedHashMap<>();

    /** Taxi bookings and kitchen orders, in the order they were made, each with its "email". */
    public final List<Map<String, String>> bookings = new ArrayList<>();

    @SuppressWarnings("unchecked")
    Store() throws IOException {
        String path = System.getProperty("stubserver.data", "stubs/server/data.json");
        data = new ObjectMapper().readValue(new File(path), Map.class);
    }

    public List<Map<String, Object>> list(String key) {
        List<Map<String, Object>> list = data.get(key);
        return list == null ? new ArrayList<Map<String, Object>>() : list;
    }

    public static Map<String, Object> reply(String status, String reason) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("return", status);
        r.put("reason", reason);
        return r;
    }

    public static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
