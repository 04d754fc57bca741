/*
 * Holds the posts found by a search, each with only its tid, title and HTML content, as an unpaged
 * list.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Posts found by a search (searchpost).
 */
public class SqSearchTZBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -2993305846730817758L;

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private List<SqTZBean> data;

		public List<SqTZBean> getData() {
			return data;
		}

		/**
		 * Carries no author, counters or images, unlike the post beans that come from postget.
		 */
		public class SqTZBean {
			private String tid;
			private String title;
			/** HTML. */
			private String content;

			public String getTid() {
				return tid;
			}

			public String getTitle() {
				return title;
			}

			public String getContent() {
				return content;
			}
		}
	}
}
