/*
 * Wraps one video's detail payload and exposes its string fields through getters that fall back to
 * an empty string when the payload is absent, while getDoctor returns null then. getVideos
 * flattens the detail into a list: a Video built from the top-level fields comes first, followed
 * by any child videos. Video is Parcelable so that list can be passed between Android components,
 * and Doctor's getters turn null or empty values into an empty string.
 */
package cn.fenvatec.jijiu.result;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailResult extends YLResult {
	private Data data;

	public String getCommentsCount() {
		// The fallback covers only a missing payload; a present payload with a null field still
		// returns null.
		return data == null ? "" : data.comments_count;
	}

	public String getContent() {
		return data == null ? "" : data.content;
	}

	public String getDescription() {
		return data == null ? "" : data.description;
	}

	public Doctor getDoctor() {
		// Returns null both without a payload and when the payload has no doctor info.
		return data == null ? null : data.doctor_info;
	}

	public String getId() {
		return data == null ? "" : data.id;
	}

	public String getLikes() {
		return data == null ? "" : data.likes;
	}

	public String getLitpic() {
		return data == null ? "" : data.litpic;
	}

	public String getPlaytimes() {
		return data == null ? "" : data.playtimes;
	}

	public String getPubTime() {
		return data == null ? "" : data.pub_time;
	}

	public String getReferenceUrl() {
		return data == null ? "" : data.reference_url;
	}
	public String getShareContent() {
		return data == null ? "" : data.share_content;
	}

	public String getSubtitle() {
		return data == null ? "" : data.subtitle;
	}

	public String getTitle() {
		return data == null ? "" : data.title;
	}

	/**
	 * Builds a new list on each call. The first entry copies this detail's own fields through the
	 * getters, so even without a payload the list holds one Video with empty-string fields.
	 * Example: a detail with two children gives three entries, itself first. Children are added by
	 * reference, not copied.
	 */
	public List<Video> getVideos() {
		List<Video> videos = new ArrayList<>();
		// 它自己
		Video video = new Video();
		video.id = getId();
		video.title = getTitle();
		video.subtitle = getSubtitle();
		video.litpic = getLitpic();
		video.videotime = getVideotime();
		video.playtimes = getPlaytimes();
		video.reference_url = getReferenceUrl();
		videos.add(video);
		// 它的子视频
		List<Video> children = data == null ? null : data.children;
		if (children != null) {
			videos.addAll(children);
		}
		return videos;
	}

	public String getVideotime() {
		return data == null ? "" : data.videotime;
	}

	public String getWapUrl() {
		return data == null ? "" : data.wap_url;
	}

	public static class Doctor {
		private String head_image;
		private String hospital_name;
		private String medical_title;
		private String name;

		public String getHeadImage() {
			// Maps null as well as empty to "", so callers never receive null from Doctor getters.
			return TextUtils.isEmpty(head_image) ? "" : head_image;
		}

		public String getHospitalName() {
			return TextUtils.isEmpty(hospital_name) ? "" : hospital_name;
		}

		public String getMedicalTitle() {
			return TextUtils.isEmpty(medical_title) ? "" : medical_title;
		}

		public String getName() {
			return TextUtils.isEmpty(name) ? "" : name;
		}
	}

	/**
	 * Parcelable item with no setters; getVideos fills it through direct field access, and
	 * Video(Parcel) restores it.
	 */
	public static class Video implements Parcelable {
		private String id;
		private String title;
		private String subtitle;
		private String litpic;
		private String videotime;
		private String playtimes;
		private String reference_url;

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

		public String getReferenceUrl() {
			return reference_url;
		}

		public String getSubtitle() {
			return subtitle;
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
		public void writeToParcel(Parcel parcel, int i) {
			// Write order must match the read order in Video(Parcel): id, title, subtitle, litpic,
			// videotime, playtimes, reference_url; a mismatch silently swaps fields.
			parcel.writeString(id);
			parcel.writeString(title);
			parcel.writeString(subtitle);
			parcel.writeString(litpic);
			parcel.writeString(videotime);
			parcel.writeString(playtimes);
			parcel.writeString(reference_url);
		}

		/**
		 * Android looks up this static CREATOR field to rebuild Video objects from a Parcel.
		 */
		public static final Creator<Video> CREATOR
				= new Creator<Video>() {
			public Video createFromParcel(Parcel in) {
				return new Video(in);
			}

			public Video[] newArray(int size) {
				return new Video[size];
			}
		};

		public Video(Parcel parcel){
			id = parcel.readString();
			title = parcel.readString();
			subtitle = parcel.readString();
			litpic = parcel.readString();
			videotime = parcel.readString();
			playtimes = parcel.readString();
			reference_url = parcel.readString();
		}
	}

	/**
	 * Full detail payload; children holds the sub-videos that getVideos appends after the main
	 * entry.
	 */
	public static class Data {
		private String comments_count;
		private String content;
		private String description;
		private String id;
		private String likes;
		private String litpic;
		private String playtimes;
		private String pub_time;
		private String reference_url;
		private String share_content;
		private String subtitle;
		private String title;
		private String videotime;
		private String wap_url;
		private Doctor doctor_info;
		private List<Video> children;

		private Data() {
		}
	}
}
