/*
 * Checks the trial and licence features through MainActivity, KeyManagementActivity, Communicator
 * and the Utilities encoders. setUp fixes the state every test reads: the app's state preferences,
 * where the trial start, protection and registration flags land, and a secure ANDROID_ID of
 * "device-id" that becomes the device field of key requests. The click helpers idle the main
 * looper after each click so posted UI work has run before the asserts. Tests that reach the
 * licence server wait instead for callbacks or preference writes, which come from the network call
 * rather than from the click.
 */
package norvomex.antivirus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import norvomex.antivirus.model.KeyDetailsResponse;
import norvomex.antivirus.model.VerificationResponse;
import norvomex.antivirus.realtime.AppInstalledService;
import norvomex.antivirus.retrofit.Communicator;
import norvomex.antivirus.utilities.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The licence server is out of reach (surefire's proxy settings), so every call meets its refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    private Application application;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        preferences = application.getSharedPreferences(Constants.APP_STATE.STATE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // A fixed device id makes the posted key management form exact: it appears there as
        // mac=device-id.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-id");
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the drawer entries as labels; each item is cast to String, so the adapter must hold
     * strings.
     */
    private static List<String> menu(MainActivity activity) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < activity.navigationViewList.getCount(); i++)
            items.add((String) activity.navigationViewList.getItemAtPosition(i));
        return items;
    }

    private static void clickMenu(MainActivity activity, int position) {
        ListView list = activity.navigationViewList;
        // performItemClick needs the row view, so the adapter builds one with no view to recycle;
        // the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trialBannerCountsDaysFromTheFirstStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Your free trial is running", activity.trialViewMessage.getText().toString());
        assertEquals("Days remaining: 30", activity.remainingDaysView.getText().toString());
        assertTrue(preferences.contains(Constants.APP_STATE.TRIAL_START));

        // Moves the trial start 31 days back. With the 30 days the first banner showed, the test
        // expects a floor of 0 days, not -1, from a fresh activity that rereads the preference.
        preferences.edit().putLong(Constants.APP_STATE.TRIAL_START, System.currentTimeMillis() - 31L * Constants.DEFAULTS.ONE_DAY_IN_MILISECONDS).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.trialView.getVisibility());
        assertEquals("Your free trial has ended", activity.trialViewMessage.getText().toString());
        assertEquals("Days remaining: 0", activity.remainingDaysView.getText().toString());
    }

    @Test
    public void trialBannerClosesAndUpgradeOpensKeyManagement() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // checked once.
        click(activity.upgradeButton);
        assertEquals(KeyManagementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.closeTrialDialog);
        assertEquals(View.GONE, activity.trialView.getVisibility());
    }

    /**
     * Robolectric's WebView drops posts: this one records them.
     */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * Static, because Robolectric creates the shadow instance itself; the test reads the last
         * post through the class.
         */
        static String postedUrl;
        static String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    @Config(shadows = ShadowPostingWebView.class)
    public void keyManagementPostsKeyAndDeviceToItsPage() {
        Robolectric.buildActivity(KeyManagementActivity.class).setup();
        assertEquals("https://keys.example/keymgmt/", ShadowPostingWebView.postedUrl);
        // The form carries key, labelid, the device id as mac and mobile=1, and its field order is
        // part of what is compared.
        assertEquals("key=&labelid=9000&mac=device-id&mobile=1", ShadowPostingWebView.postedData);
    }

    @Test
    public void drawerMenuTogglesProtectionAndOpensKeyManagement() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> items = menu(activity);
        // The first entry's label follows the protection flag; reading the menu again after the
        // toggle checks that the list is rebuilt.
        assertEquals("Active protection: off", items.get(0));
        assertEquals("Enter activation code", items.get(1));
        assertEquals("Key management", items.get(2));

        clickMenu(activity, 0);
        // With a default of false this passes only if true was actually written; the default of
        // true after the second toggle works the same way in reverse.
        assertTrue(preferences.getBoolean(Constants.APP_STATE.ACTIVE_PROTECTION, false));
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(AppInstalledService.class.getName(), started.getComponent().getClassName());
        assertEquals(Constants.ACTION.STARTFOREGROUND_ACTION, started.getAction());
        assertEquals("Active protection: on", menu(activity).get(0));

        clickMenu(activity, 0);
        assertFalse(preferences.getBoolean(Constants.APP_STATE.ACTIVE_PROTECTION, true));
        // Turning protection off stops the same service rather than sending it another action.
        assertEquals(AppInstalledService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());

        clickMenu(activity, 2);
        assertEquals(KeyManagementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedActivationCodeToastsAndStaysOnTrial() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(activity, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The activation dialog puts its input into appcompat's custom panel, with the EditText
        // expected as that panel's first child.
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("ABCD-1234");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // The refusal comes from the network call rather than from the click, so the test waits
        // for the toast instead of only idling the looper.
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.unable_to_register_code), ShadowToast.getTextOfLatestToast());
        // A refusal keeps nothing of a licence: no pro state, no stored code, and the menu still
        // offers code entry.
        assertFalse(AVApplication.isAppPro());
        assertFalse(preferences.contains(Constants.APP_STATE.ACTIVE_CODE));
        assertEquals("Enter activation code", menu(activity).get(1));
    }

    @Test
    public void refusedLicenceCallsReportFailure() throws Exception {
        Communicator communicator = new Communicator(application);
        final List<String> failures = new ArrayList<>();
        Communicator.VerificationCallback verificationCallback = new Communicator.VerificationCallback() {
            @Override
            public void returnError(Throwable e) {
                failures.add("verification");
            }

            @Override
            public void returnResponse(VerificationResponse response) {
            }
        };
        // registerInstallation takes no callback; its only visible result is IS_APP_REGISTERED
        // being written, which is why the wait below also watches that key.
        communicator.registerInstallation("norvomex.antivirus", "1", "4.0.2", 26, "uuid", "en", "device", 1);
        communicator.verifyIsRegistered("ABCD-1234", "device", verificationCallback);
        communicator.verifyTrialCheck("device", verificationCallback);
        communicator.getKeyDetails("ABCD-1234", "device", new Communicator.GetKeyDetailsCallback() {
            @Override
            public void onDetailsGot(KeyDetailsResponse response) {
            }

            @Override
            public void onFailure() {
                failures.add("details");
            }
        });

        // Three failures: verifyIsRegistered and verifyTrialCheck both report through the shared
        // verification callback, and getKeyDetails reports through onFailure.
        Wait.until(() -> failures.size() == 3 && preferences.contains(Constants.APP_STATE.IS_APP_REGISTERED));
        // The default of true means this passes only if false was stored.
        assertFalse(preferences.getBoolean(Constants.APP_STATE.IS_APP_REGISTERED, true));
    }

    @Test
    public void keyFieldsAreXoredWithTheLabelAndHashedAsSha256() {
        // Decoding the Base64 output gives back the XORed bytes. The label is cycled from its
        // start, so the first two input characters meet '9' and '0', the start of the labelid 9000
        // sent to the key page.
        byte[] encoded = Base64.decode(Utilities.xor("AB"), Base64.NO_WRAP);
        assertEquals('A' ^ '9', encoded[0]);
        assertEquals('B' ^ '0', encoded[1]);
        // sha256 joins key and device id before hashing, so ("ab", "c") hashes the three
        // characters abc; the expected value is that digest in lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utilities.sha256("ab", "c"));
    }
}
