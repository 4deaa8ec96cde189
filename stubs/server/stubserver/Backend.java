// Stand-in for the app's backend (stubs/server): the endpoints of AppCBSApi, worked out in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server side of AppCBSApi. Every /jijiu call comes in as the decoded form (c, b, sign); b is
 * the JSON of the caller's params plus uid/token when logged in and client_id. The reply is the
 * envelope {"code","msg","data"}: code 0 is success, 1 an ordinary error, 1001 kicked off (the
 * token was replaced by a newer login), 1002 banned, 1003 refused. Media and page paths in the
 * data are made absolute on the host the request came to (origin), so any base URL the app picks
 * gets links back to itself. All state lives in this object; every public method is synchronized
 * because the server answers on several threads.
 */
public class Backend {
    public static final int OK = 0;
    public static final int ERROR = 1;
    public static final int SHOT_OFF = 1001;
    public static final int BANNED = 1002;
    public static final int REJECT = 1003;

    /** A message for a reply (type 1) or a like (type 2) on someone's comment. */
    public static class Message {
        public String id;
        public String toUid;
        public String fromUid;
        public String videoId;
        public String commentId;
        public String content;
        public String replyContent;
        public String createTime;
        public int type;
        public boolean read;
    }

    /** One piece of feedback as the app sent it. */
    public static class Feedback {
        public final String uid;
        public final String content;
        public final String mobile;
        public final String time;

        Feedback(String uid, String content, String mobile, String time) {
            this.uid = uid;
            this.content = content;
            this.mobile = mobile;
            this.time = time;
        }

        @Override
        public String toString() {
            return "Feedback{uid=" + uid + ", content=" + content + ", mobile=" + mobile + "}";
        }
    }

    private final Seed seed;
    private final int pageSize;
    private final Map<String, Seed.Video> videos = new LinkedHashMap<>();
    private final Map<String, Seed.Doctor> doctors = new HashMap<>();
    private final Map<String, Seed.User> users = new LinkedHashMap<>();
    private final Map<String, Seed.WxUser> wxUsers = new HashMap<>();
    /** Oldest first. */
    private final List<Seed.Comment> comments = new ArrayList<>();
    /** Oldest first. */
    private final List<Message> messages = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();          // uid -> current token
    private final Map<String, String> smsCodes = new HashMap<>();        // mobile -> code not yet used
    private final Map<String, String> lastSmsCodes = new HashMap<>();    // mobile -> last code sent
    private final Map<String, Set<String>> videoLikes = new HashMap<>(); // video id -> who liked
    private final Map<String, Set<String>> commentLikes = new HashMap<>(); // comment id -> uids
    private final Map<String, String> wxTokens = new HashMap<>();        // access_token -> openid
    private final Set<String> usedWxCodes = new HashSet<>();
    private final Random random = new Random();
    private boolean commentsClosed;
    private int lastUid;
    private int lastCommentId;
    private int lastMessageId;
    private String failPath;
    private int failCode;
    private String failMsg;

    public Backend(Seed seed) {
        this.seed = seed;
        this.pageSize = seed.page_size;
        for (Seed.Video v : seed.videos) videos.put(v.id, v);
        for (Seed.Doctor d : seed.doctors) doctors.put(d.id, d);
        for (Seed.User u : seed.users) {
            users.put(u.uid, u);
            lastUid = Math.max(lastUid, toInt(u.uid, 0));
        }
        for (Seed.WxUser w : seed.wechat_users) wxUsers.put(w.openid, w);
        for (Seed.Comment c : seed.comments) {
            comments.add(c);
            lastCommentId = Math.max(lastCommentId, toInt(c.id, 0));
        }
    }

    // ---------------------------------------------------------------- the /jijiu endpoints

