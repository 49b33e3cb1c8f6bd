package com.beldario.movilidad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Arranca la app en Robolectric y hace la parte del JS y de Firebase: por cada item de
 * -Dllamar (separados por comas) llama Plugin.metodo por el puente, o entrega al servicio
 * un aviso (aviso:TIPO) o un token nuevo (token:VALOR), o dispara la próxima alarma
 * (alarma); imprime cada respuesta.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        InnovaPushService push = Robolectric.buildService(InnovaPushService.class).create().get();
        for (String item : System.getProperty("llamar", "").split(",")) {
            if (item.isEmpty()) continue;
            String[] partes = item.split("[.:]", 2);
            Object respuesta;
            if (item.startsWith("aviso:")) {
                push.onMessageReceived(new RemoteMessage(Map.of("tipo", partes[1])));
                respuesta = InnovaPushService.prefs(app).getAll();
            } else if (item.startsWith("token:")) {
                push.onNewToken(partes[1]);
                respuesta = InnovaPushService.prefs(app).getAll();
            } else if (item.equals("alarma")) {
                AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                shadowOf(am).getNextScheduledAlarm().operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                respuesta = VigiaReceiver.prefs(app).getAll();
            } else {
                respuesta = app.llamar(partes[0], partes[1]);
            }
            System.out.println(item + " -> " + respuesta);
        }
    }
}
