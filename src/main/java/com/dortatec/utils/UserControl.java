/*
 * Stores and reads the account string "username*password" in three places: shared preferences
 * while logged in, the text file account.txt under App.ACCOUNT_PATH, and a single database row
 * with id 1.
 */
package com.dortatec.utils;

import android.content.Context;

import com.dortatec.App;
import com.dortatec.bean.SimpleUserMsg;

import java.io.File;

public class UserControl {

	/**
	 * 获取用户密码信息
	 *
	 * @param context
	 * @return
	 */
	public static String getUserMessage(Context context) {
		String result = "";

		// Logged-in users get the string built from preferences; otherwise the file's content is
		// returned, or "" when the file is absent.
		if (T.isLogin(context)) {
			String username = SPUtil.getString("username", "").trim();
			String password =  SPUtil.getString("password", "").trim();
			result = username+"*"+password;
		}else{
			L.i("首选项无，从文件系统中取");
			result =  getUserMessageFromFileSystem(context);	
		}
		
		return result;
	}
	
	
	public static String getUserMessageFromFileSystem(Context context){
		String temp="";
		File file = new File(App.ACCOUNT_PATH + File.separator + "account.txt");
		if (file.exists()) {
			temp = FileHelper.txt2String(file);
		} else {
			// 本地无账号信息
			L.i("本地没存储用户信息");
		}
		
		return temp;
	}
	
	
	public static void saveUserMessageToDataBase(String usermsg){
		SimpleUserMsg cv = new SimpleUserMsg();
		cv.usermsg = usermsg;
		// A fixed id of 1 keeps only one row, so each save replaces the previous message.
		cv.id = 1;
		DatabaseHelper.saveOrUpdate(cv);
	}

	public static String getUserMessageFromDataBase(Context context){
		SimpleUserMsg cv = DatabaseHelper.findByKeyValue(SimpleUserMsg.class, "id", 1);
		return cv == null ? "" : cv.usermsg;
	}
	

	/**
	 * Writes only for guests (is_guest 1) and only when account.txt doesn't exist yet, so an
	 * existing stored account is never overwritten here.
	 */
	public static void saveUserMessage0(int is_guest, String username, String password) {
		if (is_guest == 1) {
			File file = new File(App.ACCOUNT_PATH + File.separator + "account.txt");
			if (!file.exists()) {
				FileHelper.makeFilePath2(App.ACCOUNT_PATH, "account.txt");
				FileHelper.print_s(username + "*" + password, App.ACCOUNT_PATH, "account.txt");

			}
		}
	}
	
	
	/**
	 * Unlike saveUserMessage0, this always rewrites the file, regardless of guest status.
	 */
	public static void saveUserMessage(String usermsg){
		FileHelper.makeFilePath2(App.ACCOUNT_PATH, "account.txt");
		FileHelper.print_s(usermsg, App.ACCOUNT_PATH, "account.txt");
	}

}
