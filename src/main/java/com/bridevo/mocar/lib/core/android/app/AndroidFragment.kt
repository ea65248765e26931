/*
 * A base fragment that publishes its lifecycle as stages in a replayable property and one-off
 * happenings (low memory, state saving) on a publish subject. Subclasses supply the view through
 * inflateView and may run setup in onAfterCreate. Stages on the way up are published after the
 * platform callback, and stages on the way down before it, with Destroy ending the stream.
 */
package com.bridevo.mocar.lib.core.android.app

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bridevo.mocar.lib.core.android.property.InitialNullableBehaviorObservableProperty
import com.bridevo.mocar.lib.core.android.property.InitialNullableObservableProperty
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

abstract class AndroidFragment : PermissionsFragment(), AndroidLifecycleProvider,
        ImageLoaderProvider, AndroidCommonActionProvider {

    var attachedActivity: Activity? = null
        private set

    /**
     * The cast throws when the fragment is detached or the host is not an AndroidActivity.
     * activityOrNull returns null when detached.
     */
    override val activity get() = super.getActivity() as AndroidActivity

    override val activityOrNull get() = super.getActivity() as AndroidActivity?

    override val lifecycleProvider: AndroidLifecycleProvider
        get() = this

    /**
     * Delegates to the host activity, so it fails while the fragment is detached.
     */
    override val modalUiProvider: AndroidModalUiProvider get() = activity

    override val glide: RequestManager get() = Glide.with(this)

    override val lifecycleStage: InitialNullableObservableProperty<LifecycleStage> get() = _lifecycle

    private val _lifecycle: InitialNullableBehaviorObservableProperty<LifecycleStage> =
            InitialNullableBehaviorObservableProperty()

    override val lifecycleEvents: Observable<LifecycleEvent> get() = _lifecycleEvents

    private val _lifecycleEvents: PublishSubject<LifecycleEvent> = PublishSubject.create()

    override val imageLoaderProvider: ImageLoaderProvider get() = this

    override val permissionsProvider: AndroidPermissionsProvider get() = this

    /**
     * Returns null while detached, so callers can skip loading instead of crashing.
     */
    override val safeGlide: RequestManager? get() = if (super.getActivity() != null) Glide.with(this) else null

    /**
     * Subscriptions tied with beforeDestroy end at DestroyView rather than at fragment
     * destruction, matching the view's shorter life.
     */
    override fun beforeDestroy(disposable: Disposable): Disposable = beforeDestroyView(disposable)

    fun beforeDestroyView(disposable: Disposable): Disposable = stopWhen(LifecycleStage.DestroyView, disposable)

    protected open fun onAfterCreate(sis: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val v = inflateView(inflater, container)

        // Create is published only after the subclass view has been inflated.
        _lifecycle.update(LifecycleStage.Create(savedInstanceState))

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _lifecycle.update(LifecycleStage.CreateView)
        // Runs between CreateView and AfterCreate, so observers of AfterCreate see the subclass
        // setup as done.
        onAfterCreate(savedInstanceState)
        _lifecycle.update(LifecycleStage.AfterCreate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _lifecycle.update(LifecycleStage.DestroyView)
    }

    /**
     * Final, so subclasses cannot skip emitting LowMemory. A PublishSubject delivers it only to
     * current subscribers.
     */
    final override fun onLowMemory() {
        super.onLowMemory()
        _lifecycleEvents.onNext(LifecycleEvent.LowMemory)
    }

    @Deprecated("Use [LifecycleEvent.SaveInstanceState] instead?")
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Emitted after super has written to the bundle, so subscribers get the same bundle and
        // can add to it.
        _lifecycleEvents.onNext(LifecycleEvent.SaveInstanceState(outState))
    }

    override fun onResume() {
        super.onResume()
        _lifecycle.update(LifecycleStage.Resume)
    }

    override fun onStart() {
        super.onStart()
        _lifecycle.update(LifecycleStage.Start)
    }

    override fun onPause() {
        // Published before super, so observers react while the fragment is still resumed.
        _lifecycle.update(LifecycleStage.Pause)
        super.onPause()
    }

    override fun onStop() {
        _lifecycle.update(LifecycleStage.Stop)
        super.onStop()
    }

    override fun onDestroy() {
        _lifecycle.update(LifecycleStage.Destroy)
        // Completing after Destroy ends the stage stream, so no later stage can be pushed and
        // subscribers are told it finished.
        _lifecycle.complete()
        super.onDestroy()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if the context is not an Activity. attachedActivity is cleared
        // again in onDetach.
        attachedActivity = context as Activity?
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null
    }

    fun debugItem(a: () -> TitleAction) {
        activity.debugItem(a)
    }

    abstract fun inflateView(inflater: LayoutInflater, parent: ViewGroup?): View
}
