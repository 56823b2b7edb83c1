// Stand-in for Google Play services' ConnectionResult (for this plug-in's build and tests).
// SUCCESS (0): Play services can be used.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
