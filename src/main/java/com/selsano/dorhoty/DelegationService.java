/*
 * Subclasses the browser helper's DelegationService unchanged; onCreate only defers to the superclass.
 */
package com.selsano.dorhoty;

public class DelegationService
        extends com.google.androidbrowserhelper.trusted.DelegationService {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
