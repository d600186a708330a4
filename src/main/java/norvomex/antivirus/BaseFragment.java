/*
 * Base for the app's fragments: onBackPressed only logs and returns false, leaving back handling
 * to others.
 */
package norvomex.antivirus;

import android.util.Log;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    public boolean onBackPressed(){
        Log.e(TAG, "onBackPressed: " );
        return false;
    }
}
