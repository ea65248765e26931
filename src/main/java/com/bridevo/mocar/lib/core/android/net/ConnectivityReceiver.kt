/*
 * An observable property whose value is an optional NetworkInfo, leaving the implementation to
 * subclasses.
 */
package com.bridevo.mocar.lib.core.android.net

import android.net.NetworkInfo

import com.bridevo.mocar.lib.core.android.property.ObservableProperty
import com.gojuno.koptional.Optional

abstract class ConnectivityReceiver : ObservableProperty<Optional<NetworkInfo>>()
