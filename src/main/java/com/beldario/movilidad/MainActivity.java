package com.beldario.movilidad;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Registra los plugins nativos antes de que arranque el puente de Capacitor.
 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These must stay before super.onCreate. The bridge starts there and only sees plugins
        // registered by then.
        registerPlugin(BateriaPlugin.class);
        registerPlugin(VigiaPlugin.class);
        registerPlugin(PushPlugin.class);   // token + estado de los avisos
        super.onCreate(savedInstanceState);
    }
}
