/*
 * Keeps an app-wide stack of BaseFragment screens in fragmentList and mirrors it onto the
 * activity's fragment container. Presenting a screen appends it to the list and replaces the
 * container content with it. Going back replaces the content with an earlier list entry and then
 * trims the list. setActivity has to be called first, because the container is only touched while
 * the weak reference still holds an activity. Back presses go through handleStackOnBackPressed,
 * which finishes the activity once only the bottom entry is left. Presenting a screen that is not
 * excluded may also load an interstitial ad and show it once it has loaded, up to a fixed count.
 */
package norvomex.antivirus;

import android.os.Build;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import norvomex.antivirus.initialize.InitializeFragment;
import norvomex.antivirus.main.MainFragment;
import norvomex.antivirus.utilities.Utilities;

/**
 * Single shared instance whose list order matches the navigation order: index 0 is the bottom
 * screen and the last element is the one currently in the container.
 */
public class BackStack {
    /**
     * Screens matched by simple class name here never trigger an interstitial load when presented.
     */
    public static HashSet<String> excludedFragments = new HashSet<>(Arrays.asList(InitializeFragment.class.getSimpleName(), MainFragment.class.getSimpleName()));
    public ArrayList<BaseFragment> fragmentList;
    /**
     * Held weakly so this long-lived singleton does not keep a destroyed activity alive; callers
     * recheck get() before each use.
     */
    private WeakReference<MainActivity> activityRef;
    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static BackStack instance = null;
    /**
     * Back handling is skipped unless this counter reads zero.
     */
    private AtomicInteger pendingTransactions;
    private InterstitialAd interstitialAd;
    /**
     * Counts only ads actually shown, not ads loaded, and is compared against
     * INTERSTITIAL_ADS_COUNT_LIMIT.
     */
    private int shownInterstitialCount = 0;

    private BackStack() {
        pendingTransactions = new AtomicInteger();
        fragmentList = new ArrayList<>();
    }

    public static BackStack getInstance() {
        if (instance == null)
            instance = new BackStack();

        return instance;
    }

    public void setActivity(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * A list of size 1 means the user is on the bottom screen, so the list is emptied and the
     * activity finishes. A larger list pops one screen. An empty list, a missing activity or
     * pending transactions do nothing.
     */
    public void handleStackOnBackPressed() {
        if (activityRef != null && activityRef.get() != null && pendingTransactions.intValue() == 0) {
            if (fragmentList.size() == 1) { // only home fragment in stack
                fragmentList.clear();
                activityRef.get().finish();
            } else if (!fragmentList.isEmpty()) {
                finishFragment();
            }
        }

    }

    public void presentFragment(BaseFragment fragment) {
        presentFragment(fragment, null, false, 0, 0);
    }

    /**
     * The enterAnim and exitAnim values only decide whether animations are applied at all (both
     * must be above zero). The actual resources are picked by API level, so passing other ids has
     * no other effect.
     */
    public void presentFragment(BaseFragment fragment, String tag, boolean removeLast, int enterAnim, int exitAnim) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        // Hides the soft keyboard of the focused view so it does not stay open over the incoming
        // screen.
        if (activityRef.get().getCurrentFocus() != null) Utilities.hideKeyboard(activityRef.get().getCurrentFocus());

        BaseFragment topWindow = null;
        if (!fragmentList.isEmpty()) {
            topWindow = fragmentList.get(fragmentList.size() - 1);
        }

        FragmentTransaction ft = activityRef.get().getSupportFragmentManager().beginTransaction();

        // With removeLast the current top is dropped from the list before the new screen is added,
        // so a later back press skips it. Example: [A, B] presenting C gives [A, C].
        if (removeLast && topWindow != null) {
            fragmentList.remove(fragmentList.size() - 1);
        }

        if (enterAnim > 0 && exitAnim > 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ft.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out_half_translate);
            else
                ft.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out_full_translate);


