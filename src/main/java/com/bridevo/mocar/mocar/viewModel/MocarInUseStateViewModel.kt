/*
 * Holds the car being returned and the end-of-order result as nullable LiveData, and posts null to
 * both when the ViewModel is cleared.
 */
package com.bridevo.mocar.mocar.viewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.bridevo.mocar.mocar.data.MocarCarInfo
import com.bridevo.mocar.mocar.data.MocarEndOrderData

class MocarInUseStateViewModel : ViewModel() {
    val returningCarInfo = MutableLiveData<MocarCarInfo?>()
    val returningCarStatus: MutableLiveData<MocarEndOrderData?> = MutableLiveData()

    override fun onCleared() {
        super.onCleared()
        returningCarInfo.postValue(null)
        returningCarStatus.postValue(null)
    }

}
