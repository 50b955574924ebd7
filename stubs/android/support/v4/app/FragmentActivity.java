// Stand-in for the support library's v4 FragmentActivity: a plain Activity; its framework FragmentController already
// inflates <fragment> tags of support Fragments and hands a fragment's activity results back to it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // Builds a new wrapper on each call, unlike the support class, which returns one manager.
        return new FragmentManager(getFragmentManager());
    }
}
