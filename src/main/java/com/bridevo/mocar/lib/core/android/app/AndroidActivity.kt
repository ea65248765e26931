/*
 * Provides an abstract base activity that republishes framework lifecycle callbacks as a stage
 * property and an event stream, and hands itself out as each provider interface it implements. It
 * also runs custom activity-to-activity transitions. startActivityForResultWithCustomTransition
 * puts a TransInfo in the shared companion queue. The started activity polls that queue in
 * onCreate, makes its window translucent, and plays the enter animation on its first pre-draw
 * after onPostCreate. finish() is intercepted so an exit animation can play against the launcher
 * before the real finish. The queue is shared by all instances, so a target has to create before
 * any other custom start is queued.
 */
package com.bridevo.mocar.lib.core.android.app

import android.animation.Animator
import android.app.Activity
import android.app.ActivityOptions
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.support.annotation.CallSuper
import android.support.annotation.RequiresApi
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.NavUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bridevo.mocar.lib.core.android.os.postOnUiThread
import com.bridevo.mocar.lib.core.android.property.InitialNullableBehaviorObservableProperty
import com.bridevo.mocar.lib.core.android.property.InitialNullableObservableProperty

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.lang.reflect.Field
import java.util.LinkedList

import timber.log.Timber

abstract class AndroidActivity : PermissionsActivity(), AndroidLifecycleProvider, ImageLoaderProvider,
    AndroidCommonActionProvider, AndroidModalUiProvider, LifecycleObserver {
  companion object {

    /**
     * Read by DebugMenuLongClickRunnable to get a Toolbar's navigation button; it is dereferenced
     * with !! there, so it has to be assigned before that runnable runs.
     */
    @JvmStatic
    internal var toolbarNavButtonViewField: Field? = null
    /**
     * Pending transitions handed from a launcher to the activity it starts; initTransitionCreate
     * polls the head entry and drops it whether or not the class name matches.
     */
    private val tempQueue = LinkedList<TransInfo>()

    /**
     * Navigates up to the declared parent; if NavUtils throws, for example because no parent is
     * declared, it falls back to back-press handling.
     */
    fun defaultOnHomePressed(activity: Activity) {
      try {
        NavUtils.navigateUpFromSameTask(activity)
      } catch (e: Exception) {
        activity.onBackPressed()
      }

    }

    /**
     * Calls the non-public Activity.convertFromTranslucent through reflection; any failure is
     * swallowed and the window stays as it is.
     */
    fun convertActivityFromTranslucent(activity: Activity) {
      try {
        val method = Activity::class.java.getDeclaredMethod("convertFromTranslucent")
        method.isAccessible = true
        method.invoke(activity)
      } catch (t: Throwable) {
      }

    }

    /**
     * The reflective signature depends on the API level: from Lollipop, convertToTranslucent also
     * takes ActivityOptions.
     */
    fun convertActivityToTranslucent(activity: Activity) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        convertActivityToTranslucentAfterL(activity)
      } else {
        convertActivityToTranslucentBeforeL(activity)
      }
    }

    fun convertActivityToTranslucentBeforeL(activity: Activity) {
      try {
        val classes = Activity::class.java.declaredClasses
        var translucentConversionListenerClazz: Class<*>? = null
        for (clazz in classes) {
          // The nested listener type is not public, so it is found by name; if nothing matches,
          // the method lookup fails and the catch logs it.
          if (clazz.simpleName.contains("TranslucentConversionListener")) {
            translucentConversionListenerClazz = clazz
          }
        }
        val method = Activity::class.java.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz)
        method.isAccessible = true
        method.invoke(activity, null)
      } catch (t: Throwable) {

        t.printStackTrace()
      }


    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun convertActivityToTranslucentAfterL(activity: Activity) {
      try {
        // Reads the activity's current launch options so they can be passed back into
        // convertToTranslucent.
        val getActivityOptions = Activity::class.java.getDeclaredMethod("getActivityOptions")
        getActivityOptions.isAccessible = true
        val options = getActivityOptions.invoke(activity)

        val classes = Activity::class.java.declaredClasses
        var translucentConversionListenerClazz: Class<*>? = null
        for (clazz in classes) {
          if (clazz.simpleName.contains("TranslucentConversionListener")) {
            translucentConversionListenerClazz = clazz
          }
        }
        val convertToTranslucent = Activity::class.java.getDeclaredMethod(
            "convertToTranslucent", translucentConversionListenerClazz,
            ActivityOptions::class.java)
        convertToTranslucent.isAccessible = true
        convertToTranslucent.invoke(activity, null, options)
      } catch (t: Throwable) {
      }

    }

    /**
     * Ends the whole app process instead of finishing activities one by one.
     */
    fun killAllActivities() {
      Process.killProcess(Process.myPid())
    }
  }


  /**
   * Enter animation that is still running. finish() waits for it when the transition can't stop
   * midway; it is cleared on end or cancel.
   */
  internal var currentTransAnim: Animator? = null
  /**
   * Set when finish() starts the exit sequence. It keeps the sequence from starting twice and
   * makes isFinishing report true before super.finish() runs.
   */
  internal var finishingByAnimation = false

  /**
   * Transition this activity was launched with, holding the launcher weakly; null means a plain
   * start and finish.
   */
  private var trans: TransInfo? = null


  private val _lifecycle = InitialNullableBehaviorObservableProperty<LifecycleStage>()
  /**
   * Stages are written only here through update and complete; outside code sees the read-only
   * type.
   */
  override val lifecycleStage = _lifecycle as InitialNullableObservableProperty<LifecycleStage>



  /**
   * Carries one-off events, such as low memory and state saving, that have no lasting stage.
   */
  private var _lifecycleEvents = PublishSubject.create<LifecycleEvent>()
  override val lifecycleEvents = _lifecycleEvents as Observable<LifecycleEvent>


  override val lifecycleProvider: AndroidLifecycleProvider
    get() = this

  override val permissionsProvider: AndroidPermissionsProvider
    get() = this

  override val activity: AndroidActivity
    get() = this

  override val activityOrNull: AndroidActivity
    get() = this

  override val modalUiProvider: AndroidModalUiProvider
    get() = this

  override val imageLoaderProvider: ImageLoaderProvider get() = this

  /**
   * Returns null once isFinishing is true, which here also covers the exit-animation phase and the
   * destroyed state.
   */
  override val safeGlide: RequestManager?
    get() = if (!isFinishing) Glide.with(this) else null


  /**
   * true hides the status and navigation bars in immersive mode. false shows them again but keeps
   * the layout flags, so content still lays out full screen behind them.
   */
  fun hideSystemUi(flag: Boolean) {
    if (flag) {
      window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
          View.SYSTEM_UI_FLAG_IMMERSIVE)
    } else {
      window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }
  }

  fun dimStatusBar(dim: Boolean) {
    // Replaces the whole systemUiVisibility value, so it also clears any flags set by
    // hideSystemUi.
    window.decorView.systemUiVisibility = if (dim) {View.SYSTEM_UI_FLAG_LOW_PROFILE}else{0}
  }

  override val glide: RequestManager get() = Glide.with(this)



  val inflater: LayoutInflater get() {
    return LayoutInflater.from(this)
  }


  /**
   * Final so that subclasses can't drop the LowMemory event.
   */
  final override fun onLowMemory() {
    super.onLowMemory()
    _lifecycleEvents.onNext(LifecycleEvent.LowMemory)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // Emitted after super, so the bundle already holds the framework's saved state when
    // subscribers add to it.
    _lifecycleEvents.onNext(LifecycleEvent.SaveInstanceState(outState))
  }

  /**
   * Generally, **don't override this method**.
   */

  override fun onResume() {
    // When a custom transition's launcher is still alive, only the default window animation is
    // suppressed here, and onResumeAndCustomTransitionEnd waits for the enter animation. If the
    // launcher has already been collected, neither call is made.
    if (trans != null) {
      if (trans!!.from.get() != null) {
        trans!!.transition.onEnterActivityTransition(activity)
      }
    } else {
      onResumeAndCustomTransitionEnd()
    }
    super.onResume()
  }

  @Suppress("UNCHECKED_CAST")
  var __debugItems = ArrayList<() -> TitleAction>()


  /**
   * Runs each stored factory when the menu is shown; returns true so it can serve directly as a
   * long-click result.
   */
  fun showDebugMenu(): Boolean {
    alert("DEBUG MENU!!", items = __debugItems.map { it() })
    return true
  }

  inline fun debugItem(noinline a: () -> TitleAction) {
  }

  inline fun debugItems(vararg items: () -> TitleAction) {
  }

  @CallSuper
  override fun onCreate(sis: Bundle?) {
    super.onCreate(sis)
    // The transition is picked up before any content is set, so the window is translucent and
    // background-free from the first frame. If preCreateView finishes the activity, no view, stage
    // or observer is set up.
    initTransitionCreate()
    preCreateView(sis)

    if (!isFinishing) {
      // A null view leaves setting the content to the subclass.
      inflateView(LayoutInflater.from(this),null)?.let { setContentView(it) }

      _lifecycle.update(LifecycleStage.Create(sis))
      Timber.e(" create by oncreate ")
      // From here the annotated methods below push the later stages; the observer still receives
      // ON_CREATE, so AfterCreate follows Create.
      lifecycle.addObserver(this)
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun updateLifecleEvent() {
    Timber.e("on create by lifecyle ")
    _lifecycle.update(LifecycleStage.AfterCreate)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun updateLifecleStartEvent() {
    _lifecycle.update(LifecycleStage.Start)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun updateLifecleResumeEvent() {
    _lifecycle.update(LifecycleStage.Resume)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun updateLifecleStopEvent() {
    _lifecycle.update(LifecycleStage.Stop)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  fun updateLifeclePasueEvent() {
    _lifecycle.update(LifecycleStage.Pause)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun updateLifecleDestoryEvent() {
    _lifecycle.update(LifecycleStage.Destroy)
    // Destroy is published before complete, so it is the last stage pushed.
    _lifecycle.complete()
  }


  /**
   * Only on API 18 with an action bar: copies the theme's windowContentOverlay drawable onto the
   * content frame's foreground. A resource id of 0 means the theme sets none.
   */
  private inline fun setWindowContentOverlayCompat() {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
      if (supportActionBar != null) {
        // Get the content view
        val windowDecorView = findViewById<View>(android.R.id.content)
        if (windowDecorView is FrameLayout) {
          val attrs = TypedValue()
          // Now get the value of the windowContentOverlay from our theme
          if (theme
                  .resolveAttribute(android.R.attr.windowContentOverlay, attrs, true)) {
            if (attrs.resourceId != 0) {
              // If it has one then lets get the Drawable, and then set it as the windowContentOverlay
              val contentOverlay = resources.getDrawable(attrs.resourceId)
              windowDecorView.foreground = contentOverlay
            }
          }
        }
      }
    }
  }


  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The toolbar's up button is routed to onHomePressed and the event is consumed.
    return if (item.itemId == android.R.id.home) {
      activity.onHomePressed()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  /**
   * 可选步骤，用于提供 RootView
   */
  protected open fun inflateView(inflater: LayoutInflater,parent:ViewGroup?): View? {
    return null
  }


  /**
   * Hook that runs after the transition is picked up but before inflation; calling finish here
   * skips view setup.
   */
  open fun preCreateView(sis: Bundle?) {

  }


  fun onHomePressed() {
    defaultOnHomePressed(this)
  }

  fun startActivityWithCustomTransition(intent: Intent, transition: Transition<*, *>) {
    // A request code of -1 makes startActivityForResult act as a plain start with no result
    // delivered.
    startActivityForResultWithCustomTransition(intent, -1, transition)
  }


  fun startActivityForResultWithCustomTransition(intent: Intent,
                                                 requestCode: Int,
                                                 transition: Transition<*, *>?) {
    // Transitions are queued only on Lollipop and above. The target class comes from the explicit
    // component or is resolved; if neither gives one, the activity starts without a custom
    // transition.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transition != null) {
      val className = (intent.component ?: intent.resolveActivity(packageManager))?.className
      if (className != null) {
        // Held weakly so that a queued entry does not keep the launcher alive.
        val temp = TransInfo(java.lang.ref.WeakReference(this), transition, className)
        tempQueue.add(temp)
      }
    }
    // The entry is queued before the start so the new activity's onCreate can poll it.
    startActivityForResult(intent, requestCode)
  }

  /**
   * Skips the exit animation even when a transition is set.
   */
  fun finishWithoutCustomAnimation() {
    actualFinish()
  }

  override fun finish() {
    // With a transition, the first call starts the exit sequence and later calls do nothing. If
    // the enter animation is still running and can't stop midway, the exit waits for it to end.
    // Without a transition, the activity finishes directly.
    if (trans != null) {
      if (!finishingByAnimation) {
        finishingByAnimation = true

        if (currentTransAnim != null) {
          if (!trans!!.transition.canStopInMiddle()) {
            currentTransAnim!!.addListener(object : Animator.AnimatorListener {
              override fun onAnimationStart(animation: Animator) {}

              override fun onAnimationEnd(animation: Animator) {
                currentTransAnim = null
                finishStartWithAnim()
              }

              override fun onAnimationCancel(animation: Animator) {
              }

              override fun onAnimationRepeat(animation: Animator) {}
            })
            return
          }
        }

        finishStartWithAnim()
      }
    } else {
      actualFinish()
    }
  }

  private fun actualFinish() {
    super.finish()
  }

  override fun isFinishing(): Boolean {
    // Also true during the exit animation and, on API 17 and above, after destroy.
    return super.isFinishing() || finishingByAnimation
        || (Build.VERSION.SDK_INT.let { it >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed })
  }

  internal fun finishStartWithAnim() {
    // Plays the exit animation against the launcher. It clears this activity's background and
    // makes the launcher's content visible again, since it may have been hidden after entry. If
    // the launcher is gone or exit returns null, the activity finishes at once.
    val prev = trans!!.from.get()
    if (prev != null) {
      @Suppress("UNCHECKED_CAST")
      val transT = trans!!.transition as Transition<AndroidActivity, AndroidActivity>
      val root = transT.background(this)
      root?.setBackgroundDrawable(null)

      // The decor view's first child is treated as the launcher's content; a decor that isn't a
      // ViewGroup is used itself.
      val pcontent = prev.window.decorView.let {
        if (it is ViewGroup) it.getChildAt(0) else it
      }
      pcontent?.let {
        it.visibility = View.VISIBLE
        // Set the visibility once more on the next UI loop
        postOnUiThread(Runnable {
          it.visibility = View.VISIBLE
        })
      }

      val anim = transT.exit(prev, this)
      if (anim != null) {
        anim.addListener(object : Animator.AnimatorListener {
          override fun onAnimationStart(animation: Animator) {}

          override fun onAnimationEnd(animation: Animator) {
            realFinishAfterFinishingAnimation()
          }

          override fun onAnimationRepeat(animation: Animator) {}

          // A cancel is handled like an end, so the activity still finishes.
          override fun onAnimationCancel(animation: Animator) {
            this.onAnimationEnd(animation)
          }
        })
        anim.start()
      } else {
        trans = null
        actualFinish()
      }
    } else {
      trans = null
      actualFinish()
    }
  }

  @Suppress("UNCHECKED_CAST", "RedundantExplicitType")
  internal fun realFinishAfterFinishingAnimation() {
    // The transition is captured before trans is cleared. onExitActivityTransition runs right
    // after finish, because overridePendingTransition only takes effect directly after finish or
    // startActivity.
    val transition: Transition<AndroidActivity, AndroidActivity>? =
        if (trans == null) null else (trans!!.transition as Transition<AndroidActivity, AndroidActivity>)
    trans = null
    actualFinish()
    transition?.onExitActivityTransition(this)
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    initTransitionPostCreate()
  }


  fun hasCustomTransition() = trans != null

  internal fun initTransitionCreate() {
    // Each call uses up one queue entry. The entry applies only if it names this activity's class
    // and its launcher is still alive; the window is then made translucent with no background so
    // the launcher shows through during entry.
    val temp = tempQueue.poll()
    if (temp != null && temp.className == componentName.className) {
      val prev = temp
      val t: TransInfo? = null
      val pact = prev.from.get()
      if (pact != null) {
        trans = TransInfo(java.lang.ref.WeakReference(pact), prev.transition, prev.className)

        convertActivityToTranslucent(this)
        window.setBackgroundDrawable(null)
      }
    }
  }



  internal fun initTransitionPostCreate() {
    if (trans != null) {
      val pact = trans!!.from.get()
      if (pact != null) {
        @Suppress("UNCHECKED_CAST")
        val transT = trans!!.transition as Transition<AndroidActivity, AndroidActivity>
        transT.postCreate(pact, this)

        val vto = window.decorView.viewTreeObserver
        // The enter animation waits for the first pre-draw so views are measured; the run flag and
        // the listener removal make it fire only once.
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
          internal var run = false

          override fun onPreDraw(): Boolean {
            if (!run) {
              run = true

              if (vto.isAlive) {
                vto.removeOnPreDrawListener(this)
              }

              // If the activity is finishing or the transition was cleared, there is no enter
              // animation; returning false cancels this one draw pass.
              if (isFinishing || trans == null) {
                return false
              }

              val root = transT.background(activity)
              // Saved so the background is restored when the animation ends, or at once when enter
              // returns null.
              val previousBackground = root?.background
              if (root != null) {
                root.setBackgroundDrawable(null)
              }

              val anim = transT.enter(pact, this@AndroidActivity)
              if (anim != null) {
                anim.addListener(object : Animator.AnimatorListener {
                  override fun onAnimationStart(animation: Animator) {}

                  override fun onAnimationEnd(animation: Animator) {
                    currentTransAnim = null
                    if(trans != null){

                      // For opaque transitions the launcher's content is hidden after entry;
                      // finishStartWithAnim makes it visible again on exit.
                      if(!trans!!.transition.isTransparent()) {
                        pact.window.decorView.let {
                          if (it is ViewGroup) it.getChildAt(0) else it
                        }?.let { it.visibility = View.INVISIBLE }
                      }
                    }
                    if(root != null) {
                      root.setBackgroundDrawable(previousBackground)
                    }
                    // The window becomes opaque again only after the animation, and then the
                    // resume hook fires.
                    convertActivityFromTranslucent(activity)
                    onResumeAndCustomTransitionEnd()

                  }

                  override fun onAnimationCancel(animation: Animator) {
                    currentTransAnim = null
                  }

                  override fun onAnimationRepeat(animation: Animator) {}
                })
                anim.start()
                // Kept so that finish() can wait for it.
                currentTransAnim = anim
              } else {
                root?.setBackgroundDrawable(previousBackground)
              }
            }

            return true
          }

        })
      }
    }
  }

  /**
   * Called once the activity is fully shown: in onResume when no transition applies, otherwise
   * when the enter animation ends.
   */
  protected open fun onResumeAndCustomTransitionEnd() {

  }





  /**
   * Shows the dialog at once and returns it. cancel runs only on cancellation, such as back or an
   * outside tap, and not on a plain dismiss.
   */
  open fun bottomSheet(view: View,
                       cancelable: Boolean = true,
                       cancelOnOutside: Boolean = true,
                       cancel: Runnable? = null): BottomSheetDialog {
    val dialog = BottomSheetDialog(this)

    dialog.setOnCancelListener { cancel?.run() }

    dialog.setContentView(view)
    dialog.setCancelable(cancelable)
    dialog.setCanceledOnTouchOutside(cancelOnOutside)
    dialog.show()

    return dialog
  }






  inline fun debugInputAlert(
      crossinline handler: (String) -> Unit,
      message: String = "",
      neutral: TitleAction? = null
  ) {
    // Save passes the typed text, possibly empty, to handler.
    val input = EditText(this@AndroidActivity)
    alert(message = message,
        positive = TitleAction("Save", {
          handler(input.text.toString())
        }),
        negative = TitleAction("Cancel"),
        neutral = neutral,
        customView = input)
  }

  inline fun debugInputAlertDoubleInput(
      crossinline handler: (String, String) -> Unit,
      message: String = "",
      neutral: TitleAction? = null
  ) {
    // Two stacked inputs; on Save both texts are passed to handler, and either may be empty.
    val layout = LinearLayout(this@AndroidActivity)
    layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.orientation = LinearLayout.VERTICAL;

    val input = EditText(this@AndroidActivity)
    input.hint = "输入apihost地址,使用mock平台输入mock "
    val input2 = EditText(this@AndroidActivity)
    input2.hint = "输入web host地址 ,不输入与 apihost 保持一致"

    layout.addView(input);
    layout.addView(input2);

    alert(message = message,
        positive = TitleAction("Save", {
          handler(input.text.toString(), input2.text.toString())
        }),
        negative = TitleAction("Cancel"),
        neutral = neutral,
        customView = layout)
  }

  /**
   * Ties a weakly held launcher and its transition to the class name of the target activity, which
   * is used to match the queue entry.
   */
  private class TransInfo(internal val from: java.lang.ref.WeakReference<AndroidActivity>, internal val transition: Transition<*, *>, internal val className: String) {

  }

  /**
   * FROM is the launcher and TO the launched activity. Subclasses supply the enter and exit
   * animators; a null animator makes that step happen with no animation.
   */
  abstract class Transition<in FROM, in TO> {

    fun postCreate(from: FROM, to: TO) {}

    fun background(to: TO): View? = null

    abstract fun enter(from: FROM, to: TO): Animator?

    abstract fun exit(from: FROM, to: TO): Animator?

    fun onEnterActivityTransition(activity: AndroidActivity) {
      // Zero resources cancel the default window animation so only the custom one plays.
      activity.overridePendingTransition(0, 0)
    }

    fun onExitActivityTransition(activity: AndroidActivity) {
      activity.overridePendingTransition(0, 0)
    }

    /**
     * true keeps the launcher's content visible underneath once entry ends.
     */
    fun isTransparent(): Boolean {
      return true
    }

    /**
     * false makes finish() wait for a running enter animation.
     */
    fun canStopInMiddle(): Boolean {
      return false
    }
  }

  fun checkTaskRootOrFinishForLauncherActivities() {
    // A launcher-intent activity (MAIN action with the LAUNCHER category) that is not the task
    // root finishes itself, so no second instance stays on top of the existing task.
    if (!isTaskRoot) {
      val intent = intent
      if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
        if (Intent.ACTION_MAIN == intent.action) {
          finish()
          return
        }
      }
    }
  }
}
