// Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7), which
// no reachable registry serves: the app calls only Activity's own members through it.
package android.support.v7.app;

import android.app.Activity;

/**
 * Adds nothing to Activity; the library's class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
