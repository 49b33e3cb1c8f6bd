// Stand-in for Capacitor's bridge, the host that loads the plugins: only what they call.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity that holds the bridge. onCreate makes one instance of each plugin registered so
 * far, under its CapacitorPlugin name; llamar is the way in for the web layer.
 */
public class BridgeActivity extends Activity {

    private final List<Class<? extends Plugin>> registrados = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> clase) {
        registrados.add(clase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> clase : registrados) {
            try {
                Plugin p = clase.getDeclaredConstructor().newInstance();
                p.context = this;
                plugins.put(clase.getAnnotation(CapacitorPlugin.class).name(), p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Calls plugin.metodo as the web layer does; returns what it resolved, or null if nothing yet. */
    public JSObject llamar(String plugin, String metodo) throws Exception {
        Plugin p = plugins.get(plugin);
        if (p == null) throw new IllegalArgumentException("plugin no registrado: " + plugin);
        Method m = p.getClass().getMethod(metodo, PluginCall.class);
        if (!m.isAnnotationPresent(PluginMethod.class)) {
            throw new IllegalArgumentException("no es un PluginMethod: " + plugin + "." + metodo);
        }
        PluginCall call = new PluginCall();
        m.invoke(p, call);
        return call.respuesta;
    }
}
