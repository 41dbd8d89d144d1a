/*
 * Collects key-value pairs in a LinkedHashMap and can render them as a URL-encoded form body.
 */
package com.pingan.paphone.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters or headers in the order put. toString gives the form body
 * (application/x-www-form-urlencoded).
 */
public class Params {

    /**
     * Insertion order is kept. Putting an existing key again replaces its value but keeps its
     * first position.
     */
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public Params put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public Object getObject(String key) {
        return map.get(key);
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            // Example: put("a", "x y").put("b", null) gives "a=x+y&b=null", since URLEncoder
            // encodes a space as '+' and a null value is written as "null".
            for (Map.Entry<String, Object> e : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
