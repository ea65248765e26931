/*
 * Provides the app's rounded button backgrounds, Rx helpers that keep a blocking progress dialog
 * up for as long as a subscription lasts, and a base activity that implements the modal UI
 * provider. The activity colours the status bar before its view is created and builds its dialog
 * manager in onCreate. It keeps one shared progress dialog: blockingProgressDialog and
 * cancellableProgressDialog create it or retitle it, and dismissProgressDialog clears it. alert
 * fills an inflated frame with title, message, list items, a custom view and buttons, then hands
 * the dialog to the dialog manager. A pre-show listener sets the dialog's background, width and
 * outside-touch behaviour. bottomSheet fills a sheet frame the same way and returns its views in a
 * BottomSheetView.
 */
package com.bridevo.mocar.ui.theme.app

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.app.AndroidActivity
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.lib.core.android.view.dp
import com.bridevo.mocar.ui.theme.R
import com.bridevo.mocar.ui.theme.theme.XinTeTheme
import io.reactivex.Completable
import io.reactivex.Single
import android.annotation.TargetApi
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import com.bumptech.glide.Glide
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.lib.core.android.graphics.colorDrawableRounded
import com.bridevo.mocar.lib.core.android.view.animateDialogDelayedShown
import com.bridevo.mocar.lib.core.android.view.checkLightStatusBarSupportCompat
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.lib.core.android.view.lightStatusBarSupported
import com.bridevo.mocar.lib.core.android.view.MatchParent as matchParent
import com.bridevo.mocar.lib.core.android.view.screenHeight
import com.bridevo.mocar.lib.core.android.view.screenWidth
import com.bridevo.mocar.lib.core.android.view.WrapContent as wrapContent
import com.bridevo.mocar.lib.core.android.view.BaseLinearLayout
import com.bridevo.mocar.ui.theme.dialog.BaseAlertDialog
import com.bridevo.mocar.ui.theme.dialog.DialogFlowMananger
import com.bridevo.mocar.ui.theme.dialog.IDialog
import com.bridevo.mocar.ui.theme.dialog.OnDialogPreShowListener
import com.bridevo.mocar.ui.theme.theme.LoadingToastView

// button
val xinteDarkButtonTextColor: ColorStateList = ColorStateList.valueOf(Color.WHITE)
/**
 * Grey text goes with the light background, matching the colour that flatButton gives buttons that
 * are not dark.
 */
val xinteLightButtonTextColor: ColorStateList = ColorStateList.valueOf(XinTeTheme.xinteGrey2)

/**
 * The radius is in pixels, 20.dp by default; unlike the light and black variants, this one passes
 * an extra rgb colour as the last argument.
 */
fun xinteDarkButtonBackground(radius: Int = 20.dp): Drawable = BasicTheme.run {
    rippleDrawableRounded(
            XinTeTheme.xinteFF212121,
            rippleOnDark,
            radius,
            Color.rgb(195, 197, 201)
    )
}

fun xinteLightButtonBackground(radius: Int = 20.dp): Drawable = BasicTheme.run {
    rippleDrawableRounded(
            XinTeTheme.xinteFFEBEBEB,
            rippleOnLight,
            radius,
            null
    )
}

/**
 * Black fill with the theme grey as ripple colour; the default radius is 12.dp, smaller than the
 * other two.
 */
fun xinteBlackButtonBackground(radius: Int = 12.dp): Drawable = BasicTheme.run {
    rippleDrawableRounded(
            XinTeTheme.xinteBlack,
            XinTeTheme.xinteGrey1,
            radius,
            null
    )
}

/**
 * The button is inflated without a parent, so its layout params come from whoever adds it, here
 * addButton in alert. isDark picks the dark background with white text, otherwise the light
 * background with grey text.
 */
private fun AndroidActivity.flatButton(text: CharSequence,
                                       isDark: Boolean,
                                       radius: Int = 20.dp) =
        (layoutInflater.inflate(R.layout.common_alert_button, null, false) as TextView).apply {
            setBackgroundDrawable(if (isDark) xinteDarkButtonBackground(radius) else xinteLightButtonBackground(radius))
            setTextColor(if (isDark) Color.WHITE else XinTeTheme.xinteGrey2)
            this@apply.text = text
        }

