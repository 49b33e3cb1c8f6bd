package com.beldario.movilidad;

import android.app.AlarmManager;
import android.content.Context;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Vigia — el puente de la Vigía hacia la app: armarla, desarmarla y ver su
 * estado (armado, latidos, latido_ms, atrasos). La alarma en sí es VigiaReceiver.
 */
@CapacitorPlugin(name = "Vigia")
public class VigiaPlugin extends Plugin {

    /** Arma la Vigía, programa la alarma y late una vez; responde con el estado. */
    @PluginMethod
    public void armar(PluginCall call) {
        VigiaReceiver.prefs(getContext()).edit().putBoolean("armado", true).apply();
        VigiaReceiver.programar(getContext());
        VigiaReceiver.latido(getContext(), call);
    }

    /** Desarma la Vigía y quita la alarma; responde con el estado. */
    @PluginMethod
    public void desarmar(PluginCall call) {
        VigiaReceiver.prefs(getContext()).edit().putBoolean("armado", false).apply();
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(VigiaReceiver.alarma(getContext()));
        estado(call);
    }

    @PluginMethod
    public void estado(PluginCall call) {
        call.resolve(VigiaReceiver.estado(getContext()));
    }
}
