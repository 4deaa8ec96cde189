/*
 * Declares the Retrofit endpoints for moving files. Three multipart uploads send the same c, b and
 * sign text parts plus one file part, each to a different server path. A GET and a multipart POST
 * share one router-side path, and a streamed GET downloads from any address.
 */
package com.dalritec.core.base.api;

import com.dalritec.core.base.result.DetectRouterResult;
import com.dalritec.core.base.result.UploadFileResult;
import com.dalritec.core.base.result.UploadRouterResult;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Part;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Multipart;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.http.Streaming;

public interface FileApi {

  /**
   * 上传文件
   */
  @Multipart
  @POST("/v1/uploadfile")
  Call<UploadFileResult> uploadFile(
          @Part("c") RequestBody c,
          @Part("b") RequestBody b,
          @Part("sign") RequestBody sign,
          @Part MultipartBody.Part file
  );

  /**
   * 上传YNKP文件
   */
  @Multipart
  @POST("/ynkp/uploadfile")
  Call<UploadFileResult> uploadFileYnkp(
          @Part("c") RequestBody c,
          @Part("b") RequestBody b,
          @Part("sign") RequestBody sign,
          @Part MultipartBody.Part file
  );

  /**
   * 上传UGC文件
   */
  @Multipart
  @POST("/v1/ugc/upload_bust")
  Call<UploadFileResult> uploadFileUgc(
          @Part("c") RequestBody c,
          @Part("b") RequestBody b,
          @Part("sign") RequestBody sign,
          @Part MultipartBody.Part file
  );

  /**
   * 检测路由器
   */
  String sRouterBaseUrl = "http://local.ikuai8.com";
  /**
   * Detection and upload are told apart only by GET versus POST on the same path. The upload sends
   * its parameters as query string entries, not as parts.
   */
  @GET("/yl/upload")
  Call<DetectRouterResult> detectRouter();

  /**
   * 上传文件到路由器
   */
  @Multipart
  @POST("/yl/upload")
  Call<UploadRouterResult> uploadFileRouter(
      @QueryMap Map<String, String> params,
      @Part MultipartBody.Part body
  );

  /**
   * 下载文件
   */
  @GET
  @Streaming
  Call<ResponseBody> downloadFile(
          @Url String url
  );
}