/**
 * With isShow false the Single is returned unchanged. Otherwise the dialog appears on subscribe
 * and is dismissed in doFinally, which runs after success, error or disposal. With
 * XinteThemeActivity as modal, overlapping subscriptions share its single dialog, and whichever
 * finishes first dismisses it.
 */
fun <T> Single<T>.blockByProgressDialog(
        modal: XinteModalUiProvider, copy: String = modal.blockingProgressDialogDefaultText,
        isShow: Boolean = true
): Single<T> = if (isShow) {
    doOnSubscribe {
        modal.blockingProgressDialog(copy)
    }.doFinally {
        modal.dismissProgressDialog()
    }
} else {
    this
}

/**
 * Same wrapping as above without the isShow switch, so the dialog is always shown.
 */
fun <T> Single<T>.blockByProgressDialog(
        modal: XinteModalUiProvider, copy: String = modal.blockingProgressDialogDefaultText
): Single<T> =
        doOnSubscribe {
            modal.blockingProgressDialog(copy)
        }.doFinally {
            modal.dismissProgressDialog()
        }

/**
 * Completable form: the dialog shows on subscribe and goes away on completion, error or disposal.
 */
fun Completable.blockByProgressDialog(modal: XinteModalUiProvider, copy: String = modal.blockingProgressDialogDefaultText): Completable =
        doOnSubscribe {
            modal.blockingProgressDialog(copy)
        }.doFinally {
            modal.dismissProgressDialog()
        }

/**
 * Base activity that serves as its own modal UI provider, so helpers given modalUiProvider show
 * dialogs on this activity.
 */
abstract class XinteThemeActivity: AndroidActivity(), XinteModalUiProvider {
    /**
     * Assigned in onCreate; calling alert before that throws because the lateinit property is
     * unset.
     */
    lateinit var dialogManager: DialogFlowMananger

    /**
     * Non-null while a progress dialog exists; later progress calls then only change its text. It
     * is cleared only by dismissProgressDialog.
     */
    @Volatile
    private var progressDialog: Dialog? = null

    override val modalUiProvider: XinteModalUiProvider
        get() = this

    fun initToolbarAsActionBar(
        toolbar: Toolbar,
        isShowTitle : Boolean = true,
        isShowHomeSp : Boolean = true) {

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(isShowTitle)
        supportActionBar?.setDisplayHomeAsUpEnabled(isShowHomeSp)
    }

    enum class Theme {
        XinteLight, Xinte
    }

    /**
     * Subclasses return Theme.Xinte to skip the status bar colouring in preCreateView.
     */
    open val xinteTheme get() = Theme.XinteLight

    /**
     * Runs before the content view is created, and only acts for the light theme on API 21 or
     * higher.
     */
    override fun preCreateView(sis: Bundle?) {
        super.preCreateView(sis)
        if (xinteTheme == Theme.XinteLight && Build.VERSION.SDK_INT >= 21) {
            if (lightStatusBarSupported) {
                checkLightStatusBarSupportCompat()
                setStatusBarColorCompat(Color.WHITE)
                window.statusBarColor = Color.WHITE
            }else{
                setStatusBarColorCompat(XinTeTheme.xinteBlack)
            }

        }
    }

