// Stand-in for the Megvii Face++ licence manager (com.megvii.licensemanager), which no registry
// serves. Only the members the app calls. It never grants a licence.
package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.livenessdetection.LivenessLicenseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches licences for the registered licence holders. There is no licence server, so the fetch
 * never grants anything and the holders stay without a licence.
 */
public class Manager {
    private final Context context;
    private final List<LivenessLicenseManager> licenseManagers = new ArrayList<>();

    public Manager(Context context) {
        this.context = context;
    }

    public void registerLicenseManager(LivenessLicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    /** Asks for a licence for this device; refused, nothing is cached. */
    public void takeLicenseFromNetwork(String uuid) {
    }
}
