/*
 * Gives each test method its own Robolectric sandbox, so static state left by one test never
 * reaches the next.
 */
package com.bridevo.mocar

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Runs each test in a sandbox of its own, i.e. a fresh start of the app's process: nothing an earlier test left in
 * the app's memory (the loaded config, the last location, the location client bound to that test's device) is seen.
 */
class FreshProcessRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * The named class never exists; its name, unique per method, only makes each method's
     * configuration differ, and Robolectric reuses a sandbox only for an equal configuration.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("fresh.process." + method.declaringClass.name + "." + method.name).build()
}
