/*
 * Holds a login or info reply: access_token comes with login, the account fields come with info,
 * and Profile holds gender, avatar and nickname.
 */
package com.dortatec.bean;

import java.io.Serializable;

/**
 * Reply of users/login (data.access_token) and of users/info (the account).
 */
public class UserInfoBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 7160345912364451772L;

	public Data data;

	public Data getData() {
		return data;
	}

	/**
	 * Not Serializable, unlike UserDetailBean.Data, and it has no wallet.
	 */
	public class Data {
		public String access_token;
		public String username;
		public String mobile;
		public String is_valid_mobile;
		public Profile profile;

		public String getAccess_token() {
			return access_token;
		}

		public class Profile {
			public String gender;
			public String avatar;
			public String nickname;
		}
	}
}
