/*
 * Holds one process-wide result listener and buffers results that arrive while no listener is set.
 * PayLbsResult pushes (code, orderId) pairs here. setLbsPayBack replays them in arrival order and
 * then empties the buffer.
 */
package com.bridevo.mocar.pay;

import android.support.v4.util.Pair;

import com.bridevo.mocar.pay.callback.LBSPayBack;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class XintePay {
    private LBSPayBack lbsPayBack;

    private static XintePay mInstance;

    private static List<Pair<Integer, String>> mStaleValue = new ArrayList<>();

    public static synchronized XintePay getInstance() {
        if (mInstance == null) {
            mInstance = new XintePay();
        }
        return mInstance;
    }

    public void setLbsPayBack(LBSPayBack lbsPayBack) {
        this.lbsPayBack = lbsPayBack;
        // Replay and clear happen under the singleton's lock, which pushStaleValue also takes, so
        // a push cannot be added partway through a replay. Passing null leaves the buffer
        // untouched.
        synchronized (this){
            if(null != lbsPayBack && !mStaleValue.isEmpty()){
                Timber.i("ZallerexPay: found stale value "+mStaleValue.size());
                for(Pair<Integer, String> val :mStaleValue){
                    lbsPayBack.onPayResult(val.first,val.second);
                }
                mStaleValue.clear();
            }
        }
    }

    public LBSPayBack getLbsPayBack() {
        return lbsPayBack;
    }

    public synchronized void pushStaleValue(Pair<Integer, String> value){
        Timber.i("ZallerexPay: pushed a stale value");
        mStaleValue.add(value);
    }
}
