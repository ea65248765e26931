package com.bridevo.mocar.net.network.restClient;

import java.util.TreeMap;

/**
 * Request parameters kept sorted by key; numbers are stored as their decimal strings.
 */
public class SortRequestParams extends TreeMap<String, String> {

    public String put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public String put(String key, double value) {
        return put(key, String.valueOf(value));
    }
}
