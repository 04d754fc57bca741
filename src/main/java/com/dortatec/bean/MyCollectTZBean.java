/*
 * Holds the user's own or collected posts, each with author, HTML content, date, counters and
 * image URLs, as a list with no pagination.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's collected posts (collpost) or own posts (postget?my=1).
 */
public class MyCollectTZBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 7795346671180622853L;

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private List<SqCollectTZInfo> data;

		public List<SqCollectTZInfo> getData() {
			return data;
		}

		public class SqCollectTZInfo {
			private String tid;
			private String user_id;
			private String nickname;
			private String avatar;
			private String title;
			/** HTML. */
			private String content;
			/**
			 * The date key is t_add_date here but add_date in SQTZListBean, so the two post types
			 * cannot share a reader by field name.
			 */
			private String t_add_date;
			/**
			 * The counters are text, so parse them before doing arithmetic, as in
			 * Integer.parseInt(getShow_num()) + 1.
			 */
			private String show_num;
			private String comment_num;
			private String fabulous_num;
			/**
			 * Unlike the postget post beans, there is no on flag here, so a post's liked state is
			 * not available.
			 */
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

			public String getT_add_date() {
				return t_add_date;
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

			public List<String> getImages() {
				return images;
			}
		}
	}
}
