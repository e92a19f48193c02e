package com.talvinor.dcloud.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talvinor.dcloud.bean.UpdateAppEntity;

/**
 * 升级接口返回解析
 */
public class UpdateResponseParser {

    /**
     * Returns null when the text is not JSON of the update answer's form.
     */
    public static UpdateAppEntity parse(String json) {
        // Gson gives null, not an exception, for null or empty text; malformed JSON throws
        // JsonSyntaxException, which is a JsonParseException.
        try {
            return new Gson().fromJson(json, UpdateAppEntity.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
