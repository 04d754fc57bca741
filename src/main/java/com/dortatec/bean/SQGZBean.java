/*
 * Holds the followed communities as game id, image and title, wrapped one level deeper under Data
 * and with no pagination.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The communities the user follows (getfollow).
 */
public class SQGZBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 5560948734153340978L;

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private List<GameBean> data;

		public List<GameBean> getData() {
			return data;
		}

		public class GameBean {
			/**
			 * The same game_id key appears in SqMyLikeBean's entries.
			 */
			private String game_id;
			private String titlepic;
			private String title;

			public String getGame_id() {
				return game_id;
			}

			public String getTitlepic() {
				return titlepic;
			}

			public String getTitle() {
				return title;
			}
		}
	}
}
