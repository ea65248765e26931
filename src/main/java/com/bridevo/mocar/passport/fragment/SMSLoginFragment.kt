/*
 * Runs a phone-number and SMS-code login screen, with a voice-code fallback, inside a lazily shown
 * fragment. onCreate obtains the LoginViewModel, inflateView builds the data binding, and
 * onViewCreated wires view listeners and then LiveData observers, so both exist before the user
 * can act. Clicks and edits call view-model methods with the selected country and the trimmed
 * phone text. Results come back through LiveData, which toggles the buttons, shows field errors
 * and forwards login results and progress to the host's LoginFragmentListener.
 */
package com.bridevo.mocar.passport.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.bridevo.mocar.R
import com.bridevo.mocar.app.XinteLazyFragment
import com.bridevo.mocar.data.CountryEnum
import com.bridevo.mocar.databinding.FragmentSmsloginBinding
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.net.network.restClient.RestClient
import com.bridevo.mocar.passport.login.LoginFragmentListener
import com.bridevo.mocar.passport.viewmodel.LoginViewModel
import com.bridevo.mocar.web.WebPage
import com.bridevo.mocar.web.WebViewIntent
import com.bridevo.utils.AppUtility
import com.bridevo.utils.RxViewUtils
import com.bridevo.utils.Utility

import timber.log.Timber

class SMSLoginFragment : XinteLazyFragment() {
    private var mOnlyWorksForChineseUsers: Boolean = false
    private var mSource: String?=null
    private var mUnionid: String?=null
    private var country: CountryEnum = CountryEnum.China
    private lateinit var viewModel: LoginViewModel
    private lateinit var dataBinding: FragmentSmsloginBinding
    protected var listener: LoginFragmentListener? = null
    private var mStubChild: View? = null
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Country code and protocol text are filled only on the first show. Clearing phone focus on
     * every show fires the focus listener, which swaps the row back to the unfocused background.
     */
    override fun onFragmentShow(firstShow: Boolean) {
        if(firstShow){
            setUpCountryCode()
            initProtocol()
        }
        dataBinding.etMobileNumber.clearFocus()
    }

    /**
     * If the screen is hidden mid-countdown, the code button is reset to its initial label and
     * made clickable again. The countdown LiveData value itself is left untouched.
     */
    override fun onFragmentHide() {
        val countDownData = viewModel.countDownLiveData.value
        if (countDownData != null && !countDownData.isComplete) {
            dataBinding.btnLoginVerifyCode.text = res.getString(R.string.zallerex_get_verify_code)
            dataBinding.btnLoginVerifyCode.isEnabled = true
        }
    }
    /**
     * The listener is set only when the host implements LoginFragmentListener. Otherwise it stays
     * null and every listener?. call in this class does nothing.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is LoginFragmentListener) {
            listener = context
        }
    }
    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup?): View {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_smslogin, parent, false)
        return dataBinding.root
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment rather than to the
        // activity.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mOnlyWorksForChineseUsers = false
        initView()
        bindViewModel()
    }
    private fun bindViewModel() {

        // A successful SMS request starts the countdown, and a successful voice request asks the
        // host for its dialog. On failure the code button is re-enabled, undoing the disable done
        // by its click handler.
        viewModel.verifyCodeLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.success) {
                    when (it.type) {
                        LoginViewModel.VerifyCodeEnum.SMS_VERIFY_CODE -> {
                            viewModel.countDown()
                        }
                        LoginViewModel.VerifyCodeEnum.VOICE_VERIFY_CODE -> {
                            listener?.showVoiceVerifyCodeDialog()
                        }
                        else -> {
                            Timber.e("verify code type unknown")
                        }
                    }
                } else {
                    dataBinding.btnLoginVerifyCode.isEnabled = true
                }
            }
        })
        // While counting, the button shows the tick text and stays disabled. Only a completed
        // countdown re-enables it and reveals the voice-code option, which stays visible
        // afterwards.
        viewModel.countDownLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                dataBinding.btnLoginVerifyCode.text = it.content
                dataBinding.btnLoginVerifyCode.isEnabled = it.isComplete
                if (it.isComplete) {
                    dataBinding.tvLoginVerifyVoice.visibility = View.VISIBLE
                }
            }
        })

        // Routes errors by type: phone and code errors go onto the matching field with focus, and
        // common errors become a toast.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.type) {
                    LoginViewModel.ErrorEnum.PHONE_NUM_ERROR -> {
                        dataBinding.etMobileNumber.error = it.content
                        dataBinding.etMobileNumber.requestFocus()
                    }
                    LoginViewModel.ErrorEnum.VERIFY_CODE_ERROR -> {
                        dataBinding.etLoginVerifyCode.error = it.content
                        dataBinding.etLoginVerifyCode.requestFocus()
                    }
                    LoginViewModel.ErrorEnum.COMMON_ERROR -> {
                        toast(it.content)
                    }
                    else -> {

                    }
                }
            }
        })
        viewModel.loginSuccessLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                listener?.handleLoginResult(it)
            }
        })
        viewModel.loginFailedLiveData.observe(viewLifecycleOwner, Observer {
            //ignore
        })
        // Progress display is delegated to the host; with no listener nothing is shown.
        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                listener?.showProgress(it.isShow, it.progressText)
            }
        })
    }
    private fun setUpCountryCode() {
        dataBinding.tvPhoneNumber.text = country.phoneCode
    }

    /**
     * The voice hint text is parsed as HTML from a string resource.
     */
    private fun doOnclick() {
        val tryVoiceText = res.getString(R.string.zallerex_try_voice_verify)
        dataBinding.tvLoginVerifyVoice.text = Html.fromHtml(tryVoiceText)
        dataBinding.tvLoginVerifyVoice.setOnClickListener {
            if (Utility.checkNetworkConnection(context)) {
                val countDownData = viewModel.countDownLiveData.value
                // A null value means no SMS code has been requested yet, so voice is allowed. A
                // running countdown blocks it to avoid a second code being sent while one is
                // pending.
                if (null == countDownData || countDownData.isComplete) {
                    viewModel.getVoiceVerifyCode(country, dataBinding.etMobileNumber.text.toString().trim())
                } else {
                    toast(R.string.zallerex_waiting_verify_code)
                }
            }
        }
        dataBinding.btnLoginVerifyCode.setOnClickListener {
            dataBinding.etMobileNumber.error = null
            if (Utility.checkNetworkConnection(activity)) {
                // The button is disabled before the request so repeated taps cannot send
                // duplicates. The verify-code or countdown observer enables it again.
                dataBinding.btnLoginVerifyCode.isEnabled = false
                viewModel.getVerifyCode(country, dataBinding.etMobileNumber.text.toString().trim())
            }
        }


        // Sign-in taps pass through RxViewUtils.antiShakeClick before attemptLogin, and the
        // subscription is handed to beforeDestroy.
        val disposable = RxViewUtils.antiShakeClick(dataBinding.signInButton)
                .subscribe {
                    attemptLogin()
                }
        beforeDestroy(disposable)

    }

