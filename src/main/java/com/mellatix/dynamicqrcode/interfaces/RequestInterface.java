/*
 * Declares the Retrofit HTTP calls to the device's web server: file and MP3 listing, playback and
 * volume, display rotation, mode and interval, deletion, QR and status screens, and multipart
 * uploads. Every call returns a raw ResponseBody, so callers read and parse the body themselves,
 * and the Gson converter is not applied to it. A path with a leading slash resolves from the host
 * root of the base URL set in RetrofitClient.
 */
package com.mellatix.dynamicqrcode.interfaces;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RequestInterface {

    @GET("/api/list")
    Call<ResponseBody> list();

    @GET("/api/listMP3")
    Call<ResponseBody> listMp3();

    @GET("/play")
    Call<ResponseBody> setSound(@Query("file") String fileName);

    @GET("/getVolume")
    Call<ResponseBody> getVolume();

    @GET("/setVolumeDirect")
    Call<ResponseBody> setVolumeDirect(@Query("volume") String volume);

    @GET("/api/setrotation")
    Call<ResponseBody> setrotation(@Query("rotation") String rotation);

    @GET("/api/setmode")
    Call<ResponseBody> setmode(@Query("mode") String mode);

    @GET("/api/setinterval")
    Call<ResponseBody> setinterval(@Query("interval") String interval);

    @GET("/api/delete")
    Call<ResponseBody> delete(@Query("filename") String filename);

    @GET("/deleteMP3")
    Call<ResponseBody> deleteMP3(@Query("filename") String filename);

    /**
     * Sends all QR data as query parameters, so a long base64 QR image makes the URL long.
     */
    @GET("/Displayqrcode?")
    Call<ResponseBody> getQrCode(@Query("qrcodebase64") String qrcodebase64, @Query("upiurl") String upiurl, @Query("amount") String amount, @Query("companyname") String companyname, @Query("shopnm") String shopnm);

    @GET("/DisplayWelcomeMessage?")
    Call<ResponseBody> getWelcomeStatus(@Query("img") String img, @Query("title") String title);


    /**
     * The success, fail and cancel calls take the same three parameters and differ only in their
     * endpoint.
     */
    @GET("/DisplayQRCodeSucessStatus?")
    Call<ResponseBody> getSuccessStatus(@Query("orderid") String orderid, @Query("bankrrn") String bankrrn, @Query("date") String date);

    @GET("/DisplayQRCodeFailStatus?")
    Call<ResponseBody> getFailStatus(@Query("orderid") String orderid, @Query("bankrrn") String bankrrn, @Query("date") String date);

    @GET("/DisplayQRCodeCancelStatus?")
    Call<ResponseBody> getCancelStatus(@Query("orderid") String orderid, @Query("bankrrn") String bankrrn, @Query("date") String date);


    /**
     * Each upload sends a single multipart part; the caller builds the part, including its form
     * name and file name.
     */
    @Multipart
    @POST("/upload")
    Call<ResponseBody> upload(@Part MultipartBody.Part file);

    @Multipart
    @POST("/uploadMP3")
    Call<ResponseBody> uploadMP3(@Part MultipartBody.Part file);

    @Multipart
    @POST("/upload_spiffs")
    Call<ResponseBody> upload_spiffs(@Part MultipartBody.Part file);
}
