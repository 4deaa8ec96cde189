/*
 * Declares the Retrofit service for the app's backend and for two WeChat login calls. Each backend
 * call is a form-encoded POST with the same three fields: c for the timestamp, b for the request
 * parameters and sign for a signature. Callers build these three strings the same way for every
 * endpoint, and only the path and the result type differ. Paths start with '/', which Retrofit
 * resolves against the host root of its base URL, replacing any path the base URL has. The WeChat
 * calls use absolute URLs, so they bypass the base URL, and send their values as GET query
 * parameters.
 */
package cn.fenvatec.jijiu.api;

import cn.fenvatec.jijiu.result.BannerResult;
import cn.fenvatec.jijiu.result.CommitCommentResult;
import cn.fenvatec.jijiu.result.FeedbackResult;
import cn.fenvatec.jijiu.result.LoginResult;
import cn.fenvatec.jijiu.result.MessageResult;
import cn.fenvatec.jijiu.result.NewVersionResult;
import cn.fenvatec.jijiu.result.PraiseResult;
import cn.fenvatec.jijiu.result.SMSCodeResult;
import cn.fenvatec.jijiu.result.UnreadMessageResult;
import cn.fenvatec.jijiu.result.VideoCategoryResult;
import cn.fenvatec.jijiu.result.VideoCommentListResult;
import cn.fenvatec.jijiu.result.VideoDetailResult;
import cn.fenvatec.jijiu.result.VideoListResult;
import cn.fenvatec.jijiu.result.VideoPlayTimesResult;
import cn.fenvatec.jijiu.result.VideoSearchResult;
import cn.fenvatec.jijiu.result.WXAccessTokenResult;
import cn.fenvatec.jijiu.result.WXUserInfoResult;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Each method returns an unstarted Call; the request is sent only when the caller runs execute or
 * enqueue, and one Call can be run only once.
 */
public interface AppCBSApi {
    // 发送验证码
    @FormUrlEncoded

    @POST("/jijiu/sendcaptcha")
    Call<SMSCodeResult> sendCaptcha(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 登录
    @FormUrlEncoded

    @POST("/jijiu/login")
    Call<LoginResult> login(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 首页 Banner
    @FormUrlEncoded

    @POST("/jijiu/bannerList")
    Call<BannerResult> mainBanners(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    /**
     * The result type is Object, so the reply is not mapped to any result class and callers get
     * whatever generic form the converter produces.
     */
    @FormUrlEncoded

    @POST("/jijiu/set_qt")
    Call<Object> setCt(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 视频分类
    @FormUrlEncoded

    @POST("/jijiu/category")
    Call<VideoCategoryResult> videoCategory(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 急救视频列表
    @FormUrlEncoded

    @POST("/jijiu/videolist")
    Call<VideoListResult> videoList(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 急救视频搜索
    @FormUrlEncoded

    @POST("/jijiu/search")
    Call<VideoSearchResult> searchVideo(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 急救视频详情
    @FormUrlEncoded

    @POST("/jijiu/videoshow")
    Call<VideoDetailResult> videoDetail(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 急救视频评论列表
    @FormUrlEncoded

    @POST("/jijiu/commentlist")
    Call<VideoCommentListResult> videoDetailCommentList(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 急救视频评论
    @FormUrlEncoded

    @POST("/jijiu/addcomment")
    Call<CommitCommentResult> commitComment(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 点赞
    @FormUrlEncoded

    @POST("/jijiu/addpraise")
    Call<PraiseResult> praise(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 视频点赞
    @FormUrlEncoded

    @POST("/jijiu/adddigg")
    Call<PraiseResult> adddigg(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 视频取消点赞
    @FormUrlEncoded

    @POST("/jijiu/canceldigg")
    Call<PraiseResult> canceldigg(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 视频播放次数
    @FormUrlEncoded

    @POST("/jijiu/addplaytimes")
    Call<VideoPlayTimesResult> videoPlayTimes(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // app 版本信息
    @FormUrlEncoded

    @POST("/jijiu/getappversion")
    Call<NewVersionResult> getVersionUpdata(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 提交反馈
    @FormUrlEncoded

    @POST("/jijiu/addfeedback")
    Call<FeedbackResult> commitFeedback(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 消息列表
    @FormUrlEncoded

    @POST("/jijiu/message/getlist")
    Call<MessageResult> getMessageList(
            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    // 未读消息
    @FormUrlEncoded

    @POST("/jijiu/message/getcount")
    Call<UnreadMessageResult> getUnreadMessage(

            @Field("c") String timestamp,
            @Field("b") String params,
            @Field("sign") String sign
    );

    /**
     * Exchanges an OAuth code for an access token; appid, secret, grant_type and code travel in
     * the query string of a GET, so all four are part of the request URL.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Call<WXAccessTokenResult> getWXAccessToken(
            @Query("appid") String appid,
            @Query("secret") String secret,
            @Query("grant_type") String grant_type,
            @Query("code") String code
    );

    /**
     * Needs the openid and access_token that the WeChat token exchange returns, so it can only
     * follow a successful getWXAccessToken call; both values again go in the query string.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Call<WXUserInfoResult> getWXUserInfo(
            @Query("openid") String openid,
            @Query("access_token") String access_token
    );
}
