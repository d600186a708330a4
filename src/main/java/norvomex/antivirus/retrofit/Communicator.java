/*
 * Talks to the licensing server over Retrofit. Each public method builds its own client with a
 * Gson converter, queues one asynchronous call, and either passes the result to a caller's
 * callback or writes it into the "state_shared_preferences" store. Code registration chains three
 * calls. First verifyKeyStatus checks the key and compares a server hash with one computed
 * locally. Activate runs only after that succeeds, and getKeyDetails fetches the duration only
 * after activate returns code 0. The held Context serves toasts and preferences, and registerCode
 * also treats it as the MainActivity.
 */
package norvomex.antivirus.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import norvomex.antivirus.AVApplication;
import norvomex.antivirus.BusProvider;
import norvomex.antivirus.MainActivity;
import norvomex.antivirus.R;
import norvomex.antivirus.model.ActiveOption;
import norvomex.antivirus.model.InstallationResponse;
import norvomex.antivirus.model.KeyDetailsResponse;
import norvomex.antivirus.model.ValidationResponse;
import norvomex.antivirus.model.VerificationResponse;
import norvomex.antivirus.utilities.RegistrationResponseCodesMapper;
import norvomex.antivirus.utilities.Utilities;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Communicator {
    /**
     * Result of getKeyDetails: onDetailsGot always receives a non-null body, while onFailure
     * covers both transport errors and replies with no body.
     */
    public interface GetKeyDetailsCallback{
        void onDetailsGot(KeyDetailsResponse response);
        void onFailure();
    }

    /**
     * Outcome of verifyKeyStatus. For one reply, success and failure exclude each other, and
     * onKeyExpirationReceived may also fire after either of them. A transport failure arrives as
     * errorCode -100.
     */
    public interface KeyVerificationCallback{
        void onKeyVerificationSuccess();
        void onKeyVerificationFailure(int errorCode);
        void onKeyExpirationReceived(long expiration);
    }

    /**
     * Pass-through used by verifyIsRegistered and verifyTrialCheck; returnResponse can receive a
     * null body, as Retrofit gives for non-2xx replies, because the body is forwarded unchecked.
     */
    public interface VerificationCallback{
        void returnError(Throwable e);
        void returnResponse(VerificationResponse response);
    }
    public static final String TAG = "Communicator";
    /**
     * Used for SharedPreferences and toasts; registerCode casts it to MainActivity, so that path
     * needs the activity as its context.
     */
    private final Context context;

    public Communicator(Context context){
        this.context = context;
        BusProvider.bus.register(this);
    }

    public void getKeyDetails(final String activationCode, String deviceUuid, final GetKeyDetailsCallback callback){
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing for this key-related request.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(httpLoggingInterceptor);
        // Each method builds a fresh OkHttpClient and Retrofit instance, so nothing is cached or
        // shared between calls.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://licensing.example/anm9000/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // The constant arguments "1", "9000" and "1" are passed the same way by the activate,
        // isRegistered and keyStatus calls.
        Call<KeyDetailsResponse> call = api.keyDetails("1", activationCode, deviceUuid, "9000", "1");
        call.enqueue(new Callback<KeyDetailsResponse>() {
            @Override
            public void onResponse(Call<KeyDetailsResponse> call, Response<KeyDetailsResponse> response) {
                // A reply without a parsed body is treated as failure, so onDetailsGot never sees
                // null.
                if (response == null || response.body() == null) {
                    callback.onFailure();
                } else {
                    callback.onDetailsGot(response.body());
                }

            }

            @Override
            public void onFailure(Call<KeyDetailsResponse> call, Throwable t) {
                t.printStackTrace();
                // Network or conversion errors end in the same onFailure as an empty body, so
                // callers cannot tell the two apart.
                callback.onFailure();
            }
        });

    }

    /**
     * Registers an activation code through chained asynchronous steps and returns at once. Every
     * failure point shows the same unable_to_register_code toast and stops the chain.
     */
    public void registerCode(final String activationCode, final String deviceUuid) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(httpLoggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://licensing.example/anm9000/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Final because the anonymous callbacks below use this client only after verifyKeyStatus
        // has answered.
        final Api api = retrofit.create(Api.class);
        verifyKeyStatus(activationCode, deviceUuid, new KeyVerificationCallback() {
            @Override
            public void onKeyVerificationSuccess() {
                // Reached only when the key status code is 0 and the server hash matched the local
                // one.
                Call<VerificationResponse> call = api.activate("1", activationCode, deviceUuid, "9000", "1");
                call.enqueue(new Callback<VerificationResponse>() {
                    @Override
                    public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                        if (response == null || response.body() == null) {
                            Toast.makeText(context, R.string.unable_to_register_code, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Code 0 means the activation was accepted; any other code only shows the
                        // error toast and stores nothing.
                        if (response.body().getCode() == 0) {
                            final SharedPreferences.Editor shared_pref_editor = context.getSharedPreferences("state_shared_preferences",
                                    Context.MODE_PRIVATE).edit();
                            shared_pref_editor.putInt("current_active_option", ActiveOption.ACTIVATION_OPTION_CODE);
                            shared_pref_editor.putString("active_code", activationCode);
                            // apply() writes in the background; the same editor is reused below to
                            // add the months value once key details arrive.
                            shared_pref_editor.apply();
                            // The following lines need context to be a MainActivity: the
                            // navigation list is refreshed and the ad view hidden.
                            Toast.makeText(context, R.string.code_activated, Toast.LENGTH_SHORT).show();
                            ((MainActivity)context).refreshNavigationAdapter();
                            ((MainActivity)context).getmAdView().setVisibility(View.GONE);
                            AVApplication.setTrialExpiredAlarm(false);
                            // These application calls run before the details request, so they do
                            // not depend on its outcome.
                            AVApplication.saveKey(activationCode);
                            // Details are fetched only to store the duration. A failure here is
                            // ignored, and the activation stays saved without that value.
                            getKeyDetails(activationCode, deviceUuid, new GetKeyDetailsCallback() {
                                @Override
                                public void onDetailsGot(KeyDetailsResponse response) {
                                    shared_pref_editor.putInt("current_active_months_left", response.getDuration());
                                    shared_pref_editor.apply();
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                        } else {
                            Toast.makeText(context, R.string.unable_to_register_code, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<VerificationResponse> call, Throwable t) {
                        Toast.makeText(context, R.string.unable_to_register_code, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onKeyVerificationFailure(int errorCode) {
                // Any verification failure ends registration here, including a hash mismatch with
                // code 0 or a transport error (-100); the code is only logged alongside its mapped
                // reason.
                Toast.makeText(context, R.string.unable_to_register_code, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onKeyVerificationFailure: errorCode : " + errorCode + ", reason : " + RegistrationResponseCodesMapper.map.get(errorCode));
            }

            // Registration does not use the expiration value.
            @Override
            public void onKeyExpirationReceived(long expiration) {

            }
        });
    }

    /**
     * Reports this installation to the server and records in preferences whether the call got an
     * answer. Name and suffix are joined with a colon, so "app" and "free" become "app:free".
     */
    public void registerInstallation(String packageName, String packageSuffix, String versionName, final int versionCode, final String uuid, String language, String deviceId, final int option) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and bodies of this request and its response.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(httpLoggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://licensing.example/anm9000/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<InstallationResponse> call = api.registerInstallation(0, packageName + ":" + packageSuffix, versionName, versionCode, deviceId, option, uuid, language);
        call.enqueue(new Callback<InstallationResponse>() {
            @Override
            public void onResponse(Call<InstallationResponse> call, Response<InstallationResponse> response) {
                // Any HTTP response counts, error statuses included: is_app_registered becomes
                // true whenever the server answered at all.
                Log.e(TAG, "onResponse: " + response.message());
                final SharedPreferences.Editor shared_pref_editor = context.getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE).edit();
                shared_pref_editor.putBoolean("is_app_registered", true);
                // commit() writes synchronously on the callback thread, unlike the apply() used in
                // registerCode.
                shared_pref_editor.commit();
            }

            @Override
            public void onFailure(Call<InstallationResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                t.printStackTrace();
                final SharedPreferences.Editor shared_pref_editor = context.getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE).edit();
                // Only a transport or conversion failure stores false here.
                shared_pref_editor.putBoolean("is_app_registered", false);
                shared_pref_editor.commit();
            }
        });
    }

    /**
     * Asks the server whether the app is active for the given option and stores the answer as
     * is_app_valid.
     */
    public void validateApp(final int option) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(httpLoggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://licensing.example/anm9000/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<ValidationResponse> call = api.validate(option, "9000");
        call.enqueue(new Callback<ValidationResponse>() {
            @Override
            public void onResponse(Call<ValidationResponse> call, Response<ValidationResponse> response) {
                Log.e(TAG, "onResponseAppValidation: " + response.message());
                final SharedPreferences.Editor shared_pref_editor = context.getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE).edit();
                // A missing body defaults to valid, and only an isActive value other than 1 stores
                // false. For example, isActive 1 stores true and isActive 0 stores false.
                if (response.body() != null) {
                    if (response.body().isActive() == 1) {
                        shared_pref_editor.putBoolean("is_app_valid", true);
                    } else {
                        shared_pref_editor.putBoolean("is_app_valid", false);
                    }
                } else {
                    shared_pref_editor.putBoolean("is_app_valid", true);
                }
                shared_pref_editor.commit();
            }

            @Override
            public void onFailure(Call<ValidationResponse> call, Throwable t) {
                // On transport failure nothing is written, so the previous is_app_valid value
                // stays.
                Log.e(TAG, "onFailureAppValidation: ");
                t.printStackTrace();

            }
        });
    }

    public void verifyIsRegistered(String activationCode, String uuid, final VerificationCallback callback){
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(httpLoggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://licensing.example/anm9000/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<VerificationResponse> call = api.isRegistered("1", activationCode, uuid, "9000", "1");
        call.enqueue(new Callback<VerificationResponse>() {
            @Override
            public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                // The body goes out unchecked and may be null.
                callback.returnResponse(response.body());
            }

            @Override
            public void onFailure(Call<VerificationResponse> call, Throwable t) {
                callback.returnError(t);
            }
        });
    }

    /**
     * Checks a key's status for a device. The key and device id pass through Utilities.xor before
     * sending, and the reply counts as authentic only if its hash equals Utilities.sha256(key,
     * deviceId) computed here.
     */
    public void verifyKeyStatus(final String key, final String deviceId, final KeyVerificationCallback callback) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(httpLoggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://licensing.example/anm9000/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<VerificationResponse> call = api.keyStatus("1", Utilities.xor(key), Utilities.xor(deviceId), "9000", "1");
        call.enqueue(new Callback<VerificationResponse>() {
            @Override
            public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                // A null body triggers no callback at all, so the caller hears neither success nor
                // failure in that case.
                if(response != null && response.body() != null){
                    String responseHash = response.body().getHash();
                    String selfHash = Utilities.sha256(key, deviceId);
                    boolean authentic = false;
                    // Both hashes must be non-empty and equal ignoring case; otherwise authentic
                    // stays false even when the server code is 0.
                    if(selfHash != null && !selfHash.isEmpty() && responseHash != null && !responseHash.isEmpty())
                        if(responseHash.equalsIgnoreCase(selfHash))
                            authentic = true;
                    // A mismatched hash with code 0 is reported as failure with errorCode 0.
                    if (authentic && response.body().getCode() == 0)
                        callback.onKeyVerificationSuccess();
                    else
                        callback.onKeyVerificationFailure(response.body().getCode());
                    // Checked after either outcome, so the expiration callback can follow success
                    // or failure; a value of 0 is skipped.
                    if (response.body().getExpiration() != 0) {
                        callback.onKeyExpirationReceived(response.body().getExpiration());
                    }
                }
            }

            @Override
            public void onFailure(Call<VerificationResponse> call, Throwable t) {
                // -100 is the code this method gives for transport or conversion failures.
                callback.onKeyVerificationFailure(-100);
            }
        });
    }

    public void verifyTrialCheck(String uuid, final VerificationCallback callback){
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(httpLoggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://licensing.example/anm9000/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<VerificationResponse> call = api.trialCheck("1", uuid, "9000", "1");
        call.enqueue(new Callback<VerificationResponse>() {
            @Override
            public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                // Forwards the trial-check body as is, including null.
                callback.returnResponse(response.body());
            }

            @Override
            public void onFailure(Call<VerificationResponse> call, Throwable t) {
                callback.returnError(t);
            }
        });
    }
}
