/*
 * Declares the Retrofit calls the app makes to its server endpoints; each is a form-encoded POST
 * that returns a Call for the caller to run. Five calls post to shared.php and differ only in the
 * name of the first field, which selects the request; each also sends mac, labelid and android
 * fields, and all but trialCheck send a key. validate posts an active flag and label id to
 * appvalidation.php. registerInstallation sends install details, including language fields, to
 * appinstallation.php.
 */
package norvomex.antivirus.retrofit;

import norvomex.antivirus.model.InstallationResponse;
import norvomex.antivirus.model.KeyDetailsResponse;
import norvomex.antivirus.model.ValidationResponse;
import norvomex.antivirus.model.VerificationResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api {
    /**
     * Endpoint paths are relative, so they resolve against the base URL of the Retrofit instance
     * that builds this interface.
     */
    @FormUrlEncoded
    @POST("shared.php")
    Call<VerificationResponse> keyStatus(@Field("keystatus") String status, @Field("key") String key, @Field("mac") String mac, @Field("labelid") String labelid, @Field("android") String android);

    @FormUrlEncoded
    @POST("shared.php")
    Call<VerificationResponse> isRegistered(@Field("isregistered") String status, @Field("key") String key, @Field("mac") String mac, @Field("labelid") String labelid, @Field("android") String android);

    @FormUrlEncoded
    @POST("shared.php")
    Call<VerificationResponse> activate(@Field("activate") String status, @Field("key") String key, @Field("mac") String mac, @Field("labelid") String labelid, @Field("android") String android);

    @FormUrlEncoded
    @POST("shared.php")
    Call<VerificationResponse> trialCheck(@Field("trialcheck") String status, @Field("mac") String mac, @Field("labelid") String labelid, @Field("android") String android);

    @FormUrlEncoded
    @POST("shared.php")
    Call<KeyDetailsResponse> keyDetails(@Field("keydetails") String status, @Field("key") String key, @Field("mac") String mac, @Field("labelid") String labelid, @Field("android") String android);

    @FormUrlEncoded
    @POST("appvalidation.php")
    Call<ValidationResponse> validate(@Field("isactive") int status, @Field("labelid") String labelid);

    @FormUrlEncoded
    @POST("appinstallation.php")
    Call<InstallationResponse> registerInstallation(@Field("mark") int mark, @Field("machineid") String machineid,
                                              @Field("appver") String appver, @Field("labelid") int labelid,
                                              @Field("mac") String mac, @Field("isinstall") int isinstall, @Field("isolang") String lang, @Field("langstr") String langstr);
}
