/*
 * Hands this application and the oneSignalAppId string resource to
 * com.onesignal.OneSignalSetup.initWithContext once the process starts.
 */
package com.selsano.dorhoty;

import res.Strings;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();

        com.onesignal.OneSignalSetup.initWithContext(this, getString(Strings.oneSignalAppId));
    }
}