        ft.replace(activityRef.get().getFragmentContainer().getId(), fragment, tag);
        // Allows the commit even after the activity state was saved, accepting that this change
        // may be lost if the state is restored.
        ft.commitAllowingStateLoss();

        fragmentList.add(fragment);

        // Checks the class of the screen just appended. The listener is attached after loadAd and
        // shows the ad from onAdLoaded.
        if (Constants.ADS.ADS_ENABLED && shownInterstitialCount < Constants.ADS.INTERSTITIAL_ADS_COUNT_LIMIT && !excludedFragments.contains(fragmentList.get(fragmentList.size() - 1).getClass().getSimpleName())) {
            interstitialAd = new InterstitialAd(activityRef.get());
            interstitialAd.setAdUnitId(activityRef.get().getString(R.string.interstitial_full_screen));
            interstitialAd.loadAd(activityRef.get().getNewAdRequest());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }
            });
        }
    }

    public void presentFragmentAnimate(BaseFragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            presentFragment(fragment, null, false, R.anim.fragment_in, R.anim.fragment_out_half_translate);
        else
            presentFragment(fragment, null, false, R.anim.fragment_in, R.anim.fragment_out_full_translate);
    }

    public void presentFragmentAnimate(BaseFragment fragment, boolean removeLast) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            presentFragment(fragment, null, removeLast, R.anim.fragment_in, R.anim.fragment_out_half_translate);
        else
            presentFragment(fragment, null, removeLast, R.anim.fragment_in, R.anim.fragment_out_full_translate);
    }

    public void finishFragment() {
        finishFragment(1);
    }

    /**
     * Shows the entry backCount steps below the top, then removes backCount entries so it becomes
     * the top. Example: with size 4 and backCount 2, index 1 is shown and the list shrinks to 2.
     * backCount must be less than the list size, otherwise the index lookup throws.
     */
    public void finishFragment(int backCount) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        if (activityRef.get().getCurrentFocus() != null)
            Utilities.hideKeyboard(activityRef.get().getCurrentFocus());

        BaseFragment fragment = fragmentList.get(fragmentList.size() - backCount - 1);

        FragmentTransaction transaction = activityRef.get().getSupportFragmentManager().beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            transaction.setCustomAnimations(R.anim.fragment_pop_in_half_translate, R.anim.fragment_pop_out);
        else
            transaction.setCustomAnimations(R.anim.fragment_pop_in_full_translate, R.anim.fragment_pop_out);


        // Reuses the stored fragment instance and its original tag instead of creating a new one.
        transaction.replace(activityRef.get().getFragmentContainer().getId(), fragment, fragment.getTag());

        transaction.commitAllowingStateLoss();

        for (int i = 0; i < backCount; i++) {
            fragmentList.remove(fragmentList.size() - 1);
        }
    }

    @Deprecated
    public void popFragment() {
        handleStackOnBackPressed();
    }

    /**
     * The count grows only when isLoaded is true, so a failed or unfinished load does not use up
     * the limit.
     */
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            shownInterstitialCount++;
        }
    }

    /**
     * Resets the list to a new MainFragment that is never committed to the container, then
     * presents the target on top. Going back therefore rebuilds home from that list entry.
     */
    public void addDeepLink(BaseFragment fragment) {
        fragmentList.clear();
        fragmentList.add(MainFragment.newInstance());
        presentFragmentAnimate(fragment);
    }

    /**
     * Only edits the list, not the container. Removing index 1 size minus 2 times keeps the first
     * and last entries: [A, B, C, D] becomes [A, D]. If those two have the same class, the first
     * is dropped, leaving one entry.
     */
    public void clearStackDownToHome() {
        int size = fragmentList.size();

        for (int i=size - 1; i>1;i--){
            fragmentList.remove(1);
        }

        if (fragmentList.size() == 2 && fragmentList.get(0).getClass().equals(fragmentList.get(1).getClass())){
            fragmentList.remove(0);
        }
    }
}
