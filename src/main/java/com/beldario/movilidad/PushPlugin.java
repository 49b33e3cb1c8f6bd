package com.beldario.movilidad;

import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * PushPlugin — el puente de los avisos hacia la app.
 *
 * Le da al JS el token del celular y el reporte de los avisos: si Firebase
 * está disponible, cuántos llegaron, cuándo y de qué tipo. Todo guardado con
 * prefs("InnovaPush") — las mismas preferencias que llena InnovaPushService.
 */
@CapacitorPlugin(name = "Push")
public class PushPlugin extends Plugin {

    /** ¿Firebase está inicializado en esta app? */
    private boolean disponible() {
        try {
            // An empty list means no FirebaseApp was set up. Catching Throwable also covers
            // Firebase classes missing at runtime.
            return !FirebaseApp.getApps(getContext()).isEmpty();
        } catch (Throwable t) {
            return false;
        }
    }

    @PluginMethod
    public void token(PluginCall call) {
        JSObject res = new JSObject();
        // Without Firebase this resolves with disponible false instead of reaching getInstance.
        if (!disponible()) {
            res.put("disponible", false);
            res.put("token", "");
            call.resolve(res);
            return;
        }
        try {
            // The token arrives later, so the call is resolved inside the listener. A failed or
            // empty task still resolves, with token "".
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(task -> {
                        String t = "";
                        if (task.isSuccessful() && task.getResult() != null) t = task.getResult();
                        if (!t.isEmpty()) {
                            // que quede también en las preferencias del servicio
                            InnovaPushService.prefs(getContext()).edit().putString("token", t).apply();
                        }
                        res.put("disponible", true);
                        res.put("token", t);
                        call.resolve(res);
                    });
        } catch (Throwable ex) {
            // disponible stays true because Firebase was found. error holds the message, or "null"
            // when there is none.
            res.put("disponible", true);
            res.put("token", "");
            res.put("error", String.valueOf(ex.getMessage()));
            call.resolve(res);
        }
    }

    @PluginMethod
    public void estado(PluginCall call) {
        SharedPreferences p = InnovaPushService.prefs(getContext());
        JSObject res = new JSObject();
        res.put("disponible", disponible());
        res.put("recibidos", p.getInt("recibidos", 0));
        res.put("recibido_ms", p.getLong("recibido_ms", 0L));
        res.put("ultimo_tipo", p.getString("ultimo_tipo", ""));
        // Any non-empty stored token counts, whether or not it was sent.
        res.put("tiene_token", !p.getString("token", "").isEmpty());
        call.resolve(res);
    }
}
