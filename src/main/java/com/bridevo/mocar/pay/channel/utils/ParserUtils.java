package com.bridevo.mocar.pay.channel.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils {

    /**
     * Returns the "sign" object nested under "data" as JSON text. For example,
     * {"data":{"sign":{"a":1}}} yields {"a":1}. Malformed JSON, a missing key, or a non-object
     * value makes the getters throw JSONException, which gives "".
     */
    public static String getPayOrder(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null && jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null && data.has("sign")) {
                    JSONObject jSign = data.getJSONObject("sign");
                    if (jSign != null) {
                        return jSign.toString();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
