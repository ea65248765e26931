// Stand-in for the Megvii Face++ liveness screen (com.megvii.livenesslib), which no registry
// serves. Without a licence (the stand-in licence check always refuses) it cannot detect anything.
package com.megvii.livenesslib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Liveness detection screen, started for result. The detector has no licence, so it returns
 * RESULT_CANCELED with no "delta" or "images" at once.
 */
public class LivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
