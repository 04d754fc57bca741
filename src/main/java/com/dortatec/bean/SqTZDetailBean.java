/*
 * Holds one Data record of five String fields (on, tid, comment_num, fabulous_num and show_num)
 * behind getters and setters, with Data reached from the outer bean through getData and setData.
 */
package com.dortatec.bean;

import java.io.Serializable;

public class SqTZDetailBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 2774983044684783912L;

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Data is a non-static inner class, so building one needs an enclosing SqTZDetailBean; the
	 * count-named fields are Strings, not numbers.
	 */
	public class Data {
		private String on;
		private String tid;
		private String comment_num;
		private String fabulous_num;
		private String show_num;

		public String getShow_num() {
			return show_num;
		}

		public void setShow_num(String show_num) {
			this.show_num = show_num;
		}

		public String getFabulous_num() {
			return fabulous_num;
		}

		public void setFabulous_num(String fabulous_num) {
			this.fabulous_num = fabulous_num;
		}

		public String getComment_num() {
			return comment_num;
		}

		public void setComment_num(String comment_num) {
			this.comment_num = comment_num;
		}

		public String getTid() {
			return tid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getOn() {
			return on;
		}

		public void setOn(String on) {
			this.on = on;
		}
	}
}
