/*
 * Wraps one Data record of three String counters (count, fabu_num and comm_num) reached through
 * getData; Data is a non-static inner class, so creating it needs an enclosing UserNewsBean.
 */
package com.dortatec.bean;

import java.io.Serializable;

public class UserNewsBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 8394873594689970154L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data {
		private String count;
		private String fabu_num;
		private String comm_num;
		public String getFabu_num() {
			return fabu_num;
		}

		public void setFabu_num(String fabu_num) {
			this.fabu_num = fabu_num;
		}

		public String getComm_num() {
			return comm_num;
		}

		public void setComm_num(String comm_num) {
			this.comm_num = comm_num;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}
	}
}
