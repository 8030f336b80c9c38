package com.calvevo.etcast;

import android.app.Activity;

/**
 * Base of the app's stand-alone screens. It sets no content in onCreate, because every subclass
 * calls requestWindowFeature after super.onCreate.
 */
public class SubActivity extends Activity {
}
