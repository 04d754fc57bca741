/*
 * Detail model for one feedback entry and the user who sent it, with both held as string fields.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class FeedbackInfoBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -3077281402944402790L;

	public Data data;

	public class Data {
		public FbData data;
		public FbUser user;

		public class FbData {
			/**
			 * Typed as Object, so its shape is left to the parser; images holds the picture list
			 * as strings.
			 */
			public Object accessory;
			public String client_id;
			/** 联系方式 */
			public String contact;
			/** 创建时间 */
			public String created_at;
			public String deleted_at;
			public String feedback_id;
			/** 回复消息 */
			public String feedback_return;
			public String id;
			/** 图片集合 */
			public List<String> images;
			/** 反馈消息 */
			public String message;
			/** 状态 */
			public String status;
			/** 标题 */
			public String title;
			/** 类型 */
			public String type;
			/** 更新时间 */
			public String updated_at;
			public String user_id;

		}

		/**
		 * Profile of the sender; all fields are strings, age included.
		 */
		public class FbUser {
			public String age;
			public String avatar;
			public String created_at;
			public String education;
			public String gender;
			public String id;
			public String id_card;
			public String name;
			public String nickname;
			public String obtain;
			public String occupation;
			public String qq;
			public String signature;
			public String updated_at;
			public String user_id;

		}
	}

}
