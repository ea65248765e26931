/*
 * Exposes the user's registration details as an observable property built from PassportManager and
 * PreferencesManager. A store is seeded by fetch on first access. Each LoginStatusModel or
 * LevelChanged event from the default EventBus replaces the stored value with a fresh fetch. Both
 * get and subscribers are served from that store.
 */
package com.bridevo.mocar.api

import com.bridevo.mocar.data.RegisterInfo
import com.bridevo.mocar.data.RegisterProgress
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.property.BehaviorObservableProperty
import com.bridevo.mocar.lib.core.android.property.ObservableProperty
import com.bridevo.mocar.model.event.LevelChanged
import com.bridevo.mocar.model.event.LoginStatusModel
import com.bridevo.utils.PassportManager
import com.bridevo.utils.PreferencesManager
import io.reactivex.Observer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Deprecated("This is only a adapter")
class RegisterApiAdapted : ObservableProperty<RegisterInfo> {
    companion object {
        /**
         * When logged out it returns RegisterInfo.empty without touching the managers; otherwise
         * every field is read again from the singletons on each call.
         */
        fun fetch() = if (!api.login.loggedIn())
            RegisterInfo.empty
        else RegisterInfo(
            PassportManager.getInstance().country,
            PassportManager.getInstance().currency,
            PassportManager.getInstance().getDynamicStripe(androidApp),
            PreferencesManager.getInstance().requestedDeposit,
            PassportManager.getInstance().getMiniAge(androidApp),
            PassportManager.getInstance().needConsentCollection(androidApp),
            PassportManager.getInstance().getRegisterProgress(androidApp),
            PassportManager.getInstance().getUserName(androidApp),
            PassportManager.getInstance().getIdCode(androidApp),
            PassportManager.getInstance().getVerifyComment(androidApp),
            PassportManager.getInstance().countrySelectRequired(androidApp),
            PassportManager.getInstance().getPasswordState(androidApp),
            PassportManager.getInstance().getProfileEmail(androidApp)
        )
    }

    private val api: Api
    /**
     * Lazy, so the first fetch happens on first use of the store rather than during construction.
     */
    val store: BehaviorObservableProperty<RegisterInfo> by lazy { BehaviorObservableProperty(fetch()) }

    constructor(api: Api) {
        this.api = api
        // Registering here lets the two @Subscribe handlers below receive events for this
        // instance.
        EventBus.getDefault().register(this)
    }

    /**
     * Needs both a login and a progress of AllOver, so a stored AllOver value does not count while
     * logged out.
     */
    fun registered() = api.login.loggedIn() && get().registerProgress == RegisterProgress.AllOver

    /**
     * Emits a Boolean for each store value, true only when progress is AllOver; unlike registered,
     * it does not check login.
     */
    fun getRegisteredObservable() = map { it.registerProgress == RegisterProgress.AllOver }

    @Subscribe
    fun onDeprecated(loginStatusModel: LoginStatusModel) {
        store.update(fetch())
    }

    override fun get() = store.get()
    override fun subscribeActual(observer: Observer<in RegisterInfo>) =
        store.subscribeActualOnlyUsedWhenBridging(observer)

    @Subscribe
    fun onDeprecatedLevelChange(levelChanged: LevelChanged) {
        store.update(fetch())
    }
}
