package com.beldario.movilidad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

/**
 * VigiaReceiver — la alarma de la Vigía. Cada INTERVALO_MS Android la
 * despierta y, si la Vigía está armada:
 *   1) revisa si la alarma llegó tarde (el celular durmió la app);
 *   2) programa la siguiente;
 *   3) late: cuenta un latido más.
 * Todo en las preferencias "InnovaVigia": armado, latidos, latido_ms, atrasos.
 */
public class VigiaReceiver extends BroadcastReceiver {

    static final String PREFS_VIGIA = "InnovaVigia";
    static final long INTERVALO_MS = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // desarmada: la alarma no hace nada ni se reprograma
        if (!prefs(ctx).getBoolean("armado", false)) return;
        revisar(ctx);
        programar(ctx);
        latido(ctx, null);
    }

    /** Una sola alarma, INTERVALO_MS desde ahora; cada llamada reemplaza la anterior. */
    static void programar(Context ctx) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + INTERVALO_MS, alarma(ctx));
    }

    /** Si el último latido fue hace más de dos intervalos, la alarma llegó tarde: un atraso más. */
    static void revisar(Context ctx) {
        SharedPreferences p = prefs(ctx);
        long ultimo = p.getLong("latido_ms", 0L);
        if (ultimo > 0 && System.currentTimeMillis() - ultimo > 2 * INTERVALO_MS) {
            p.edit().putInt("atrasos", p.getInt("atrasos", 0) + 1).apply();
        }
    }

    /** Un latido más; si hay una llamada del JS, le responde con el estado. */
    static void latido(Context ctx, PluginCall call) {
        SharedPreferences p = prefs(ctx);
        p.edit()
                .putInt("latidos", p.getInt("latidos", 0) + 1)
                .putLong("latido_ms", System.currentTimeMillis())
                .apply();
        if (call != null) call.resolve(estado(ctx));
    }

    static JSObject estado(Context ctx) {
        SharedPreferences p = prefs(ctx);
        JSObject res = new JSObject();
        res.put("armado", p.getBoolean("armado", false));
        res.put("latidos", p.getInt("latidos", 0));
        res.put("latido_ms", p.getLong("latido_ms", 0L));
        res.put("atrasos", p.getInt("atrasos", 0));
        return res;
    }

    /** El aviso que la alarma le manda a este receptor; el mismo en programar y al desarmar. */
    static PendingIntent alarma(Context ctx) {
        return PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, VigiaReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_VIGIA, Context.MODE_PRIVATE);
    }
}
