/*
 * Holds the profile fields returned after an avatar upload; all four are text, including age.
 */
package com.dortatec.bean;

import java.io.Serializable;

/**
 * Reply of the avatar upload: the profile as it is now.
 */
public class UserAvartBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 3367215407935186041L;

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * A non-static inner class, so each Data is tied to its UserAvartBean.
	 */
	public class Data {
		private String avatar;
		private String nickname;
		private String age;
		private String gender;

		public String getAvatar() {
			return avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAge() {
			return age;
		}

		public String getGender() {
			return gender;
		}
	}
}
