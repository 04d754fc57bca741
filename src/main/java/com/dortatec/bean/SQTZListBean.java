/*
 * Holds one page of community posts: Data pairs the Pagination with posts carrying author, HTML
 * content, date, counters, the like flag and image URLs. The post fields match
 * SqGameTZBean.Data.TZBean, but the two are separate classes, so code written for one cannot take
 * the other.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The community posts (postget).
 */
public class SQTZListBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -6657421805335520364L;

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private Pagination pagination;
		private List<TZBean> data;

		public Pagination getPagination() {
			return pagination;
		}

		public List<TZBean> getData() {
			return data;
		}

		public class TZBean {
			private String tid;
			private String user_id;
			private String nickname;
			private String avatar;
			private String title;
			/** HTML. */
			private String content;
			private String add_date;
			/**
			 * The counters are text, so parse them before doing arithmetic, as in
			 * Integer.parseInt(getComment_num()) + 1.
			 */
			private String show_num;
			private String comment_num;
			private String fabulous_num;
			/** "1" when the user has liked the post. */
			private String on;
			private List<String> images;

			public String getTid() {
				return tid;
			}

			public String getUser_id() {
				return user_id;
			}

			public String getNickname() {
				return nickname;
			}

			public String getAvatar() {
				return avatar;
			}

			public String getTitle() {
				return title;
			}

			public String getContent() {
				return content;
			}

			public String getAdd_date() {
				return add_date;
			}

			public String getShow_num() {
				return show_num;
			}

			public String getComment_num() {
				return comment_num;
			}

			public String getFabulous_num() {
				return fabulous_num;
			}

			/**
			 * Compare it as text, as in "1".equals(getOn()), which also copes with null.
			 */
			public String getOn() {
				return on;
			}

			public List<String> getImages() {
				return images;
			}
		}
	}
}
