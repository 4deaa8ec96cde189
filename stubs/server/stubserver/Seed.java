// Stand-in for the app's backend (stubs/server): the shape of the seed data file data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The seed data as Gson reads it from data.json. Field names are those of the file. Backend
 * changes some fields at run time (play counts), so every server loads its own copy.
 */
public class Seed {
    public int page_size = 10;
    public List<Category> categories = new ArrayList<>();
    public List<Doctor> doctors = new ArrayList<>();
    public List<Video> videos = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    /** Sent as it is, except that url and androidurl become absolute. */
    public JsonObject version;
    public List<User> users = new ArrayList<>();
    public List<WxUser> wechat_users = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();

    public static class Category {
        public String category_id;
        public String title;
        public String des;
        public List<Category> children = new ArrayList<>();
    }

    public static class Doctor {
        public String id;
        public String name;
        public String medical_title;
        public String hospital_name;
        public String head_image;
    }

    public static class Video {
        public String id;
        public String category_id;
        public String title;
        public String subtitle;
        public List<String> tags = new ArrayList<>();
        public String videotime;
        public int playtimes;
        /** Likes from people outside this server's memory; likes made here are added to it. */
        public int likes;
        public String pub_time;
        public String litpic;
        public String reference_url;
        public String doctor_id;
        public String description;
        public String content;
        public String share_content;
        public List<String> children = new ArrayList<>();
    }

    public static class Banner {
        public String sort_id;
        public String video_id;
        public String video_pic_url;
    }

    public static class User {
        public String uid;
        public String mobile;
        public String openid;
        public String name;
        public String head_image;
        /** A doctor who makes the videos: comments and messages from them carry isauthor 1. */
        public boolean author;
        /** "ok", "banned" (code 1002) or "refused" (code 1003). */
        public String status = "ok";
    }

    public static class WxUser {
        public String openid;
        public String nickname;
        public String headimgurl;
    }

    public static class Comment {
        public String id;
        public String video_id;
        public String uid;
        public String comment;
        public String create_time;
        /** The comment this one answers, or null. */
        public String reply_to;
    }

    public static Seed load(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Seed seed = new Gson().fromJson(in, Seed.class);
            if (seed.page_size <= 0) seed.page_size = 10;
            return seed;
        }
    }
}
