/*
 * Subclasses g_2 unchanged; onCreate only defers to the superclass.
 */
package com.selsano.dorhoty;

import c3.g_2;

public class DelegationService extends g_2 {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