    /** Answers one POST to an AppCBSApi path; form holds the decoded fields c, b and sign. */
    public synchronized JsonObject api(String path, Map<String, String> form, String origin) {
        if (failPath != null && (failPath.isEmpty() || failPath.equals(path))) {
            JsonObject forced = reply(failCode, failMsg, null);
            failPath = null;
            return forced;
        }
        Map<String, String> p;
        try {
            p = params(form.get("b"));
        } catch (RuntimeException e) {
            return reply(ERROR, "参数错误", null);
        }

        // The two sign-in calls stand on their own; everything else checks a token if one is sent.
        Seed.User me = null;
        if (!path.equals("/jijiu/sendcaptcha") && !path.equals("/jijiu/login")) {
            String uid = p.get("uid");
            if (!isEmpty(uid)) {
                me = users.get(uid);
                String token = tokens.get(uid);
                if (me == null || token == null || !token.equals(p.get("token"))) {
                    return reply(SHOT_OFF, "您的账号已在其他设备登录，请重新登录", null);
                }
                JsonObject refused = statusError(me);
                if (refused != null) return refused;
            }
        }

        switch (path) {
            case "/jijiu/sendcaptcha": return sendCaptcha(p);
            case "/jijiu/login": return login(p, origin);
            case "/jijiu/bannerList": return banners(origin);
            case "/jijiu/set_qt": return setCommentSwitch(p);
            case "/jijiu/category": return categories();
            case "/jijiu/videolist": return videoList(p, origin);
            case "/jijiu/search": return search(p, origin);
            case "/jijiu/videoshow": return videoDetail(p, origin);
            case "/jijiu/commentlist": return commentList(p, me, origin);
            case "/jijiu/addcomment": return addComment(p, me, origin);
            case "/jijiu/addpraise": return praise(p, me);
            case "/jijiu/adddigg": return addDigg(p, me);
            case "/jijiu/canceldigg": return cancelDigg(p, me);
            case "/jijiu/addplaytimes": return addPlayTimes(p);
            case "/jijiu/getappversion": return version(p, origin);
            case "/jijiu/addfeedback": return addFeedback(p, me);
            case "/jijiu/message/getlist": return messageList(p, me, origin);
            case "/jijiu/message/getcount": return unreadCount(me);
            default: return reply(ERROR, "接口不存在: " + path, null);
        }
    }

    private JsonObject sendCaptcha(Map<String, String> p) {
        String mobile = trim(p.get("mobile"));
        if (!mobile.matches("1\\d{10}")) return reply(ERROR, "请输入正确的手机号", null);
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        lastSmsCodes.put(mobile, code);
        // No SMS goes out here: the code is only printed to standard output and kept for
        // lastSmsCode, though the reply still says it was sent.
        log("SMS code for " + mobile + ": " + code);
        return reply(OK, "验证码已发送", null);
    }

    private JsonObject login(Map<String, String> p, String origin) {
        Seed.User user;
        String type = p.get("type");
        if ("1".equals(type)) {
            String mobile = trim(p.get("mobile"));
            String expected = smsCodes.get(mobile);
            if (expected == null || !expected.equals(trim(p.get("code")))) {
                return reply(ERROR, "验证码错误", null);
            }
            smsCodes.remove(mobile);
            user = userByMobile(mobile);
            if (user == null) {
                String tail = mobile.substring(Math.max(0, mobile.length() - 4));
                user = newUser("用户" + tail, null);
                user.mobile = mobile;
            }
        } else if ("2".equals(type)) {
            String openid = trim(p.get("third_uid"));
            if (openid.isEmpty()) return reply(ERROR, "微信登录失败", null);
            user = userByOpenid(openid);
            if (user == null) {
                user = newUser(p.get("third_name"), p.get("head_image"));
                user.openid = openid;
            }
        } else {
            return reply(ERROR, "不支持的登录方式", null);
        }
        JsonObject refused = statusError(user);
        if (refused != null) return refused;

        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        data.addProperty("token", signIn(user));
        data.addProperty("name", user.name);
        data.addProperty("head_image", url(origin, user.head_image));
        data.addProperty("jpushTag", "jijiu_user_" + user.uid);
        return reply(OK, "登录成功", data);
    }

    private JsonObject banners(String origin) {
        JsonArray data = new JsonArray();
        for (Seed.Banner b : seed.banners) {
            JsonObject o = new JsonObject();
            o.addProperty("sort_id", b.sort_id);
            o.addProperty("video_id", b.video_id);
            o.addProperty("video_pic_url", url(origin, b.video_pic_url));
            data.add(o);
        }
        return reply(OK, "", data);
    }

