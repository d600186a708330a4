/*
 * Shows one centred line telling the user they are protected. The view is built in code, so no
 * layout file is needed.
 */
package norvomex.antivirus.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norvomex.antivirus.BaseFragment;
import norvomex.antivirus.R;

/**
 * The home screen, at the bottom of BackStack.
 */
public class MainFragment extends BaseFragment {

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is not passed to the view; returning the view is enough for it to be
        // attached.
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.protected_message);
        return view;
    }
}
