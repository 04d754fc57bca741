/*
 * Splits a BannerBean's banner entries into parallel string lists that share one index, where
 * index i of each list describes bData entry i.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BannerBeanList implements Serializable {
	private static final long serialVersionUID = -5456994269721447360L;
	public List<String> imgUrls, nameList, TypeList, idList, webList;
	public List<BannerBean.Data.BannerList> bData;

	public BannerBeanList(BannerBean model) {

		bData = model.data.banner;
		// For a null or empty banner list, every string list stays null and only bData is set.
		if (bData != null && !bData.isEmpty()) {
			imgUrls = new ArrayList<String>();
			nameList = new ArrayList<String>();
			TypeList = new ArrayList<String>();
			idList = new ArrayList<String>();
			webList = new ArrayList<String>();
			for (int i = 0; i < bData.size(); i++) {
				imgUrls.add(bData.get(i).titlepic);
				nameList.add(bData.get(i).data);
				TypeList.add(bData.get(i).type);
				// Numeric ids and webview values are turned into text; a null webview becomes the
				// text "null".
				idList.add(bData.get(i).client_id + "");
				webList.add(bData.get(i).webview + "");
			}
		}
	}

}
