/*
 * Holds a server response listing video categories, each with a title, description and list of
 * videos, and lets categories and videos pass through Android Parcels. A Category parcel writes
 * its three strings and then its video list, which is rebuilt through Video.CREATOR. Each reading
 * constructor must consume fields in exactly the order writeToParcel emits them. Categories
 * compare equal by id and title only, and the tab container relies on that to find the tab for a
 * given category.
 */
package cn.fenvatec.jijiu.result;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class VideoListResult extends YLResult {
    /**
     * Returned as stored by getCategories, with no copy, so callers share this list.
     */
    private List<Category> data;

    public List<Category> getCategories() {
        return data;
    }

    public static class Category implements Parcelable {
        private String category_id;
        private String title;
        private String des;
        private List<Video> video_list;

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (this == o) return true;
            // A category with an empty id or title matches no other category, only itself.
            if (TextUtils.isEmpty(category_id)) return false;
            if (TextUtils.isEmpty(title)) return false;
            if (o instanceof Category) {
                Category category = (Category) o;
                // Only id and title are compared, so two categories that differ just in
                // description or videos are equal.
                return category_id.equals(category.category_id)
                        && title.equals(category.title);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Empty parts are skipped so the hash stays consistent with equals; for id "5" and a
            // null title the result is 1 * 17 + "5".hashCode() = 17 + 53 = 70.
            int hashCode = 1;
            if (!TextUtils.isEmpty(category_id)) {
                hashCode = hashCode * 17 + category_id.hashCode();
            }
            if (!TextUtils.isEmpty(title)) {
                hashCode = hashCode * 17 + title.hashCode();
            }
            return hashCode;
        }

        public Category() {
        }

        /**
         * Leaves the id null, so this category equals no other category.
         */
        public Category(String title) {
            this.title = title;
        }

        public String getId() {
            return category_id;
        }

        public String getTitle() {
            return title;
        }

        public String getDes() {
            return des;
        }

        public List<Video> getVideoList() {
            return video_list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor reads these four values back in this same order; reordering
            // one side alone corrupts every later field.
            dest.writeString(category_id);
            dest.writeString(title);
            dest.writeString(des);
            // A null list is written as a null marker, and createTypedArrayList then yields null
            // rather than an empty list.
            dest.writeTypedList(video_list);
        }

        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel source) {
                return new Category(source);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };

        public Category(Parcel in) {
            category_id = in.readString();
            title = in.readString();
            des = in.readString();
            // Each element is rebuilt with the Video reading constructor.
            video_list = in.createTypedArrayList(Video.CREATOR);
        }
    }

    public static class Video implements Parcelable {
        private String id;
        private String title;
        private String videotime;
        private String litpic;
        private String playtimes;

        public Video() {
        }

        public String getId() {
            return id;
        }

        public String getLitpic() {
            return litpic;
        }

        public String getPlaytimes() {
            return playtimes;
        }

        public String getTitle() {
            return title;
        }

        public String getVideotime() {
            return videotime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // These five strings are read back in this order by the Parcel constructor of Video.
            dest.writeString(id);
            dest.writeString(title);
            dest.writeString(videotime);
            dest.writeString(litpic);
            dest.writeString(playtimes);
        }

        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel source) {
                return new Video(source);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };

        public Video(Parcel in) {
            id = in.readString();
            title = in.readString();
            videotime = in.readString();
            litpic = in.readString();
            playtimes = in.readString();
        }
    }
}
