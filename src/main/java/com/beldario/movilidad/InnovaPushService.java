package com.beldario.movilidad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

/**
 * InnovaPushService — recibe los avisos de Firebase, también cuando la app
 * está cerrada. Dos cosas nada más:
 *   1) cada celular tiene su "dirección" (el token); si cambia, la guarda;
 *   2) cuando llega un aviso, lo anota en las preferencias y, si la Vigía
 *      está armada, la despierta.
 */

public class InnovaPushService extends FirebaseMessagingService {

    static final String TAG = "InnovaPush";
    static final String PREFS_PUSH = "InnovaPush";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Setting enviado to false marks the new token as not yet sent.
        prefs(this).edit()
                .putString("token", token)
                .putLong("token_ms", System.currentTimeMillis())
                .putBoolean("enviado", false)
                .apply();
        Log.i(TAG, "token nuevo");
    }

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        super.onMessageReceived(msg);
        String tipo = msg.getData() != null ? Objects.toString(msg.getData().get("tipo"), "") : "";

        Context ctx = getApplicationContext();
        SharedPreferences p = prefs(ctx);
        // recibidos starts from 0 when missing and counts every message, armed or not.
        p.edit()
                .putInt("recibidos", p.getInt("recibidos", 0) + 1)
                .putLong("recibido_ms", System.currentTimeMillis())
                .putString("ultimo_tipo", tipo)
                .apply();
        Log.i(TAG, "push recibido: " + tipo);

        // solo si la Vigía está armada: revisar, reprogramar la alarma y latir
        if (!VigiaReceiver.prefs(ctx).getBoolean("armado", false)) return;
        VigiaReceiver.revisar(ctx);
        VigiaReceiver.programar(ctx);
        VigiaReceiver.latido(ctx, null);
    }

    /**
     * PushPlugin reads this same file, so PREFS_PUSH and the key names must stay in step with it.
     */
    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_PUSH, MODE_PRIVATE);
    }
}
