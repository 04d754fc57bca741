/*
 * Model for a page of feedback entries, where every scalar field is a String, ids and status
 * included.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class FeedbackBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -4595374420695953371L;

	public Data data;

	public class Data {
		public Pagination pagination;
		public List<FeedbackList> data;

		public class FeedbackList {

			public String client_id;
			public String contact;
			public String created_at;
			public String deleted_at;
			public String feedback_id;
			public String id;
			public String message;
			public String status;
			public String title;
			public String type;
			public String updated_at;
			public String user_id;
			/**
			 * Attachment list for the entry.
			 */
			public List<String> accessory;
		}
	}

}
