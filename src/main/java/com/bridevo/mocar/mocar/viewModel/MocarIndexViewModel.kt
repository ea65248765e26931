/*
 * Loads the detail of a parking place and creates car bookings through MocarApi. It counts
 * requests in flight in loadingCount and keeps each subscription in a CompositeDisposable that is
 * disposed in onCleared. The counter changes through postValue, so startLoad and stopLoad may run
 * on any thread. A booking that succeeds also updates OrderStateModel.
 */
package com.bridevo.mocar.mocar.viewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.bridevo.mocar.location.Location
import com.bridevo.mocar.mocar.api.MocarApi
import com.bridevo.mocar.mocar.data.MocarParkingDetail
import com.bridevo.mocar.mocar.data.UserMocarBooking
import com.bridevo.mocar.mocar.model.OrderStateModel

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class MocarIndexViewModel : ViewModel() {

  /**
   * Sent as the country code on every parkingDetailGet call.
   */
  val currentCountryCode: String = "0"
  val loadingCount = MutableLiveData<Int?>()
  val selectedParkingPlace = MutableLiveData<MocarParkingDetail?>()

  private fun stopLoad() {
    val newValue = (loadingCount.value ?: 0) - 1
    Timber.i("stopLoad to $newValue")
    loadingCount.postValue(newValue)
  }

  private fun startLoad() {
    val newValue = (loadingCount.value ?: 0) + 1
    Timber.i("startLoad to $newValue")
    loadingCount.postValue(newValue)
  }

  fun invalidateSelectedParkingPlace() {
    selectedParkingPlace.postValue(null)
  }

  override fun onCleared() {
    loadingCount.value = null
    selectedParkingPlace.value = null

    compositeDisposable.dispose()
    compositeDisposable.clear()
  }

  /**
   * map posts the response data to selectedParkingPlace, and ignoreElement drops the value so the
   * caller only learns whether the request completed or failed.
   */
  fun loadParkingPlaceDetail(cityCode: String, parkingPlaceID: Int): Completable {
    return MocarApi.parkingDetailGet(currentCountryCode, cityCode, parkingPlaceID)
      .map { selectedParkingPlace.postValue(it.data); }.ignoreElement()
      .doFinally { stopLoad() }
      .doOnSubscribe {
        compositeDisposable.add(it)
        startLoad()
      }
  }

  private val compositeDisposable = CompositeDisposable()

  /**
   * On success, the server time difference is updated before bookingInfo is set. bookingInfo is
   * assigned through value, so the success callback must run on the main thread.
   */
  fun bookCar(parkingID: String, carId: String, location: Location): Single<UserMocarBooking> {
    return MocarApi.bookingCreate(parkingID, carId, location)
      .doFinally { stopLoad() }
      .doOnSubscribe {
        compositeDisposable.add(it)
        startLoad()
      }
      .doOnSuccess {
        OrderStateModel.tryUpdateServerTimeDiff(it)
        OrderStateModel.bookingInfo.value = it
      }
  }
}
