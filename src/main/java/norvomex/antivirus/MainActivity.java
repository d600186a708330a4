/*
 * Hosts the app's one screen: a toolbar with a navigation drawer, an optional ad banner, a trial
 * banner, and a content frame whose fragments BackStack manages. refreshNavigationAdapter rebuilds
 * the drawer list from preferences. A tap is dispatched by comparing the item's text with string
 * resources. It then opens an activation-code dialog, opens KeyManagementActivity, or toggles
 * active protection, which starts or stops AppInstalledService. The static inFocus flag follows
 * onResume and onPause. A back press goes first to the top fragment and then to BackStack.
 */
package norvomex.antivirus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import norvomex.antivirus.main.MainFragment;
import norvomex.antivirus.realtime.AppInstalledService;
import norvomex.antivirus.retrofit.Communicator;

public class MainActivity extends AppCompatActivity {

    /**
     * True while the main screen is in the foreground; new apps and files are not scanned then.
     */
    public static boolean inFocus = false;

    DrawerLayout drawer;
    NavigationView navigationView;
    ListView navigationViewList;
    Toolbar toolbar;
    FrameLayout contentFrame;
    LinearLayout trialView;
    TextView trialViewMessage;
    TextView remainingDaysView;
    TextView upgradeButton;
    ImageView closeTrialDialog;

    /**
     * Found with findViewById rather than set like the view fields above, and exposed through
     * getmAdView.
     */
    private AdView mAdView;
    private Communicator communicator;
    /**
     * This is the same file as AVApplication.getPreferences, so what is written here is what
     * isAppPro and the drawer read.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        preferences = AVApplication.getPreferences();

        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState sets the toolbar's drawer icon to match whether the drawer is open or closed.
        toggle.syncState();

        mAdView = findViewById(R.id.adView);
        // The banner is shown and an ad requested only when this build flag is set. Otherwise the
        // view keeps the visibility the layout gives it.
        if (Constants.ADS.ADS_ENABLED) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(getNewAdRequest());
        }

        // Created before the drawer can be tapped, because the activation dialog reached from the
        // drawer calls registerCode on it.
        communicator = new Communicator(this);
        refreshNavigationAdapter();
        navigationViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Strings, so the clicked item's text is what onMenuItemClick
                // matches on.
                onMenuItemClick((String) parent.getItemAtPosition(position));
            }
        });
        showTrialView();

        // Called on every creation, including recreation after a configuration change, so
        // BackStack always holds the current activity instance.
        BackStack.getInstance().setActivity(this);
        // Only a fresh start clears the list and pushes MainFragment. After recreation the
        // existing list is kept, so the home screen is not added twice.
        if (savedInstanceState == null) {
            BackStack.getInstance().fragmentList.clear();
            BackStack.getInstance().presentFragment(MainFragment.newInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the flag also turns true again after returning from another
        // activity.
        inFocus = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFocus = false;
    }

    @Override
    public void onBackPressed() {
        List<BaseFragment> fragments = BackStack.getInstance().fragmentList;
        // The top fragment handles the press first. If the list is empty or that fragment returns
        // false, BackStack handles it.
        if (fragments.isEmpty() || !fragments.get(fragments.size() - 1).onBackPressed())
            BackStack.getInstance().handleStackOnBackPressed();
    }

    public FrameLayout getFragmentContainer() {
        return contentFrame;
    }

    public AdRequest getNewAdRequest() {
        return new AdRequest.Builder().build();
    }

    public AdView getmAdView() {
        return mAdView;
    }

    /**
     * The trial runs Constants.APP_STATE.TRIAL days from the first start; the banner is gone once
     * the app is pro.
     */
    private void showTrialView() {
        // Pro users never see the banner, and no trial start is recorded for them.
        if (AVApplication.isAppPro()) {
            trialView.setVisibility(View.GONE);
            return;
        }
        // The first non-pro start records the trial start time, and later starts keep it, so days
        // are counted from that first start.
        if (!preferences.contains(Constants.APP_STATE.TRIAL_START))
            preferences.edit().putLong(Constants.APP_STATE.TRIAL_START, System.currentTimeMillis()).apply();
        // Integer division rounds down, so 36 hours after the start, daysUsed is 1.
        long daysUsed = (System.currentTimeMillis() - preferences.getLong(Constants.APP_STATE.TRIAL_START, 0)) / Constants.DEFAULTS.ONE_DAY_IN_MILISECONDS;
        // With a TRIAL of 7 and daysUsed of 9, 7 − 9 = −2 is clamped to 0, so the banner shows the
        // trial-ended message and 0 days.
        long daysRemaining = Math.max(0, Constants.APP_STATE.TRIAL - daysUsed);
        trialViewMessage.setText(daysRemaining > 0 ? R.string.trial_running : R.string.trial_ended);
        remainingDaysView.setText(getString(R.string.days_remaining, daysRemaining));
    }

    /**
     * Hides the banner only for this activity instance. The next onCreate runs showTrialView and
     * shows it again.
     */
    public void closeTrialDialog(View view) {
        trialView.setVisibility(View.GONE);
    }

    public void goToUpgrade(View view) {
        startActivity(new Intent(this, KeyManagementActivity.class));
    }

    /**
     * Rebuilt from scratch each time. The protection entry always comes first and shows on or off.
     * The activation entry appears only when the app is not pro, and key management only when the
     * build flag allows it.
     */
    public void refreshNavigationAdapter() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.active_protection, getString(preferences.getBoolean(Constants.APP_STATE.ACTIVE_PROTECTION, false) ? R.string.on : R.string.off)));
        if (!AVApplication.isAppPro())
            items.add(getString(R.string.enter_activation_code));
        if (Constants.BACKEND.KEY_MANAGEMENT_ENABLED)
            items.add(getString(R.string.key_management));
        navigationViewList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    private void onMenuItemClick(String item) {
        drawer.closeDrawer(GravityCompat.START);
        // Matching is by text, so the protection entry is the fallback: any item equal to neither
        // of the other two strings toggles protection.
        if (item.equals(getString(R.string.enter_activation_code))) {
            showActivationDialog();
        } else if (item.equals(getString(R.string.key_management))) {
            startActivity(new Intent(this, KeyManagementActivity.class));
        } else {
            toggleActiveProtection();
        }
    }

    /**
     * Flips the stored flag, starts or stops the service to match, then redraws the drawer so the
     * entry shows the new state.
     */
    private void toggleActiveProtection() {
        boolean enabled = !preferences.getBoolean(Constants.APP_STATE.ACTIVE_PROTECTION, false);
        preferences.edit().putBoolean(Constants.APP_STATE.ACTIVE_PROTECTION, enabled).apply();
        Intent service = new Intent(this, AppInstalledService.class);
        if (enabled) {
            // With this action, AppInstalledService goes foreground and registers its watchers.
            // Without it, the service's onStartCommand sets nothing up.
            service.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
            startService(service);
        } else {
            // Stopping the service runs its onDestroy, which unregisters the watchers.
            stopService(service);
        }
        refreshNavigationAdapter();
    }

    private void showActivationDialog() {
        final EditText codeInput = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.enter_activation_code)
                .setView(codeInput)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding whitespace is trimmed from the code, which is sent together
                        // with the device's Android ID. The outcome is handled inside
                        // Communicator, not here.
                        communicator.registerCode(codeInput.getText().toString().trim(), AVApplication.getAndroidID());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
