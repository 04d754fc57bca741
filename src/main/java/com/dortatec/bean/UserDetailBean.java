/*
 * Holds the account: username, mobile and its verified flag, plus a nested Profile and Wallet. The
 * setters on mobile and on Profile let the stored copy be changed in place.
 */
package com.dortatec.bean;

import java.io.Serializable;

/**
 * The user's account (users/info). It is kept in the preferences between launches, so every part
 * of it is Serializable.
 */
public class UserDetailBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -4038290271863361432L;

	public Data data;

	public Data getData() {
		return data;
	}

	/**
	 * Data, Profile and Wallet are non-static inner classes, so serializing any of them also
	 * writes its enclosing objects, up to the UserDetailBean. Each declares its own
	 * serialVersionUID so that stored bytes stay readable after compatible class changes.
	 */
	public class Data implements Serializable {
		private static final long serialVersionUID = 5313357601457126390L;

		public String username;
		public String mobile;
		/** "1" when the mobile has been verified, "0" otherwise. */
		public String is_valid_mobile;
		public Profile profile;
		public Wallet wallet;

		public String getMobile() {
			return mobile;
		}

		/**
		 * Changes only this object; keeping the stored copy in step means writing it again.
		 */
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public Profile getProfile() {
			return profile;
		}

		public Wallet getWallet() {
			return wallet;
		}

		public class Profile implements Serializable {
			private static final long serialVersionUID = -1822542717050734066L;

			public String avatar;
			public String nickname;
			/** "" unknown, "0" female, "1" male. */
			public String gender;
			public String age;

			public String getAvatar() {
				return avatar;
			}

			public void setAvatar(String avatar) {
				this.avatar = avatar;
			}

			public String getNickname() {
				return nickname;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public String getGender() {
				return gender;
			}

			public void setGender(String gender) {
				this.gender = gender;
			}

			public void setAge(String age) {
				this.age = age;
			}
		}

		public class Wallet implements Serializable {
			private static final long serialVersionUID = 6090617461624929874L;

			/**
			 * The value is text, so parse it before doing arithmetic.
			 */
			public String coin;

			public String getCoin() {
				return coin;
			}
		}
	}
}
