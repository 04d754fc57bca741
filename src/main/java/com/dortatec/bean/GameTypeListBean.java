/*
 * Holds one page of games: Data pairs the Pagination with the page's entries, which carry display
 * fields, a download link and the follow flag. Every field is private and read through a getter,
 * and no setters exist.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Paged game list (clients) of a genre, a search or a column.
 */
public class GameTypeListBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1846032779370529634L;

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		/**
		 * Compare current with total to decide whether to request another page; for example,
		 * current 2 with total 3 leaves one more.
		 */
		private Pagination pagination;
		private List<GameList> data;

		public Pagination getPagination() {
			return pagination;
		}

		public List<GameList> getData() {
			return data;
		}

		public class GameList {
			/**
			 * The id is text here, unlike ClientsBean's int id.
			 */
			private String id;
			private String title;
			private String titlepic;
			private String size;
			private String genre;
			private String onetext;
			private String downlink;
			/** "1" when the user follows the game's community, "0" otherwise. */
			private String on;

			public String getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getTitlepic() {
				return titlepic;
			}

			public String getSize() {
				return size;
			}

			public String getGenre() {
				return genre;
			}

			public String getOnetext() {
				return onetext;
			}

			public String getDownlink() {
				return downlink;
			}

			/**
			 * Compare it as text, as in "1".equals(getOn()), which also copes with a null value.
			 */
			public String getOn() {
				return on;
			}
		}
	}
}
