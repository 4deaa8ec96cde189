/*
 * Turns the raw category list into display-ready Category objects. Three static maps, filled once
 * from the application's string resources and fixed asset URIs, supply a default title,
 * description and icon for category ids 1 to 8, 10 and 11. getCategories keeps a non-empty server
 * title and description and falls back to the maps otherwise, while the icon is never taken from
 * the entry. Category is Parcelable, so the converted list can be passed between Android
 * components.
 */
package cn.fenvatec.jijiu.result;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;
import cn.fenvatec.jijiu.R;

import com.dalritec.core.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCategoryResult extends YLResult {
    private List<Category> data;

    /**
     * Keyed by category id string; "9" and any other unlisted id have no entry, so lookups for
     * them return null.
     */
    private static final Map<String, String> sTitleMap = new HashMap<>();
    private static final Map<String, String> sDescMap = new HashMap<>();
    private static final Map<String, String> sIconMap = new HashMap<>();

    static {
        // Runs when the class first loads, so BaseApplication.getApp() must already return a
        // context by then; the strings are resolved once and keep the language in effect at that
        // moment.
        Context context = BaseApplication.getApp();
        sTitleMap.put("1", context.getString(R.string.main_video_item_title_1));
        sTitleMap.put("2", context.getString(R.string.main_video_item_title_2));
        sTitleMap.put("3", context.getString(R.string.main_video_item_title_3));
        sTitleMap.put("4", context.getString(R.string.main_video_item_title_4));
        sTitleMap.put("5", context.getString(R.string.main_video_item_title_5));
        sTitleMap.put("6", context.getString(R.string.main_video_item_title_6));
        sTitleMap.put("7", context.getString(R.string.main_video_item_title_7));
        sTitleMap.put("8", context.getString(R.string.main_video_item_title_8));
        sTitleMap.put("10", context.getString(R.string.main_video_item_title_10));
        sTitleMap.put("11", context.getString(R.string.main_video_item_title_11));

        sDescMap.put("1", context.getString(R.string.main_video_item_desc_1));
        sDescMap.put("2", context.getString(R.string.main_video_item_desc_2));
        sDescMap.put("3", context.getString(R.string.main_video_item_desc_3));
        sDescMap.put("4", context.getString(R.string.main_video_item_desc_4));
        sDescMap.put("5", context.getString(R.string.main_video_item_desc_5));
        sDescMap.put("6", context.getString(R.string.main_video_item_desc_6));
        sDescMap.put("7", context.getString(R.string.main_video_item_desc_7));
        sDescMap.put("8", context.getString(R.string.main_video_item_desc_8));
        sDescMap.put("10", context.getString(R.string.main_video_item_desc_10));
        sDescMap.put("11", context.getString(R.string.main_video_item_desc_11));

        sIconMap.put("1", "asset:///home_icon_1aid.png");
        sIconMap.put("2", "asset:///home_icon_2daily.png");
        sIconMap.put("3", "asset:///home_icon_3critically.png");
        sIconMap.put("4", "asset:///home_icon_4common.png");
        sIconMap.put("5", "asset:///home_icon_5animal.png");
        sIconMap.put("6", "asset:///home_icon_6ocean.png");
        sIconMap.put("7", "asset:///home_icon_7poison.png");
        sIconMap.put("8", "asset:///home_icon_8accident.png");
        sIconMap.put("10", "asset:///home_icon_10xinguan.png");
        sIconMap.put("11", "asset:///home_icon_11yiqing.png");
    }

    /**
     * Builds a new list on each call and leaves data untouched; data must be non-null because the
     * loop reads it directly. Example: an entry with id "3", empty title and description "x"
     * becomes id "3", the title stored for "3", description "x" and the home_icon_3critically
     * asset.
     */
    public List<Category> getCategories() {
        List<Category> categories = new ArrayList<>();
        Category category;
        for (Category originCategory : data) {
            String id = originCategory.getId();
            String title = originCategory.getTitle();
            String desc = originCategory.getDesc();
            // an empty id becomes "0" and gets empty title, description and icon
            String categoryId = TextUtils.isEmpty(id) ? "0" : id;
            // An id missing from the maps, such as "9", gives a null title or description unless
            // the server supplied one.
            title = TextUtils.isEmpty(id) ? "" : (TextUtils.isEmpty(title) ? sTitleMap.get(id) : title);
            desc = TextUtils.isEmpty(id) ? "" : (TextUtils.isEmpty(desc) ? sDescMap.get(id) : desc);
            // The icon never comes from the entry itself, so an unmapped id always gets a null
            // icon.
            String icon = TextUtils.isEmpty(id) ? "" : sIconMap.get(id);
            category = Category.newInstance(categoryId, title, desc, icon);
            categories.add(category);
        }
        return categories;
    }

    /**
     * Parcelable holder of id, title, description and icon with no setters.
     */
    public static class Category implements Parcelable {
        private String category_id;
        private String title;
        private String des;
        private String icon;

        public Category() {
        }

        /**
         * Assigns the four values directly with no defaults, so null arguments stay null.
         */
        public static Category newInstance(String categoryId, String title, String des, String icon) {
            Category category = new Category();
            category.category_id = categoryId;
            category.title = title;
            category.des = des;
            category.icon = icon;
            return category;
        }

        public String getDesc() {
            return des;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return category_id;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Write order must match the read order in Category(Parcel), id, title, description,
            // icon, because strings are read back by position; a mismatch silently swaps fields.
            parcel.writeString(category_id);
            parcel.writeString(title);
            parcel.writeString(des);
            parcel.writeString(icon);
        }

        public static final Creator<Category> CREATOR
                = new Creator<Category>() {
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            public Category[] newArray(int size) {
                return new Category[size];
            }
        };

        public Category(Parcel parcel){
            category_id = parcel.readString();
            title = parcel.readString();
            des = parcel.readString();
            icon = parcel.readString();
        }
    }
}
