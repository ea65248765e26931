// Stand-in for the Megvii Face++ liveness SDK (com.megvii.livenessdetection), which no registry
// serves. Only the members the app calls. Its licence check always refuses.
package com.megvii.livenessdetection;

import android.content.Context;

/**
 * Licence holder of the liveness detector. No licence is ever cached, so the check always
 * answers 0 (no licence) and liveness detection cannot start.
 */
public class LivenessLicenseManager {
    private final Context context;

    public LivenessLicenseManager(Context context) {
        this.context = context;
    }

    /** @return the expiry of the cached licence, or 0 when there is none (always). */
    public long checkCachedLicense() {
        return 0;
    }
}
