/*
 * Holds one page of followed communities: Data pairs the Pagination with entries of game id,
 * image, one-line text and title.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Paged list of the communities the user follows (getfollow?my=1).
 */
public class SqMyLikeBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -3127784716604934529L;

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		/**
		 * Keep requesting pages while current < total; with total 0 the list is empty and no page
		 * follows.
		 */
		private Pagination pagination;
		private List<GameData> data;

		public Pagination getPagination() {
			return pagination;
		}

		public List<GameData> getData() {
			return data;
		}

		/**
		 * Uses the same game_id key as SQGZBean.Data.GameBean, and adds onetext.
		 */
		public class GameData {
			private String game_id;
			private String titlepic;
			private String onetext;
			private String title;

			public String getGame_id() {
				return game_id;
			}

			public String getTitlepic() {
				return titlepic;
			}

			public String getOnetext() {
				return onetext;
			}

			public String getTitle() {
				return title;
			}
		}
	}
}
