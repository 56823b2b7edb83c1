// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (for this plug-in's build and tests).
// The attribution callbacks; the stand-in has no attribution server, so it never calls them.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
