// Stand-in for Google Play services' GoogleApiAvailability (for this plug-in's build and tests).
// The stand-ins are Play services here, so they are always available: ConnectionResult.SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Play services checks whether it is installed and up to date; this stub checks nothing.
        return ConnectionResult.SUCCESS;
    }
}
