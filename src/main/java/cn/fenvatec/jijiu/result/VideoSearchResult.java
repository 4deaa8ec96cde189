/*
 * Holds a search response as a list of videos, each with subject, subtitle, picture, play count,
 * duration and a list of tags, and lets each video pass through a Parcel. writeToParcel emits the
 * six strings and then the tag list, and the reading constructor consumes them in that same order.
 * On reading, the tags are filled into a fresh ArrayList, so an unparcelled video always has a
 * non-null tag list. setTags is the only mutator and swaps the list reference.
 */
package cn.fenvatec.jijiu.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.List;

public class VideoSearchResult extends YLResult {
    /**
     * getVideos returns this list itself, not a copy.
     */
    private List<Video> data;

    public List<Video> getVideos() {
        return data;
    }

    public static class Video implements Parcelable {
        private String id;
        private String subject;
        private String subtitle;
        private String litpic;
        private String playtimes;
        private String videotime;
        private List<String> tags;

        public String getId() {
            return id;
        }

        public String getLitpic() {
            return litpic;
        }

        public String getPlaytimes() {
            return playtimes;
        }

        public String getSubject() {
            return subject;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public List<String> getTags() {
            return tags;
        }

        public String getVideotime() {
            return videotime;
        }

        /**
         * Stores the given reference as is, so later changes to the caller's list show through
         * here.
         */
        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(subject);
            dest.writeString(subtitle);
            dest.writeString(litpic);
            dest.writeString(playtimes);
            dest.writeString(videotime);
            // Tags go last, after the six strings, matching the reading order below.
            dest.writeStringList(tags);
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
            subject = in.readString();
            subtitle = in.readString();
            litpic = in.readString();
            playtimes = in.readString();
            videotime = in.readString();
            // The tag list is allocated before reading because readStringList fills an existing
            // list rather than creating one.
            tags = new ArrayList<>();
            in.readStringList(tags);
        }
    }
}
