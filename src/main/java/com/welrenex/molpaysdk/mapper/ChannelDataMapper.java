/*
 * Parses the gateway's channel list body into ChannelModel objects, one per element of its result
 * array, in array order; the status flag is not read.
 */
package com.welrenex.molpaysdk.mapper;

import com.welrenex.molpaysdk.model.ChannelModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the gateway's channel list, {"status":true,"result":[{"mask_name","name","min_amount",
 * "jscf"}, ...]}, into channels. A body that is not such a list gives an empty list.
 */
public class ChannelDataMapper {

    public static List<ChannelModel> transform(String response) {
        List<ChannelModel> channels = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(response).getJSONArray("result");
            for (int i = 0; i < list.length(); i++) {
                JSONObject channel = list.getJSONObject(i);
                // mask_name is required. A missing name falls back to it, min_amount falls back to
                // 0, and jscf becomes null whether it is absent or JSON null.
                channels.add(new ChannelModel(channel.getString("mask_name"), channel.optString("name", channel.getString("mask_name")),
                        (float) channel.optDouble("min_amount", 0), channel.isNull("jscf") ? null : channel.optString("jscf", null)));
            }
        } catch (JSONException e) {
            // The catch sits outside the loop, so a bad element stops parsing and the channels
            // read before it are still returned.
            e.printStackTrace();
        }
        return channels;
    }
}
