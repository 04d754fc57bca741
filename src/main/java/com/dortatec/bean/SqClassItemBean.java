/*
 * Holds a paged list result: the outer bean, which extends BaseBean, carries one Data, and Data
 * pairs a PaginAtion block with a list of Infos entries. Every field is private and reached only
 * through its getter and setter. No method does more than read or write one field, so all filling
 * and reading happens outside this class.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class SqClassItemBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 3019265339007072201L;

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Data is a non-static inner class, so a Data instance can only be created through an
	 * enclosing SqClassItemBean instance; the same holds for PaginAtion and Infos inside Data.
	 */
	public class Data {
		private PaginAtion pagination;
		private List<Infos> data;

		public PaginAtion getPagination() {
			return pagination;
		}

		public void setPagination(PaginAtion pagination) {
			this.pagination = pagination;
		}

		public List<Infos> getData() {
			return data;
		}

		public void setData(List<Infos> data) {
			this.data = data;
		}

		/**
		 * PaginAtion is its own nested type, separate from the Pagination type used by
		 * SpecialsBean and StrategyBean, so the two are not interchangeable.
		 */
		public class PaginAtion {
			private int count;
			private int current;
			private int items;
			private int total;
			private String pattern;

			public int getCount() {
				return count;
			}

			public void setCount(int count) {
				this.count = count;
			}

			public int getCurrent() {
				return current;
			}

			public void setCurrent(int current) {
				this.current = current;
			}

			public int getItems() {
				return items;
			}

			public void setItems(int items) {
				this.items = items;
			}

			public int getTotal() {
				return total;
			}

			public void setTotal(int total) {
				this.total = total;
			}

			public String getPattern() {
				return pattern;
			}

			public void setPattern(String pattern) {
				this.pattern = pattern;
			}

		}

		/**
		 * Every Infos field, game_id included, is kept as a String, so callers must parse any
		 * number themselves.
		 */
		public class Infos {
			private String on;
			private String zclass;
			private String platform;
			private String title;
			private String onetext;
			private String gamepic;
			private String titlepic;
			private String game_id;

			public String getGame_id() {
				return game_id;
			}

			public void setGame_id(String game_id) {
				this.game_id = game_id;
			}

			public String getTitlepic() {
				return titlepic;
			}

			public void setTitlepic(String titlepic) {
				this.titlepic = titlepic;
			}

			public String getGamepic() {
				return gamepic;
			}

			public void setGamepic(String gamepic) {
				this.gamepic = gamepic;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getOnetext() {
				return onetext;
			}

			public void setOnetext(String onetext) {
				this.onetext = onetext;
			}

			public String getPlatform() {
				return platform;
			}

			public void setPlatform(String platform) {
				this.platform = platform;
			}

			public String getZclass() {
				return zclass;
			}

			public void setZclass(String zclass) {
				this.zclass = zclass;
			}

			public String getOn() {
				return on;
			}

			public void setOn(String on) {
				this.on = on;
			}

		}
	}
}