    /**
     * Built right after super.onCreate so that alert can hand dialogs to it.
     */
    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        dialogManager = DialogFlowMananger(this)
    }

    fun setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * The colour is written only when lightStatusBarSupported is true; otherwise the call has no
     * effect.
     */
    @TargetApi(21)
    fun setStatusBarColorCompat(color: Int) {
        if (lightStatusBarSupported) {
            window.statusBarColor = color
        }
    }

    /**
     * Elevation exists only from API 21, so on older devices the views are left as they are.
     */
    protected fun deleteElevation(vararg view: View) {
        if (Build.VERSION.SDK_INT >= 21) {
            for (v in view)
                v.elevation = 0f
        }
    }

    /**
     * The first call builds a dialog that neither back press nor outside touch can cancel, holding
     * a LoadingToastView on a transparent window. While a dialog exists, a call only replaces its
     * text through R.id.loading_toast_view and ignores animateDim.
     */
    override fun blockingProgressDialog(text: String, animateDim: Boolean) {
        if (progressDialog == null) {
            val p = Dialog(this)
            val loadView = layoutInflater.inflate(R.layout.loading_toast, null, false) as LoadingToastView
            loadView.setLoadingText(text)
            loadView.startLoading()
            p.setContentView(loadView)
            p.setCancelable(false)
            p.setCanceledOnTouchOutside(false)
            p.show()
            // ColorDrawable(0) is fully transparent, so only the loading view is visible.
            p.window.setBackgroundDrawable(ColorDrawable(0))
            animateDialogDelayedShown(p, animateDim)
            this.progressDialog = p
        }else{
            // An existing dialog keeps its own cancel settings, even if the cancellable method
            // created it.
            val loadView = progressDialog?.findViewById<LoadingToastView>(R.id.loading_toast_view)
            loadView?.setLoadingText(text)
        }
    }

    /**
     * Same construction as blockingProgressDialog, but back press cancels, outside touch cancels
     * if outsideCancellable is set, and onCancelListener runs on cancel. The dim always animates.
     */
    override fun cancellableProgressDialog(
        text: String,
        outsideCancellable: Boolean,
        onCancelListener: () -> Unit
    ) {
        if (progressDialog == null) {
            val p = Dialog(this)
            val loadView = layoutInflater.inflate(R.layout.loading_toast, null, false) as LoadingToastView
            loadView.setLoadingText(text)
            loadView.startLoading()
            p.setContentView(loadView)
            p.setCancelable(true)
            p.setCanceledOnTouchOutside(outsideCancellable)
            p.setOnCancelListener { onCancelListener() }
            p.show()
            p.window.setBackgroundDrawable(ColorDrawable(0))
            animateDialogDelayedShown(p, true)
            this.progressDialog = p
        }else{
            val loadView = progressDialog?.findViewById<LoadingToastView>(R.id.loading_toast_view)
            loadView?.setLoadingText(text)
        }
    }

    /**
     * While the activity is finishing nothing is dismissed and the reference is left as it is.
     */
    override fun dismissProgressDialog() {
        if (!isFinishing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Builds the dialog from the inflated frame: optional image, title, message, list items,
     * custom view and buttons. Each list item or button runs its action and then dismisses the
     * dialog. maxWidth caps the width applied just before showing.
     */
    override fun alert(title: CharSequence,
                       message: CharSequence,
                       items: List<TitleAction>,
                       positive: TitleAction?,
                       negative: TitleAction?,
                       neutral: TitleAction?,
                       buttons: List<TitleAction>,
                       customView: View?,
                       cancelable: Boolean,
                       cancelOnOutside: Boolean,
                       maxWidth:Int ,
                       imageRes:Int ,
                       imageURL:String,
                       spanParseMsg:Boolean?): BaseAlertDialog {

        val layout = layoutInflater.inflate(R.layout.common_alert_dialog_frame, null, false) as BaseLinearLayout
        val titleView = layout.findViewById<TextView>(R.id.title)
        val messageView = layout.findViewById<LinearLayout>(R.id.message)
        val buttonFrame = layout.findViewById<LinearLayout>(R.id.button_layout)
        val image = layout.findViewById<ImageView>(R.id.image)

        val alert = BaseAlertDialog(this)
        alert.setCancelable(cancelable)
        alert.setView(layout)

        // A positive imageRes wins over imageURL; with neither, the image view stays as inflated.
        if(imageRes>0){
           image.setImageResource(imageRes)
        }else if(imageURL.length>0){
            Glide.with(this).load(imageURL).into(image)
        }

        // An empty title hides the title view instead of leaving a blank line.
        if (title == "") {
            titleView.visibility = View.GONE
        } else {
            titleView.text = title
        }
        adaptMessageLayout(message, messageView, true,spanParseMsg)

        // Items appear as a plain text list inserted right after the message view.
        if (items.isNotEmpty()) {
            val messageIndex = layout.indexOfChild(messageView)
            val list = ListView(this)
            list.divider = null
            list.adapter = ArrayAdapter<String>(this
                    , android.R.layout.simple_list_item_1
                    , items.map { it.title })
            list.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                items[position].action()
                alert.dismiss()
            }
            layout.addView(list,messageIndex + 1)
        }

        // The index is read again after the list may have been inserted, so the custom view goes
        // directly under the message and above the list. For example, if the message is at index
        // 1, the list goes to 2, then the custom view takes 2 and pushes the list to 3.
        val messageIndex = layout.indexOfChild(messageView)
        customView?.let { layout.addView(customView,messageIndex + 1) }


        // In vertical mode each button goes in at index 0 with full width and a 16dp bottom
        // margin. In horizontal mode buttons are appended with equal weight and a 16dp left
        // margin. The first button added gets no margin in either mode.
        var addAtTop = false
        val addButton = { a: TitleAction, b: TextView ->
            if (addAtTop)  {
                val lp = LinearLayout.LayoutParams(matchParent, matchParent)
                if (buttonFrame.childCount != 0)
                    // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0,
                    // 32.5 becomes 32.
                    lp.bottomMargin = (displayDensity * 16 + 0.5f).toInt()
                buttonFrame.addView(b, 0, lp)
            }
            else  {
                val lp = LinearLayout.LayoutParams(0, matchParent)
                if (buttonFrame.childCount != 0)
                    lp.leftMargin = (displayDensity * 16 + 0.5f).toInt()
                lp.weight = 100f
                buttonFrame.addView(b, buttonFrame.childCount, lp)
            }
            b.setOnClickListener {
                a.action()
                alert.dismiss()
            }
            Unit
        }

        buttonFrame.orientation = LinearLayout.HORIZONTAL
        if (buttons.isNotEmpty()) {
            addAtTop = true
            buttonFrame.orientation = LinearLayout.VERTICAL
            // Inserting at the top reverses order, so the list is reversed first. [A, B, C] adds
            // C, then B and A at index 0, ending top to bottom as A, B, C; all use the light
            // style.
            buttons.reversed().forEach{action ->
                addButton(action,flatButton(action.title, false))
            }
        } else {
            // A neutral button makes the frame vertical and is added first. Negative and positive
            // are then each inserted above it, giving positive, negative, neutral from the top.
            // Without neutral the row is horizontal, with negative on the left and dark positive
            // on the right.
            if (neutral != null) {
                addAtTop = true
                buttonFrame.orientation = LinearLayout.VERTICAL
                addButton(neutral,flatButton(neutral.title, false))
            }
            if (negative != null) {
                addButton(negative,flatButton(negative.title, false))
            }
            if (positive != null) {
                addButton(positive,flatButton(positive.title, true))
            }
        }

        // The listener applies a white background with 8dp corners and the width, min(shorter
        // screen side − 48dp, maxWidth). At density 2.0 on a 1080×1920 screen, 1080 − 96 = 984,
        // and a maxWidth of 800 gives 800.
        alert.setIDialogPreShowListener(object : OnDialogPreShowListener {
            override fun onPreShow(dialog: IDialog) {
                if (dialog is BaseAlertDialog) {
                    dialog.window.setBackgroundDrawable(colorDrawableRounded(Color.WHITE, (8 * displayDensity + 0.5f).toInt()))
                    val paddingSpace = 48*displayDensity+0.5f
                    val width = Math.min(Math.min(screenHeight,screenWidth)-paddingSpace.toInt(),maxWidth)
                    dialog.window.setLayout(width,wrapContent)
                    dialog.setCanceledOnTouchOutside(cancelOnOutside)
                }
            }
        })
        dialogManager.showDialog(alert)
        return alert
    }

    /**
     * An empty message hides the view. With spanParseMsg true the whole message goes into one
     * paragraph and keeps its spans. Otherwise it is split on newlines, and each trimmed,
     * non-blank line becomes a String paragraph, so spans are lost: "a\n\n b " yields "a" and "b".
     */
    private fun adaptMessageLayout(message: CharSequence, messageView: LinearLayout,center: Boolean,spanParseMsg:Boolean?= null) {
        if (message == "") {
            messageView.visibility = View.GONE
        } else {
            if(spanParseMsg == true){
                val pObj = layoutInflater.inflate(R.layout.common_alert_message_paragraph, messageView, false) as TextView
                pObj.text = message
                messageView.addView(pObj)
                return
            }
            message.split('\n').map { it.trim() }.filter { !it.isBlank() }
                    .forEach { line ->
                        val pObj = layoutInflater.inflate(R.layout.common_alert_message_paragraph, messageView, false) as TextView
                        pObj.text = line
                        pObj.gravity = if(center) Gravity.CENTER_HORIZONTAL else Gravity.LEFT
                        //避免最上面空行
                        if (messageView.childCount>0){
                            val margin = 7*displayDensity+.5f
                            val params = pObj.layoutParams as MarginLayoutParams
                            params.topMargin = margin.toInt()
                        }
                        messageView.addView(pObj)
                        (pObj.layoutParams as LinearLayout.LayoutParams).gravity = if(center) Gravity.CENTER_HORIZONTAL else Gravity.LEFT
                    }
        }
    }



    /**
     * Inflates the sheet frame and creates the dialog before filling the views, so button
     * listeners can dismiss it. An empty title hides the whole title frame, the message is
     * left-aligned, and view goes into the content area. Positive and negative first dismiss, then
     * run their action, with 24dp corners. Positive is dark unless lightPositive is set; negative
     * is always light. The top-right button shows only when topRightCorner has an icon, and it
     * runs its action without dismissing.
     */
    override fun bottomSheet(title: CharSequence,
                             message: CharSequence,
                             view: View?,
                             positive: TitleAction?,
                             lightPositive: Boolean,
                             negative: TitleAction?,
                             topRightCorner: TitleAction?,
                             cancelable: Boolean,
                             cancelOnOutside: Boolean,
                             cancel: Runnable?): BottomSheetView {
        val layout = inflater.inflate(R.layout.common_bottom_sheet_frame, null, false)
        val layoutTitleFrame = layout.findViewById<View>(R.id.title_frame)
        val layoutTitle = layout.findViewById<TextView>(R.id.title)
        val layoutMessage = layout.findViewById<LinearLayout>(R.id.message)
        val layoutPositive = layout.findViewById<TextView>(R.id.positive)
        val layoutNegative = layout.findViewById<TextView>(R.id.negative)
        val layoutTopRight = layout.findViewById<ImageView>(R.id.top_right)

        val layoutContent = layout.findViewById<ViewGroup>(R.id.content)

        val sheetDialog = bottomSheet(layout, cancelable, cancelOnOutside, cancel)
        val holder = BottomSheetView(layoutTitle, layoutPositive, layoutNegative, sheetDialog)

        if (title.isNotEmpty()) {
            layoutTitle.text = title
        } else layoutTitleFrame.visibility = View.GONE

        adaptMessageLayout(message, layoutMessage,false)
        if (view != null)
            layoutContent.addView(view)

        if (positive != null) {
            layoutPositive.text = positive.title
            layoutPositive.setOnClickListener({
                sheetDialog.dismiss()
                positive.action()
            })
            if (lightPositive)  {
                layoutPositive.setBackgroundDrawable(xinteLightButtonBackground((24 * displayDensity + 0.5f).toInt()))
                layoutPositive.setTextColor(xinteLightButtonTextColor)
            }
            else  {
                layoutPositive.setBackgroundDrawable(xinteDarkButtonBackground((24 * displayDensity + 0.5f).toInt()))
                layoutPositive.setTextColor(xinteDarkButtonTextColor)
            }
        } else layoutPositive.visibility = View.GONE

        if (negative != null) {
            layoutNegative.text = negative.title
            layoutNegative.setOnClickListener {
                sheetDialog.dismiss()
                negative.action()
            }
            layoutNegative.setBackgroundDrawable(xinteLightButtonBackground((24 * displayDensity + 0.5f).toInt()))
            layoutNegative.setTextColor(xinteLightButtonTextColor)
        } else layoutNegative.visibility = View.GONE

        if (topRightCorner?.icon!=null) {
            layoutTopRight.setImageDrawable(topRightCorner.icon)
                layoutTopRight.setOnClickListener {
                topRightCorner.action()
            }
        } else layoutTopRight.visibility = View.GONE
        return holder
    }
}
