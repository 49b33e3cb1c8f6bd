package com.beldario.movilidad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Bateria — el puente entre la app y el ajuste de "ahorro de batería" de
 * Android. La app le pide ver el estado y abrir las ventanas del sistema;
 * acá van solas las llamadas NATIVAS del sistema.
 * Tres preguntas: ¿la app está exenta de ahorrar batería?, ¿qué fabricante
 * tiene el celular?, y ¿desde cuándo corre el proceso?
 */
@CapacitorPlugin(name = "Bateria")
public class BateriaPlugin extends Plugin {

    // cuándo se cargó la clase, o sea más o menos cuándo arrancó el proceso
    private static final long PROCESO_MS = System.currentTimeMillis();

    /**
     * Devuelve si la app está exenta de ahorrar batería, datos del celular,
     * cuándo arrancó el proceso y la versión de la app.
     */
    @PluginMethod
    public void estado(PluginCall call) {
        JSObject res = new JSObject();

        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // With no PowerManager this reports not exempt instead of failing.
        boolean exento = pm != null && pm.isIgnoringBatteryOptimizations(getContext().getPackageName());
        res.put("exento", exento);
        // Build fields are turned into "" when null, so the JS side always gets a string.
        res.put("fabricante", Build.MANUFACTURER == null ? "" : Build.MANUFACTURER);
        res.put("sdk", Build.VERSION.SDK_INT);

        res.put("marca", Build.BRAND == null ? "" : Build.BRAND);
        res.put("modelo", Build.MODEL == null ? "" : Build.MODEL);

        res.put("android", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        // cuándo arrancó el proceso y qué versión de la app corre
        res.put("proceso_ms", PROCESO_MS);
        try {
            // Any failure here leaves version_app as "", so estado always resolves and never
            // rejects.
            PackageInfo pkg = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            res.put("version_app", pkg.versionName == null ? "" : pkg.versionName);
        } catch (Exception ignorada) { res.put("version_app", ""); }

        call.resolve(res);
    }

    /**
     * Pide la pantalla del sistema para exentar la app del ahorro de batería.
     * Si no se puede abrir, cae a la lista general de exenciones. No espera a
     * ver si Android le dio el permiso o no.
     */
    @PluginMethod
    public void pedirExencion(PluginCall call) {
        JSObject res = new JSObject();
        boolean abierto = false;

        try {
            // This asks about this package only, so the data must be "package:<name>". If it
            // throws, for example when no screen handles it, the general list below is tried.
            Intent i = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            i.setData(Uri.parse("package:" + getContext().getPackageName()));
            // Without NEW_TASK, starting an activity from a context that isn't an Activity throws.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
            // This only means the screen opened. Whether Android granted the exemption has to be
            // read again with estado.
            abierto = true;
        } catch (Exception t) {
            try {
                Intent i = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
                abierto = true;
            } catch (Exception ignorada) {
                // sin ventana ni lista: queda abierto en false
            }
        }
        res.put("abierto", abierto);
        call.resolve(res);
    }

    /**
     * Abre la primera pantalla de "inicio automático" del fabricante que el
     * celular tenga. Si no hay ninguna, abre la ficha de la app en Ajustes.
     * devuelve { abierto, cual } (cual = el fabricante de la ruta que abrió, o "ficha")
     */
    @PluginMethod
    public void abrirInicioApps(PluginCall call) {
        // [fabricante, paquete, clase]. hay varias porque no todos la ponen en la misma ruta
        String[][] rutas = {
                {"honor",   "com.hihonor.systemmanager", "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
                {"honor",   "com.hihonor.systemmanager", "com.hihonor.systemmanager.appcontrol.activity.StartupAppControlActivity"},
                {"huawei",  "com.huawei.systemmanager",  "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
                {"huawei",  "com.huawei.systemmanager",  "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"},
                {"xiaomi",  "com.miui.securitycenter",   "com.miui.permcenter.autostart.AutoStartManagementActivity"},
                {"samsung", "com.samsung.android.lool",  "com.samsung.android.sm.battery.ui.BatteryActivity"},
                {"samsung", "com.samsung.android.lool",  "com.samsung.android.sm.ui.battery.BatteryActivity"},
                {"oppo",    "com.coloros.safecenter",    "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
                {"oppo",    "com.coloros.safecenter",    "com.coloros.safecenter.startupapp.StartupAppListActivity"},
                {"vivo",    "com.vivo.permissionmanager","com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
                {"vivo",    "com.iqoo.secure",           "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"}
        };

        JSObject res = new JSObject();
        boolean abierto = false;
        // cual stays "" when nothing opens.
        String cual = "";

        // Paths are tried top to bottom and the first one that resolves wins. Build.MANUFACTURER
        // is never checked, so any installed path opens whatever the brand.
        for (String[] r : rutas) {
            try {
                Intent i = new Intent();
                i.setComponent(new ComponentName(r[1], r[2]));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // solo si el celular la tiene; si no, se prueba la siguiente
                if (getContext().getPackageManager().resolveActivity(i, 0) != null) {
                    getContext().startActivity(i);
                    abierto = true;
                    // cual is the label from the table, not the device's manufacturer.
                    cual = r[0];
                    break;
                }
            } catch (Exception ignorada) {
                // esa ruta no anda: la siguiente
            }
        }

        // caída: la ficha de la app en Ajustes
        if (!abierto) {
            try {
                // This fallback opens the app's details page in Ajustes, so abierto is false only
                // when even this fails.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.parse("package:" + getContext().getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
                abierto = true;
                cual = "ficha";
            } catch (Exception ignorada) {
                // queda abierto en false
            }
        }

        res.put("abierto", abierto);
        res.put("cual", cual);
        call.resolve(res);
    }
}
