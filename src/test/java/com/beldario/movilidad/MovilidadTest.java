/*
 * Robolectric tests that build the main activity and the push service before each test, then call
 * the plugins through the bridge's llamar the way the web layer would. Each test checks the answer
 * alongside side effects: shared preferences, activities started, and alarms in the shadow alarm
 * manager. The helpers wrap the steps that must happen in a fixed order: split "Plugin.metodo",
 * make settings screens resolvable, take the next started intent, and fire an alarm and then drain
 * the main looper so the receiver has run before any assertion.
 */
package com.beldario.movilidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MovilidadTest {

    private MainActivity app;
    private InnovaPushService push;
    private ShadowAlarmManager alarmas;

    @Before
    public void arrancar() {
        // setup() runs onCreate, and that is where the bridge creates the plugin instances, so
        // llamar only works after this line.
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        push = Robolectric.buildService(InnovaPushService.class).create().get();
        // The shadow exposes the alarms that VigiaReceiver.programar schedules, so tests can read
        // and fire them.
        alarmas = shadowOf(app.getSystemService(AlarmManager.class));
    }

    private JSONObject llamar(String metodo) throws Exception {
        // Splits on a literal dot, so "Vigia.armar" gives ["Vigia", "armar"]; a name without a dot
        // throws at partes[1].
        String[] partes = metodo.split("\\.");
        // The result is null when the method resolved nothing.
        return app.llamar(partes[0], partes[1]);
    }

    /**
     * Makes the component resolvable; with a null action only intents that name the component find
     * it, and with an action the filter also needs CATEGORY_DEFAULT for an implicit startActivity
     * to match.
     */
    private void instalar(ComponentName cn, String accion) throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        if (accion == null) return;
        IntentFilter f = new IntentFilter(accion);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    private Intent abierta() {
        // Each call consumes one started intent, so consecutive calls return the next one, or null
        // when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void sonarAlarma() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list before sending it; the
        // idle is needed because the broadcast is delivered on the main looper, so onReceive has
        // not run until it drains.
        alarmas.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences vigia() { return VigiaReceiver.prefs(app); }

    @Test
    public void arrancaConLosTresPlugins() throws Exception {
        assertEquals(35, llamar("Bateria.estado").getInt("sdk"));
        assertFalse(llamar("Push.estado").getBoolean("tiene_token"));
        assertFalse(llamar("Vigia.estado").getBoolean("armado"));
    }

    @Test
    public void bateriaEstado() throws Exception {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        JSONObject r = llamar("Bateria.estado");
        assertTrue(r.getBoolean("exento"));
        assertEquals("1.0", r.getString("version_app"));
        assertEquals("robolectric", r.getString("fabricante"));
        assertTrue(r.getLong("proceso_ms") > 0);
    }

    @Test
    public void pedirExencionCaeALaListaYLuegoANada() throws Exception {
        assertTrue(llamar("Bateria.pedirExencion").getBoolean("abierto"));
        Intent i = abierta();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, i.getAction());
        assertEquals("package:com.beldario.movilidad", i.getDataString());

        // Until here Robolectric starts any intent, so the first request counts as opened; after
        // this, unresolvable intents fail, and the answer stays false until the list screen is
        // installed.
        shadowOf(app.getApplication()).checkActivities(true);
        assertFalse(llamar("Bateria.pedirExencion").getBoolean("abierto"));
        instalar(new ComponentName("ajustes", "Lista"), Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        assertTrue(llamar("Bateria.pedirExencion").getBoolean("abierto"));
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, abierta().getAction());
    }

    @Test
    public void abrirInicioAppsTomaLaPrimeraRutaOLaFicha() throws Exception {
        JSONObject r = llamar("Bateria.abrirInicioApps");
        assertEquals("ficha", r.getString("cual"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, abierta().getAction());

        ComponentName xiaomi = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Both routes are installed, with iqoo first, yet xiaomi is chosen, so the pick follows
        // the plugin's own order, not install order.
        instalar(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"), null);
        instalar(xiaomi, null);
        r = llamar("Bateria.abrirInicioApps");
        assertTrue(r.getBoolean("abierto"));
        assertEquals("xiaomi", r.getString("cual"));
        assertEquals(xiaomi, abierta().getComponent());
    }

    @Test
    public void pushTokenQuedaEnLasPreferencias() throws Exception {
        JSONObject r = llamar("Push.token");
        assertTrue(r.getBoolean("disponible"));
        assertFalse(r.getString("token").isEmpty());
        assertEquals(r.getString("token"), InnovaPushService.prefs(app).getString("token", ""));
        assertTrue(llamar("Push.estado").getBoolean("tiene_token"));
    }

    @Test
    public void tokenNuevoQuedaSinEnviar() {
        // Preset to true so the test shows that onNewToken clears it; the default of true at the
        // assertion means a missing key would also fail.
        InnovaPushService.prefs(app).edit().putBoolean("enviado", true).apply();
        push.onNewToken("t1");
        SharedPreferences p = InnovaPushService.prefs(app);
        assertEquals("t1", p.getString("token", ""));
        assertFalse(p.getBoolean("enviado", true));
        assertTrue(p.getLong("token_ms", 0) > 0);
    }

    @Test
    public void avisosSeCuentanEnPushEstadoSinDespertarLaVigia() throws Exception {
        push.onMessageReceived(new RemoteMessage(Map.of("tipo", "viaje")));
        push.onMessageReceived(new RemoteMessage(Map.of("tipo", "pago")));
        JSONObject r = llamar("Push.estado");
        assertEquals(2, r.getInt("recibidos"));
        assertEquals("pago", r.getString("ultimo_tipo"));
        assertTrue(r.getLong("recibido_ms") > 0);
        // A push while the Vigia is unarmed adds no heartbeat and schedules no alarm.
        assertEquals(0, vigia().getInt("latidos", 0));
        assertTrue(alarmas.getScheduledAlarms().isEmpty());
    }

    @Test
    public void armarProgramaLaAlarmaYLate() throws Exception {
        JSONObject r = llamar("Vigia.armar");
        assertTrue(r.getBoolean("armado"));
        assertEquals(1, r.getInt("latidos"));
        ShadowAlarmManager.ScheduledAlarm a = alarmas.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        assertTrue(a.allowWhileIdle);
        // Allows up to one minute between programar and this line for the time the test takes.
        long falta = a.triggerAtTime - System.currentTimeMillis();
        assertTrue(falta > VigiaReceiver.INTERVALO_MS - 60_000 && falta <= VigiaReceiver.INTERVALO_MS);
    }

    @Test
    public void desarmarQuitaLaAlarmaYEstadoLoMuestra() throws Exception {
        llamar("Vigia.armar");
        assertFalse(llamar("Vigia.desarmar").getBoolean("armado"));
        assertNull(alarmas.peekNextScheduledAlarm());
        JSONObject r = llamar("Vigia.estado");
        assertFalse(r.getBoolean("armado"));
        assertEquals(1, r.getInt("latidos"));
        assertEquals(0, r.getInt("atrasos"));
    }

    @Test
    public void alarmaLateReprogramaYCuentaLosAtrasos() throws Exception {
        llamar("Vigia.armar");
        long doble = 2 * VigiaReceiver.INTERVALO_MS;
        // Last heartbeat one minute short of two intervals ago, which is under the threshold:
        // latidos goes 1 to 2, atrasos stays 0, and exactly one alarm remains because the fired
        // one was removed and the receiver scheduled a new one.
        vigia().edit().putLong("latido_ms", System.currentTimeMillis() - doble + 60_000).apply();
        sonarAlarma();
        assertEquals(2, vigia().getInt("latidos", 0));
        assertEquals(0, vigia().getInt("atrasos", 0));
        assertEquals(1, alarmas.getScheduledAlarms().size());

        // Now two intervals plus one second ago, which is over the threshold, so atrasos becomes
        // 1; this second firing uses the alarm rescheduled by the first.
        vigia().edit().putLong("latido_ms", System.currentTimeMillis() - doble - 1000).apply();
        sonarAlarma();
        assertEquals(3, vigia().getInt("latidos", 0));
        assertEquals(1, vigia().getInt("atrasos", 0));
    }

    @Test
    public void alarmaDesarmadaNoHaceNada() throws Exception {
        llamar("Vigia.armar");
        // Only the flag is cleared; the alarm stays scheduled, so firing it makes the receiver
        // return early with no heartbeat and no new alarm.
        vigia().edit().putBoolean("armado", false).apply();
        sonarAlarma();
        assertEquals(1, vigia().getInt("latidos", 0));
        assertNull(alarmas.peekNextScheduledAlarm());
    }

    @Test
    public void avisoConLaVigiaArmadaLaDespierta() throws Exception {
        llamar("Vigia.armar");
        // Consumes the alarm that armar scheduled, so the count below sees only the one scheduled
        // after the push, and latidos of 2 shows the push woke the armed Vigia.
        alarmas.getNextScheduledAlarm();
        push.onMessageReceived(new RemoteMessage(Map.of("tipo", "viaje")));
        assertEquals(2, vigia().getInt("latidos", 0));
        assertEquals(1, alarmas.getScheduledAlarms().size());
    }
}
