/*
 * Stand-in for the support library's ActionBarActivity, MainActivity's base class. The support
 * library is served only from 25.3.1 on, as AARs, where this class is an AppCompatActivity whose
 * theme turns the framework action bar off, so the getActionBar() that onCreate styles would be
 * null. MainActivity calls only Activity's members through it, so it is a plain Activity here.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