    private fun initView() {
        dataBinding.etMobileNumber.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                dataBinding.llPhoneNum.setBackgroundResource(R.drawable.frame_bottom_focused)

            } else {
                dataBinding.llPhoneNum.setBackgroundResource(R.drawable.frame_bottom_unfocused)
            }
        }
        dataBinding.etLoginVerifyCode.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                dataBinding.llVerifyCode.setBackgroundResource(R.drawable.frame_bottom_focused)
            } else {
                dataBinding.llVerifyCode.setBackgroundResource(R.drawable.frame_bottom_unfocused)
            }
        }

        // Sign-in is enabled when the code is non-empty and the phone field has any text. This
        // watcher does not validate the number itself.
        dataBinding.etLoginVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    dataBinding.signInButton.isEnabled = s.isNotEmpty()
                            && !dataBinding.etMobileNumber.text.isNullOrEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        dataBinding.etMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    val checkPhoneNumber =AppUtility.checkPhoneNumber(country,s.toString())
                    // The code button needs a number valid for the current country and no running
                    // countdown, so editing the number mid-countdown cannot re-enable it. Sign-in
                    // additionally requires a non-empty code.
                    dataBinding.btnLoginVerifyCode.isEnabled = checkPhoneNumber && !viewModel.isCountDown()
                    dataBinding.signInButton.isEnabled =checkPhoneNumber &&
                            !TextUtils.isEmpty(dataBinding.etLoginVerifyCode.text.toString())
                }
            }

        })
        // Either the IME_NULL action (hardware Enter) or an id equal to the sign-in button's id
        // starts login. Returning false leaves the event unconsumed in both cases.
        dataBinding.etLoginVerifyCode.setOnEditorActionListener(TextView.OnEditorActionListener { textView, id, keyEvent ->
            if (id == R.id.sign_in_button || id == EditorInfo.IME_NULL) {
                attemptLogin()
                return@OnEditorActionListener false
            }
            false
        })

        doOnclick()
    }

    /**
     * Old errors are cleared first so only the view model's new result is shown. The phone number
     * is trimmed but the code is sent as typed, and mSource and mUnionid are passed through even
     * when null.
     */
    private fun attemptLogin() {
        dataBinding.etMobileNumber.error = null
        dataBinding.etLoginVerifyCode.error = null
        val verifyCode = dataBinding.etLoginVerifyCode.text.toString()
        // Login is only attempted when Utility.checkNetworkConnection returns true; otherwise this
        // method sends nothing.
        if (Utility.checkNetworkConnection(context)) {
            viewModel.tryToLogin(country, dataBinding.etMobileNumber.text.toString().trim(),
                    verifyCode, mSource, mUnionid)
        }
    }


    private fun initProtocol() {
        // The protocol text comes from the host; with no listener the text becomes null.
        dataBinding.disclaimerTitleText.text = listener?.getProtocol(true)
        dataBinding.disclaimerTitleText.setOnClickListener {
            startActivity(i18nHelpIntent());
        }
    }

    private val mobileNo: String
        get() = if (country === CountryEnum.China) {
            dataBinding.etMobileNumber.text.toString().trim()
        } else {
            country.phoneCode + dataBinding.etMobileNumber.text.toString().trim()
        }


    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard so it does not stay open over whatever screen comes next.
        Utility.hideInputMethod(context, dataBinding.etMobileNumber)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels async HTTP requests registered under this fragment's context.
        RestClient.cancelAsyncHttpRequest(context)
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host reference stops observers from calling an activity the fragment has
        // left.
        listener = null
    }

    fun i18nHelpIntent(): Intent {
        // Opens the user-terms page in the app's web view, with the extra "isPreferX5" set to
        // true.
        val url: String = WebPage.userTermsNew()
        return WebViewIntent.fromBuilder(url).build()
                .putExtra("isPreferX5", true)
    }

    companion object {
        const val REQ_CODE_PHONE_CODE = 1
    }
}
