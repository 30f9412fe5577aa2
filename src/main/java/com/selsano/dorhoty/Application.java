/*
 * Hands this application and the oneSignalAppId string resource to com.onesignal.f_2.e once the
 * process starts.
 */
package com.selsano.dorhoty;

import res.Strings;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();

        com.onesignal.f_2.e(this, getString(Strings.oneSignalAppId));
    }
}
