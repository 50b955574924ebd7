// Stand-in for the support library's v4 Fragment: an android.app.Fragment, so the framework drives its lifecycle,
// inflates it from <fragment> tags, gives getContext() and routes startActivityForResult results to onActivityResult.
package android.support.v4.app;

import android.content.Context;

public class Fragment extends android.app.Fragment {
    public static Fragment instantiate(Context context, String fname) {
        return (Fragment) android.app.Fragment.instantiate(context, fname);
    }
}
