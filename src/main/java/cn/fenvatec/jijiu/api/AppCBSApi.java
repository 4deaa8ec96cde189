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

import unnamed.ApiCall;
import unnamed.FormEncoded;
import unnamed.FormField;
import unnamed.HttpGet;
import unnamed.HttpPost;
import unnamed.QueryParam;

/**
 * Every /jijiu endpoint is a form-encoded POST with the same three fields: c carries the
 * timestamp, b the request params and sign the signature, as the parameter names state. Only the
 * path and result type differ. The two WeChat calls are GETs on full URLs with query parameters
 * instead.
 */
public interface AppCBSApi {
    // 发送验证码
    @FormEncoded

    @HttpPost("/jijiu/sendcaptcha")
    ApiCall<SMSCodeResult> sendCaptcha(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 登录
    @FormEncoded

    @HttpPost("/jijiu/login")
    ApiCall<LoginResult> login(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 首页 Banner
    @FormEncoded

    @HttpPost("/jijiu/bannerList")
    ApiCall<BannerResult> mainBanners(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    /**
     * The set_qt path is served by setCt. Its result type is Object, so callers get no typed
     * fields.
     */
    @FormEncoded

    @HttpPost("/jijiu/set_qt")
    ApiCall<Object> setCt(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 视频分类
    @FormEncoded

    @HttpPost("/jijiu/category")
    ApiCall<VideoCategoryResult> videoCategory(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 急救视频列表
    @FormEncoded

    @HttpPost("/jijiu/videolist")
    ApiCall<VideoListResult> videoList(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 急救视频搜索
    @FormEncoded

    @HttpPost("/jijiu/search")
    ApiCall<VideoSearchResult> searchVideo(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 急救视频详情
    @FormEncoded

    @HttpPost("/jijiu/videoshow")
    ApiCall<VideoDetailResult> videoDetail(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 急救视频评论列表
    @FormEncoded

    @HttpPost("/jijiu/commentlist")
    ApiCall<VideoCommentListResult> videoDetailCommentList(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 急救视频评论
    @FormEncoded

    @HttpPost("/jijiu/addcomment")
    ApiCall<CommitCommentResult> commitComment(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 点赞
    @FormEncoded

    @HttpPost("/jijiu/addpraise")
    ApiCall<PraiseResult> praise(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 视频点赞
    @FormEncoded

    @HttpPost("/jijiu/adddigg")
    ApiCall<PraiseResult> adddigg(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 视频取消点赞
    @FormEncoded

    @HttpPost("/jijiu/canceldigg")
    ApiCall<PraiseResult> canceldigg(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 视频播放次数
    @FormEncoded

    @HttpPost("/jijiu/addplaytimes")
    ApiCall<VideoPlayTimesResult> videoPlayTimes(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // app 版本信息
    @FormEncoded

    @HttpPost("/jijiu/getappversion")
    ApiCall<NewVersionResult> getVersionUpdata(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 提交反馈
    @FormEncoded

    @HttpPost("/jijiu/addfeedback")
    ApiCall<FeedbackResult> commitFeedback(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 消息列表
    @FormEncoded

    @HttpPost("/jijiu/message/getlist")
    ApiCall<MessageResult> getMessageList(
            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    // 未读消息
    @FormEncoded

    @HttpPost("/jijiu/message/getcount")
    ApiCall<UnreadMessageResult> getUnreadMessage(

            @FormField("c") String timestamp,
            @FormField("b") String params,
            @FormField("sign") String sign
    );

    /**
     * First WeChat OAuth step: exchanges the authorisation code for an access token and openid.
     * grant_type is authorization_code for this exchange.
     */
    @HttpGet("https://api.weixin.qq.com/sns/oauth2/access_token")
    ApiCall<WXAccessTokenResult> getWXAccessToken(
            @QueryParam("appid") String appid,
            @QueryParam("secret") String secret,
            @QueryParam("grant_type") String grant_type,
            @QueryParam("code") String code
    );

    /**
     * Second step: needs the openid and access_token returned by getWXAccessToken.
     */
    @HttpGet("https://api.weixin.qq.com/sns/userinfo")
    ApiCall<WXUserInfoResult> getWXUserInfo(
            @QueryParam("openid") String openid,
            @QueryParam("access_token") String access_token
    );
}
