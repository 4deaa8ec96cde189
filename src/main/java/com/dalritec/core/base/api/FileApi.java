package com.dalritec.core.base.api;

import com.dalritec.core.base.result.DetectRouterResult;
import com.dalritec.core.base.result.UploadFileResult;
import com.dalritec.core.base.result.UploadRouterResult;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import unnamed.ApiCall;
import unnamed.FormPart;
import unnamed.HttpGet;
import unnamed.HttpPost;
import unnamed.MultipartRequest;
import unnamed.ParamMap;
import unnamed.RequestUrl;
import unnamed.StreamingBody;

public interface FileApi {

  /**
   * 上传文件
   */
  @MultipartRequest
  @HttpPost("/v1/uploadfile")
  ApiCall<UploadFileResult> uploadFile(
          @FormPart("c") RequestBody c,
          @FormPart("b") RequestBody b,
          @FormPart("sign") RequestBody sign,
          @FormPart MultipartBody.Part file
  );

  /**
   * 上传YNKP文件
   */
  @MultipartRequest
  @HttpPost("/ynkp/uploadfile")
  ApiCall<UploadFileResult> uploadFileYnkp(
          @FormPart("c") RequestBody c,
          @FormPart("b") RequestBody b,
          @FormPart("sign") RequestBody sign,
          @FormPart MultipartBody.Part file
  );

  /**
   * 上传UGC文件
   */
  @MultipartRequest
  @HttpPost("/v1/ugc/upload_bust")
  ApiCall<UploadFileResult> uploadFileUgc(
          @FormPart("c") RequestBody c,
          @FormPart("b") RequestBody b,
          @FormPart("sign") RequestBody sign,
          @FormPart MultipartBody.Part file
  );

  /**
   * 检测路由器
   */
  String sRouterBaseUrl = "http://local.ikuai8.com";
  @HttpGet("/yl/upload")
  ApiCall<DetectRouterResult> detectRouter();

  /**
   * 上传文件到路由器
   */
  @MultipartRequest
  @HttpPost("/yl/upload")
  ApiCall<UploadRouterResult> uploadFileRouter(
      @ParamMap Map<String, String> params,
      @FormPart MultipartBody.Part body
  );

  /**
   * 下载文件
   */
  @HttpGet
  @StreamingBody
  ApiCall<ResponseBody> downloadFile(
          @RequestUrl String url
  );
}
