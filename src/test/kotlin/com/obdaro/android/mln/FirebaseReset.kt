/*
 * Clears Firebase's static app and instance-id registries when each test's application state is
 * set up, so the app's start can create them again without meeting ones left by an earlier test in
 * the same JVM.
 */
package com.obdaro.android.mln

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * A device creates the app (and its Firebase app `push`) once per process; Robolectric creates it for every test
 * in one JVM, where Firebase's apps and instance ids would outlive the test: they go before the next test's app
 * is created. Registered in META-INF/services.
 */
class FirebaseReset : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        FirebaseApp.clearInstancesForTest()
        FirebaseInstanceId.clearInstancesForTest()
    }
}
