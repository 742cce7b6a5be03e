package com.pritatro.modulebase.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KLJsonUtils {
    private static final Gson gson = new Gson();

    public static String map2Json(Map<String, String> map) {
        return gson.toJson(map);
    }

    public static String array2Json(List<Map<String, String>> list) {
        return gson.toJson(list);
    }

    /**
     * Parses a JSON array of string maps. Text that is not such an array gives an empty list.
     */
    public static List<Map<String, String>> fromListJson(String json) {
        try {
            List<Map<String, String>> list = gson.fromJson(json, new TypeToken<ArrayList<Map<String, String>>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
