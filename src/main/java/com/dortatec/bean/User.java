/*
 * Keeps the signed-in user in static fields shared by the whole process and mirrors it to SPUtil
 * storage under the key "User". init sets mBean and the isLogin flag, and logout clears both plus
 * the stored copy. isLogin and getUserInfo reload the stored bean when memory is empty. Within
 * this class only saveUserBean writes the stored copy, so it must be called after mBean changes
 * for the change to persist.
 */
package com.dortatec.bean;

import android.content.Context;
import android.content.Intent;

import com.dortatec.utils.SPUtil;

import java.io.IOException;
import java.io.Serializable;

public final class User implements Serializable {
	private static final long serialVersionUID = -5946082501654001515L;

	public static UserDetailBean mBean;

	private static User mInstance = new User();

	private static boolean isLogin = false;

	public static UserDetailBean login(Context cxt, UserDetailBean user) {
		return init(user);
	}

	public static UserDetailBean init(UserDetailBean user) {
		isLogin = true;
		mBean = user;
		return mBean;
	}

	public static void logout(Context ctx) {
		if (ctx != null)
			ctx.sendBroadcast(new Intent("action:on user changed"));
		isLogin = false;
		mBean = null;
		SPUtil.remove("User");
	}

	public static boolean isLogin() {
		if (mBean == null && getUserBean() != null) {
			mBean = getUserBean();
			isLogin = true;
		}
		return isLogin;
	}

	private static UserDetailBean getUserBean() {
		// Reads storage only while mBean is null; a failed read just prints the trace and returns
		// null.
		if (mBean == null)
			try {
				mBean = (UserDetailBean) SPUtil.getObject("User", mBean, true);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return mBean;
	}

	public static void saveUserBean() {
		if (mBean != null) {
			try {
				SPUtil.putObject("User", mBean, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static UserDetailBean.Data getUserInfo() {
		if (mBean == null && getUserBean() == null) {
			return null;
		}
		init(getUserBean());
		return mBean.getData();
	}

}
