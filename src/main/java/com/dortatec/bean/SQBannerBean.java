/*
 * Holds the banner entries, each with an image, a title and a URL, with no paging.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The community banners (unity_banner).
 */
public class SQBannerBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -8826213440178630297L;

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	/**
	 * A non-static inner class, so each banner is tied to its SQBannerBean.
	 */
	public class Data {
		private String titlepic;
		private String title;
		private String titleurl;

		public String getTitlepic() {
			return titlepic;
		}

		public String getTitle() {
			return title;
		}

		public String getTitleurl() {
			return titleurl;
		}
	}
}