    /** ct is the app's state before the switch ("1" = closed); the switch flips it. */
    private JsonObject setCommentSwitch(Map<String, String> p) {
        commentsClosed = !"1".equals(p.get("ct"));
        JsonObject data = new JsonObject();
        data.addProperty("ct", commentsClosed ? "1" : "0");
        return reply(OK, commentsClosed ? "评论已关闭" : "评论已开启", data);
    }

    private JsonObject categories() {
        JsonArray data = new JsonArray();
        for (Seed.Category c : seed.categories) {
            JsonObject o = new JsonObject();
            o.addProperty("category_id", c.category_id);
            o.addProperty("title", c.title);
            o.addProperty("des", c.des);
            data.add(o);
        }
        return reply(OK, "", data);
    }

    /** The sub-categories of top category cid_1, each with its videos (a top category without
     *  sub-categories stands for itself). No paging. */
    private JsonObject videoList(Map<String, String> p, String origin) {
        Seed.Category top = null;
        for (Seed.Category c : seed.categories) {
            if (c.category_id.equals(p.get("cid_1"))) top = c;
        }
        if (top == null) return reply(ERROR, "分类不存在", null);
        List<Seed.Category> groups = top.children == null || top.children.isEmpty()
                ? List.of(top) : top.children;
        JsonArray data = new JsonArray();
        for (Seed.Category group : groups) {
            JsonArray list = new JsonArray();
            for (Seed.Video v : videos.values()) {
                if (!group.category_id.equals(v.category_id)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", v.id);
                o.addProperty("title", v.title);
                o.addProperty("videotime", v.videotime);
                o.addProperty("litpic", url(origin, v.litpic));
                o.addProperty("playtimes", String.valueOf(v.playtimes));
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("category_id", group.category_id);
            o.addProperty("title", group.title);
            o.addProperty("des", group.des);
            o.add("video_list", list);
            data.add(o);
        }
        return reply(OK, "", data);
    }

    /** Videos whose title, subtitle, description or tags contain q; the hit is highlighted. */
    private JsonObject search(Map<String, String> p, String origin) {
        String q = trim(p.get("q"));
        if (q.isEmpty()) return reply(ERROR, "请输入搜索内容", null);
        String needle = q.toLowerCase(Locale.ROOT);
        List<Seed.Video> hits = new ArrayList<>();
        for (Seed.Video v : videos.values()) {
            StringBuilder text = new StringBuilder();
            text.append(v.title).append('\n').append(v.subtitle).append('\n').append(v.description);
            for (String tag : v.tags) text.append('\n').append(tag);
            if (text.toString().toLowerCase(Locale.ROOT).contains(needle)) hits.add(v);
        }
        JsonArray data = new JsonArray();
        for (Seed.Video v : page(hits, p.get("page"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", v.id);
            o.addProperty("subject", highlight(v.title, q));
            o.addProperty("subtitle", v.subtitle);
            o.addProperty("litpic", url(origin, v.litpic));
            o.addProperty("playtimes", String.valueOf(v.playtimes));
            o.addProperty("videotime", v.videotime);
            JsonArray tags = new JsonArray();
            for (String tag : v.tags) tags.add(highlight(tag, q));
            o.add("tags", tags);
            data.add(o);
        }
        return reply(OK, "", data);
    }

    private JsonObject videoDetail(Map<String, String> p, String origin) {
        Seed.Video v = videos.get(p.get("id"));
        if (v == null) return reply(ERROR, "视频不存在", null);
        JsonObject data = new JsonObject();
        data.addProperty("id", v.id);
        data.addProperty("title", v.title);
        data.addProperty("subtitle", v.subtitle);
        data.addProperty("litpic", url(origin, v.litpic));
        data.addProperty("videotime", v.videotime);
        data.addProperty("playtimes", String.valueOf(v.playtimes));
        data.addProperty("reference_url", url(origin, v.reference_url));
        data.addProperty("likes", String.valueOf(likes(v)));
        data.addProperty("comments_count", String.valueOf(commentsOf(v.id).size()));
        data.addProperty("share_content", v.share_content);
        data.addProperty("wap_url", origin + "/jijiu/share?id=" + v.id);
        data.addProperty("content", v.content);
        data.addProperty("description", v.description);
        data.addProperty("pub_time", v.pub_time);
        Seed.Doctor d = doctors.get(v.doctor_id);
        if (d != null) {
            JsonObject doctor = new JsonObject();
            doctor.addProperty("name", d.name);
            doctor.addProperty("medical_title", d.medical_title);
            doctor.addProperty("hospital_name", d.hospital_name);
            doctor.addProperty("head_image", url(origin, d.head_image));
            data.add("doctor_info", doctor);
        }
        JsonArray children = new JsonArray();
        for (String childId : v.children) {
            Seed.Video c = videos.get(childId);
            if (c == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("title", c.title);
            o.addProperty("subtitle", c.subtitle);
            o.addProperty("litpic", url(origin, c.litpic));
            o.addProperty("videotime", c.videotime);
            o.addProperty("playtimes", String.valueOf(c.playtimes));
            o.addProperty("reference_url", url(origin, c.reference_url));
            children.add(o);
        }
        data.add("children", children);
        return reply(OK, "", data);
    }

    /** Newest first, paged. commentid (from a message) is pinned as listheader on page 1 and
     *  left out of the list on every page. */
    private JsonObject commentList(Map<String, String> p, Seed.User me, String origin) {
        String videoId = p.get("video_id");
        if (!videos.containsKey(videoId)) return reply(ERROR, "视频不存在", null);
        List<Seed.Comment> all = commentsOf(videoId);
        Seed.Comment pinned = null;
        List<Seed.Comment> rest = new ArrayList<>();
        for (Seed.Comment c : all) {
            if (c.id.equals(p.get("commentid"))) pinned = c;
            else rest.add(c);
        }
        JsonArray list = new JsonArray();
        for (Seed.Comment c : page(rest, p.get("page"))) list.add(commentJson(c, me, origin));
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(all.size()));
        data.add("list", list);
        if (pinned != null && toInt(p.get("page"), 1) <= 1) {
            data.add("listheader", commentJson(pinned, me, origin));
        }
        return reply(OK, "", data);
    }

    private JsonObject addComment(Map<String, String> p, Seed.User me, String origin) {
        if (me == null) return reply(ERROR, "请先登录", null);
        if (commentsClosed) return reply(ERROR, "评论功能已关闭", null);
        String videoId = first(p, "video_id", "VideoId", "id");
        if (!videos.containsKey(videoId)) return reply(ERROR, "视频不存在", null);
        String text = trim(first(p, "comment", "content"));
        if (text.isEmpty()) return reply(ERROR, "评论内容不能为空", null);
        String replyTo = first(p, "commentid", "comment_id");
        Seed.Comment target = null;
        if (!isEmpty(replyTo)) {
            target = comment(replyTo);
            if (target == null || !target.video_id.equals(videoId)) {
                return reply(ERROR, "回复的评论不存在", null);
            }
        }
        Seed.Comment c = new Seed.Comment();
        c.id = String.valueOf(++lastCommentId);
        c.video_id = videoId;
        c.uid = me.uid;
        c.comment = text;
        c.create_time = now();
        c.reply_to = target == null ? null : target.id;
        comments.add(c);
        if (target != null && !target.uid.equals(me.uid)) {
            addMessage(1, me, target.uid, c.id, videoId, text, target.comment);
        }
        return reply(OK, "评论成功", commentJson(c, me, origin));
    }

    /** A like counts once per user, or once per client_id for someone not logged in. */
    private JsonObject praise(Map<String, String> p, Seed.User me) {
        Seed.Video v = videos.get(p.get("id"));
        if (v == null) return reply(ERROR, "视频不存在", null);
        String who = me != null ? "uid:" + me.uid
                : !isEmpty(p.get("client_id")) ? "client:" + p.get("client_id")
                : "anonymous:" + random.nextLong();
        Set<String> likers = videoLikes.computeIfAbsent(v.id, k -> new HashSet<>());
        if (!likers.add(who)) return reply(ERROR, "您已经赞过了", null);
        JsonObject data = new JsonObject();
        data.addProperty("likes", String.valueOf(likes(v)));
        return reply(OK, "点赞成功", data);
    }

    private JsonObject addDigg(Map<String, String> p, Seed.User me) {
        if (me == null) return reply(ERROR, "请先登录", null);
        Seed.Comment c = comment(p.get("comment_id"));
        if (c == null) return reply(ERROR, "评论不存在", null);
        Set<String> likers = commentLikes.computeIfAbsent(c.id, k -> new HashSet<>());
        if (!likers.add(me.uid)) return reply(ERROR, "您已经赞过了", null);
        if (!c.uid.equals(me.uid)) addMessage(2, me, c.uid, c.id, c.video_id, c.comment, "");
        JsonObject data = new JsonObject();
        data.addProperty("diggs", likers.size());
        return reply(OK, "点赞成功", data);
    }

    private JsonObject cancelDigg(Map<String, String> p, Seed.User me) {
        if (me == null) return reply(ERROR, "请先登录", null);
        Seed.Comment c = comment(p.get("comment_id"));
        if (c == null) return reply(ERROR, "评论不存在", null);
        Set<String> likers = commentLikes.computeIfAbsent(c.id, k -> new HashSet<>());
        if (!likers.remove(me.uid)) return reply(ERROR, "您还没有赞过", null);
        JsonObject data = new JsonObject();
        data.addProperty("diggs", likers.size());
        return reply(OK, "已取消", data);
    }

    private JsonObject addPlayTimes(Map<String, String> p) {
        Seed.Video v = videos.get(p.get("id"));
        if (v == null) return reply(ERROR, "视频不存在", null);
        v.playtimes++;
        JsonObject data = new JsonObject();
        data.addProperty("playtimes", String.valueOf(v.playtimes));
        return reply(OK, "", data);
    }

    /** The version record; empty when the app says it already has that version or a newer one. */
    private JsonObject version(Map<String, String> p, String origin) {
        long start = System.nanoTime();
        JsonArray data = new JsonArray();
        if (seed.version != null) {
            JsonObject v = seed.version.deepCopy();
            for (String key : new String[] {"url", "androidurl"}) {
                if (v.has(key)) v.addProperty(key, url(origin, v.get(key).getAsString()));
            }
            int have = toInt(first(p, "version_code", "versionCode"), 0);
            int offered = v.has("version_code") ? v.get("version_code").getAsInt() : 0;
            if (have < offered) data.add(v);
        }
        JsonObject reply = reply(OK, "", data);
        reply.addProperty("runtime", (System.nanoTime() - start) / 1e9);
        return reply;
    }

    private JsonObject addFeedback(Map<String, String> p, Seed.User me) {
        String content = trim(p.get("content"));
        String mobile = trim(p.get("mobile"));
        if (content.isEmpty() && mobile.isEmpty()) return reply(ERROR, "请填写反馈内容", null);
        feedback.add(new Feedback(me == null ? null : me.uid, content, mobile, now()));
        log("feedback: " + content + " / " + mobile);
        return reply(OK, "提交成功，感谢您的反馈", null);
    }

    /** My messages, newest first. Listing page 1 reports the unread count and marks all read. */
    private JsonObject messageList(Map<String, String> p, Seed.User me, String origin) {
        if (me == null) return reply(ERROR, "请先登录", null);
        List<Message> mine = messagesTo(me.uid);
        int unread = 0;
        for (Message m : mine) if (!m.read) unread++;
        JsonArray list = new JsonArray();
        for (Message m : page(mine, p.get("page"))) {
            Seed.User from = users.get(m.fromUid);
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("comment_id", m.commentId);
            o.addProperty("video_id", m.videoId);
            o.addProperty("username", from == null ? "" : from.name);
            o.addProperty("head_image", from == null ? "" : url(origin, from.head_image));
            o.addProperty("content", m.content);
            o.addProperty("reply_content", m.replyContent);
            o.addProperty("create_time", m.createTime);
            o.addProperty("isauthor", from != null && from.author ? 1 : 0);
            o.addProperty("status", m.read ? 1 : 0);
            o.addProperty("type", m.type);
            o.addProperty("type_str", m.type == 1 ? "回复" : "点赞");
            list.add(o);
        }
        boolean firstPage = toInt(p.get("page"), 1) <= 1;
        if (firstPage) for (Message m : mine) m.read = true;
        JsonObject data = new JsonObject();
        data.addProperty("count", mine.size());
        data.addProperty("unread", firstPage ? unread : 0);
        data.add("list", list);
        return reply(OK, "", data);
    }

    private JsonObject unreadCount(Seed.User me) {
        int unread = 0;
        if (me != null) for (Message m : messagesTo(me.uid)) if (!m.read) unread++;
        JsonObject data = new JsonObject();
        data.addProperty("count", unread);
        data.addProperty("unread", unread);
        return reply(OK, "", data);
    }

    // ---------------------------------------------------------------- WeChat's sign-in service

    /** GET /sns/oauth2/access_token: a code is good once; openid is "wx-" + code. */
    public synchronized JsonObject wxAccessToken(Map<String, String> query) {
        // Only code and grant_type are checked here. WeChat's access_token endpoint also needs the
        // app's appid and secret, which this method never reads. The openid is built from the code
        // itself: code "abc" gives openid "wx-abc". So two sign-ins with different codes become
        // two different users, where WeChat gives the same person the same openid for an app every
        // time.
        String code = trim(query.get("code"));
        if (code.isEmpty() || !"authorization_code".equals(query.get("grant_type"))) {
            return wxError(40029, "invalid code");
        }
        if (!usedWxCodes.add(code)) return wxError(40163, "code been used");
        String openid = "wx-" + code;
        String token = "at-" + randomHex();
        wxTokens.put(token, openid);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        // expires_in says 7200 seconds, as WeChat does. The token kept in wxTokens never expires
        // here, though, and stays valid until the process ends.
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", "rt-" + randomHex());
        o.addProperty("openid", openid);
        o.addProperty("scope", "snsapi_userinfo");
        return o;
    }

    /** GET /sns/userinfo: the profile of openid, if access_token was issued for it. */
    public synchronized JsonObject wxUserInfo(Map<String, String> query, String origin) {
        String openid = trim(query.get("openid"));
        if (!openid.equals(wxTokens.get(query.get("access_token")))) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        Seed.WxUser w = wxUsers.get(openid);
        JsonObject o = new JsonObject();
        o.addProperty("openid", openid);
        o.addProperty("nickname", w != null ? w.nickname : "微信用户" + openid.substring(Math.max(0, openid.length() - 4)));
        o.addProperty("sex", 0);
        o.addProperty("province", "");
        o.addProperty("city", "");
        o.addProperty("country", "CN");
        // The avatar link points back at the host the request came to. WeChat's headimgurl points
        // at WeChat's own image host instead.
        o.addProperty("headimgurl", url(origin, w != null ? w.headimgurl : "/media/avatar/" + openid + ".png"));
        o.add("privilege", new JsonArray());
        o.addProperty("unionid", "union-" + openid);
        return o;
    }

    private static JsonObject wxError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    // ---------------------------------------------------------------- for the web pages

    public synchronized Seed.Video video(String id) {
        return videos.get(id);
    }

    public synchronized List<Seed.Video> videos() {
        return new ArrayList<>(videos.values());
    }

    public synchronized Seed.Doctor doctor(String id) {
        return doctors.get(id);
    }

    /** The APK path of the version record (relative or absolute, as in the data). */
    public synchronized String apkUrl() {
        return seed.version != null && seed.version.has("url") ? seed.version.get("url").getAsString() : null;
    }

    // ---------------------------------------------------------------- test hooks

    /** The last SMS code sent to this phone number, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    /** Feedback received so far, oldest first. */
    public synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The next reply on path (null = any /jijiu path) carries this code and msg instead. */
    public synchronized void failNext(String path, int code, String msg) {
        failPath = path == null ? "" : path;
        failCode = code;
        failMsg = msg;
    }

    /** Signs the user of this phone number in "on another device": a new token replaces the one
     *  the app holds, so the app's next call gets 1001. Returns the new token, or null. */
    public synchronized String signInElsewhere(String mobile) {
        Seed.User user = userByMobile(mobile);
        return user == null ? null : signIn(user);
    }

    /** The comment switch as last set through /jijiu/set_qt. */
    public synchronized boolean commentsClosed() {
        return commentsClosed;
    }

    // ---------------------------------------------------------------- helpers

    private String signIn(Seed.User user) {
        String token = randomHex() + randomHex();
        tokens.put(user.uid, token);
        return token;
    }

    private Seed.User newUser(String name, String headImage) {
        Seed.User u = new Seed.User();
        u.uid = String.valueOf(++lastUid);
        u.name = isEmpty(name) ? "用户" + u.uid : name;
        u.head_image = isEmpty(headImage) ? "/media/avatar/u" + u.uid + ".png" : headImage;
        users.put(u.uid, u);
        return u;
    }

    private Seed.User userByMobile(String mobile) {
        for (Seed.User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    private Seed.User userByOpenid(String openid) {
        for (Seed.User u : users.values()) if (openid.equals(u.openid)) return u;
        return null;
    }

    private static JsonObject statusError(Seed.User u) {
        if ("banned".equals(u.status)) return reply(BANNED, "您的账号已被封禁", null);
        if ("refused".equals(u.status)) return reply(REJECT, "服务已拒绝，请联系客服", null);
        return null;
    }

    private void addMessage(int type, Seed.User from, String toUid, String commentId, String videoId,
                            String content, String replyContent) {
        Message m = new Message();
        m.id = String.valueOf(++lastMessageId);
        m.type = type;
        m.fromUid = from.uid;
        m.toUid = toUid;
        m.commentId = commentId;
        m.videoId = videoId;
        m.content = content;
        m.replyContent = replyContent;
        m.createTime = now();
        messages.add(m);
    }

    private List<Message> messagesTo(String uid) {
        List<Message> mine = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).toUid.equals(uid)) mine.add(messages.get(i));
        }
        return mine;
    }

    private Seed.Comment comment(String id) {
        for (Seed.Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    /** The comments of a video, newest first. */
    private List<Seed.Comment> commentsOf(String videoId) {
        List<Seed.Comment> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).video_id.equals(videoId)) list.add(comments.get(i));
        }
        return list;
    }

    private JsonObject commentJson(Seed.Comment c, Seed.User me, String origin) {
        Set<String> likers = commentLikes.getOrDefault(c.id, Set.of());
        JsonObject o = commentBase(c, origin);
        o.addProperty("diggs", likers.size());
        o.addProperty("diggstatus", me != null && likers.contains(me.uid) ? 1 : 0);
        Seed.Comment target = c.reply_to == null ? null : comment(c.reply_to);
        if (target != null) o.add("replyinfo", commentBase(target, origin));
        return o;
    }

    private JsonObject commentBase(Seed.Comment c, String origin) {
        Seed.User author = users.get(c.uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("video_id", c.video_id);
        o.addProperty("username", author == null ? "" : author.name);
        o.addProperty("head_image", author == null ? "" : url(origin, author.head_image));
        o.addProperty("comment", c.comment);
        o.addProperty("create_time", c.create_time);
        o.addProperty("isauthor", author != null && author.author ? 1 : 0);
        return o;
    }

    private int likes(Seed.Video v) {
        return v.likes + videoLikes.getOrDefault(v.id, Set.of()).size();
    }

    /** Page number 1.. of the list; an empty list past the end. */
    private <T> List<T> page(List<T> all, String page) {
        int from = (Math.max(1, toInt(page, 1)) - 1) * pageSize;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private static String highlight(String text, String q) {
        if (text == null) return "";
        Matcher m = Pattern.compile(Pattern.quote(q), Pattern.CASE_INSENSITIVE).matcher(text);
        return m.replaceAll(r -> "<font color=\"#E53935\">" + Matcher.quoteReplacement(r.group()) + "</font>");
    }

    /** The values of the JSON object b as strings (numbers and booleans too). */
    private static Map<String, String> params(String b) {
        Map<String, String> p = new HashMap<>();
        if (isEmpty(b)) return p;
        JsonObject o = JsonParser.parseString(b).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
        }
        return p;
    }

    static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    /** A path of this server made absolute on origin; full URLs stay as they are. */
    static String url(String origin, String path) {
        if (isEmpty(path)) return "";
        return path.startsWith("/") ? origin + path : path;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String key : keys) if (!isEmpty(p.get(key))) return p.get(key);
        return null;
    }

    private String randomHex() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static void log(String line) {
        System.out.println("[StubServer] " + line);
    }
}
