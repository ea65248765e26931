package com.bridevo.mocar.mocar.ui.vc

import android.util.SparseArray

/**
 * Member get/put on SparseArray win over these extensions, so they only add bracket syntax.
 */
private operator fun <E> SparseArray<E>.get(id: Int): E? {
    return get(id)
}

private operator fun <E> SparseArray<E>.set(carTypeId: Int, value: E) {
    put(carTypeId, value)
}
