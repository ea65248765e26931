/*
 * Holds the preference name and settings behind location storage, and lazily builds the one
 * Tencent-backed provider that every accessor here returns.
 */
@file:JvmName("LocationProviderKt")

package com.bridevo.mocar.location

import com.bridevo.mocar.lib.core.android.defaultPreferenceFn
import com.bridevo.mocar.lib.core.android.property.PreferenceInitialNullableProperty
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.location.tencentimpl.TencentLocationProvider
import org.zaldafen.kotlinparsergenerator.JsonAdapter

var locationProviderPreferenceFn: String = "location"
    private set

fun Location.debugUpdateToFakeLocation(): Location {
    return this
}

/**
 * Nullable location persisted in the location preference file under its key. The transform returns
 * a copy flagged stale and passes it through debugUpdateToFakeLocation, which returns it
 * unchanged.
 */
private val _locations = PreferenceInitialNullableProperty(
    locationProviderPreferenceFn,
    "BaiduLocationProvider.location",
    Location,
    { it.copy(stale = true).debugUpdateToFakeLocation() })

/**
 * Boolean preference in the default file that reads true when unset.
 */
var islocationTencent: PreferenceProperty<Boolean> =
    PreferenceProperty(defaultPreferenceFn, "isTencentLocation", true, JsonAdapter.booleanAdapter)

/**
 * Built on first access, so the provider is constructed with the preference name only once.
 */
private val tencentLocationProvider: LocationProvider by lazy {
    TencentLocationProvider(
        locationProviderPreferenceFn
    )
}

fun locationProvider(useTencent: Boolean): LocationProvider {
    return if (useTencent)
        tencentLocationProvider
    else
        locationProvider
}

// The shared provider is always the Tencent one
val locationProvider: LocationProvider by lazy {
    tencentLocationProvider
}
