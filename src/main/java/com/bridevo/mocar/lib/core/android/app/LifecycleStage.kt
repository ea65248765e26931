/*
 * Lists the lifecycle callbacks of an Android screen as a closed set of stages, each with three
 * flags. Positive is true for Create, AfterCreate, Start, Resume and CreateView. AlreadyShown is
 * true for Start, Resume and Pause. ShownOnTop is true only for Resume.
 */
package com.bridevo.mocar.lib.core.android.app

import android.os.Bundle

sealed class LifecycleStage(val name: String, val positive: Boolean, val alreadyShown: Boolean, val shownOnTop: Boolean) {
    /**
     * Create, its only subclass, also carries the saved-state Bundle, which may be null.
     */
    abstract class LifeCycleWithBundle(name: String, val bundle: Bundle?, alreadyShown: Boolean) : LifecycleStage(name, true, alreadyShown, false)

    class Create(bundle: Bundle?) : LifeCycleWithBundle("Create", bundle, false)
    object AfterCreate : LifecycleStage("AfterCreate", true, false, false)
    object Start : LifecycleStage("Start", true, true, false)
    object Resume : LifecycleStage("Resume", true, true, true)
    object Pause : LifecycleStage("Pause", false, true, false)
    object Stop : LifecycleStage("Stop", false, false, false)


    object Destroy : LifecycleStage("Destroy", false,  false, false)

    object CreateView : LifecycleStage("CreateView", true,  false, false)
    object DestroyView : LifecycleStage("DestroyView", false,  false, false)

}
