package com.norbera.unittest;

import android.app.Activity;

/** The screen of the in-app unit tests; NorbeRaMain opens it only when bRunUnitTest is set. */
public class UnitTestActivity extends Activity {
}
