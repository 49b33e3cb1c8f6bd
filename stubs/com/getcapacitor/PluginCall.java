// Stand-in for Capacitor's bridge, the host that loads the plugins: only what they call.
package com.getcapacitor;

/** One call from the web layer; keeps the answer that the plugin resolves. */
public class PluginCall {

    JSObject respuesta;

    public void resolve(JSObject data) {
        respuesta = data;
    }
}
