/*
 * Plain holder for one app's name, package, version, icon and size, with empty-string defaults so
 * unset text fields are not null.
 */
package com.dortatec.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {
	private static final long serialVersionUID = 759111446536486368L;

	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public Drawable appIcon = null;
	public String size = "";
	public int versionCode;

}
