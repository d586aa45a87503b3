/*
 * Declares the Retrofit HTTP endpoints that send display content to a server: a welcome screen, a
 * payment QR code, success, cancel or failure results, and a multipart file upload. Each method
 * returns an unexecuted Call that yields the raw ResponseBody.
 */
package com.mellatix.dynamicqrcode.utils;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RequestInterface {


    @GET("/DisplayWelcomeMessage?")
   Call<ResponseBody> getWelcomeStatus(@Query("img") String img, @Query("title") String title);

    /**
     * Every argument, including the base64 QR image, is sent in the URL query string.
     */
    @GET("/Displayqrcode?")
   Call<ResponseBody> getQrCode(@Query("qrcodebase64") String qrbase, @Query("upiurl") String upiurl, @Query("amount") String amt,@Query("companyname") String companyname,@Query("shopnm") String shopnm);


   /**
    * The success, cancel and fail endpoints take the same order id, bank reference and date, and
    * differ only in path.
    */
   @GET("/DisplayQRCodeSucessStatus?")
   Call<ResponseBody> getSuccessStatus(@Query("orderid") String orderid, @Query("bankrrn") String bankrrn,@Query("date") String date);


    @GET("/DisplayQRCodeCancelStatus?")
    Call<ResponseBody> getCancelStatus(@Query("orderid") String orderid, @Query("bankrrn") String bankrrn, @Query("date") String date);


    @GET("/DisplayQRCodeFailStatus?")
    Call<ResponseBody> getFailStatus(@Query("orderid") String orderid, @Query("bankrrn") String bankrrn, @Query("date") String date);


    /**
     * The given part is sent as the body of a multipart POST.
     */
    @Multipart
    @POST("/upload")
    Call<ResponseBody> upload(
            @Part MultipartBody.Part file);

}
