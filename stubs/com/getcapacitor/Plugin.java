// Stand-in for Capacitor's bridge, the host that loads the plugins: only what they call.
package com.getcapacitor;

import android.content.Context;

/** Base of a native plugin; the bridge hands it its activity. */
public class Plugin {

    Context context;

    public Context getContext() {
        return context;
    }
}
