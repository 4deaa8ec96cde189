/*
 * Holds a list of version entries plus a runtime number; both classes are Serializable so the
 * result can travel as a serialized object. Each DataBean describes one release with version code
 * and name, URLs, int flags and a list of description lines, which getApkDescription joins into
 * HTML-rendered text for display.
 */
package cn.fenvatec.jijiu.result;

import android.text.Html;

import cn.fenvatec.common.result.YLResult;

import java.io.Serializable;
import java.util.List;

public class NewVersionResult extends YLResult implements Serializable {
	private List<DataBean> data;
	private double runtime;

	public List<DataBean> getData() {
		return data;
	}

	public double getRuntime() {
		return runtime;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public void setRuntime(double runtime) {
		this.runtime = runtime;
	}

	/**
	 * Serializable too, because the outer result's list holds these beans.
	 */
	public static class DataBean implements Serializable {
		private String androidurl;
		private int app_type;
		private String create_time;
		private List<String> description;
		private int id;
		private int is_pop;
		private String name;
		private String remark;
		private int sort;
		private int update;
		private String url;
		private int version_code;
		private String version_name;

		public String getAndroidurl() {
			return androidurl;
		}

		/**
		 * Trims each description line, strips carriage returns and line feeds, joins the lines
		 * with <br /> tags and renders the result through Html.fromHtml. Example: ["Fix\ncrash ",
		 * " Faster"] becomes "Fixcrash<br />Faster", shown as two lines. A null or empty list
		 * returns an empty string.
		 */
		public CharSequence getApkDescription() {
			StringBuilder sb = new StringBuilder();
			if (description != null && description.size() > 0) {
				for (int i = 0; i < description.size(); i++) {
					if (i != 0) {
						sb.append("<br />");
					}
					String item = description.get(i).trim();
					// Line breaks inside an item are removed without adding a space, so the text
					// around them joins directly.
					item = item.replaceAll("\r", "").replaceAll("\n", "");
					sb.append(item);
				}
				// Any markup inside the items is interpreted too, since the whole joined string
				// goes through fromHtml.
				return Html.fromHtml(sb.toString());
			}
			return "";
		}

		public int getApp_type() {
			return app_type;
		}

		public String getCreate_time() {
			return create_time;
		}

		public List<String> getDescription() {
			return description;
		}

		public int getId() {
			return id;
		}

		public int getIs_pop() {
			return is_pop;
		}

		public String getName() {
			return name;
		}

		public String getRemark() {
			return remark;
		}

		public int getSort() {
			return sort;
		}

		public int getUpdate() {
			return update;
		}

		public String getUrl() {
			return url;
		}

		public int getVersion_code() {
			return version_code;
		}

		public String getVersion_name() {
			return version_name;
		}

		public void setAndroidurl(String androidurl) {
			this.androidurl = androidurl;
		}

		public void setApp_type(int app_type) {
			this.app_type = app_type;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public void setDescription(List<String> description) {
			this.description = description;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setIs_pop(int is_pop) {
			this.is_pop = is_pop;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setSort(int sort) {
			this.sort = sort;
		}

		public void setUpdate(int update) {
			this.update = update;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setVersion_code(int version_code) {
			this.version_code = version_code;
		}

		public void setVersion_name(String version_name) {
			this.version_name = version_name;
		}
	}
}
