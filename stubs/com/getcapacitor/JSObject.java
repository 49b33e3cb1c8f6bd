// Stand-in for Capacitor's bridge, the host that loads the plugins: only what they call.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSONObject whose puts throw no checked exception. */
public class JSObject extends JSONObject {

    public JSObject put(String key, boolean value) {
        return guardar(key, value);
    }

    public JSObject put(String key, int value) {
        return guardar(key, value);
    }

    public JSObject put(String key, long value) {
        return guardar(key, value);
    }

    public JSObject put(String key, String value) {
        return guardar(key, value);
    }

    private JSObject guardar(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
