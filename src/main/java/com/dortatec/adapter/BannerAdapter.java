/*
 * Fills an ImageCycleView banner from a JSON response and routes taps to the matching screen.
 * setBanner parses the JSON into a BannerBean, wraps it in BannerBeanList, and reads parallel
 * lists from it: image URLs, names, types, ids and web URLs. The banner position indexes into all
 * of these lists. A tap passes the entries at that position to bannerJump, which picks the
 * destination by type, and records a statistics event labelled with pageName.
 */
package com.dortatec.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dortatec.bean.BannerBean;
import com.dortatec.bean.BannerBeanList;
import com.dortatec.utils.Jump;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.T;
import com.dortatec.view.ImageCycleView;

import java.util.List;

public class BannerAdapter {

    private String url;
    /**
     * Prefix for click statistics labels; for example, pageName "home" with a tap on the first
     * image gives "home1".
     */
    public String pageName;

    public BannerAdapter(String pageName) {
        this.pageName = pageName;
    }

    public void setBanner(final Context ctx, String json, ImageCycleView banner) {
        BannerBean bean = New.parse(json, BannerBean.class);
        final BannerBeanList bannerBeanList = new BannerBeanList(bean);
        final List<BannerBean.Data.BannerList> bData = bannerBeanList.bData;
        // An empty or missing banner list shows a maintenance toast instead of setting images.
        if (null != bData && !bData.isEmpty()) {
            List<String> imgUrls = bannerBeanList.imgUrls;
            final List<String> nameList = bannerBeanList.nameList;
            final List<String> TypeList = bannerBeanList.TypeList;
            final List<String> idList = bannerBeanList.idList;
            final List<String> webList = bannerBeanList.webList;

            banner.setImageResources(imgUrls, nameList, new ImageCycleView.ImageCycleViewListener() {

                @Override
                public void onImageClick(int position, View imageView) {
                    // Taps are ignored whenever T.isFastClick returns true, and then no statistics
                    // event is sent either.
                    if (!T.isFastClick()) {
                        bannerJump(ctx, TypeList.get(position), idList.get(position), nameList.get(position), webList.get(position));
                        T.Statistics("01", "click", pageName + (position + 1));
                    }
                }
            });
        } else {
            T.toast("服务器维护中，下次再来吧！");
        }
    }

    /**
     * Type is matched ignoring case. The game, card and news types need an id that is non-empty
     * and not "0", otherwise only a log line is written. The url type opens the web page with no
     * check on webUrl. Any other type does nothing.
     */
    private void bannerJump(Context ctx, String type, String id, String name, String webUrl) {

        if (type.equalsIgnoreCase("game")) {
            if (!TextUtils.isEmpty(id) && !id.equals("0")) {
                Jump.game(ctx, id);
            } else {
                L.i("banner的id不存在");
            }
        } else if (type.equalsIgnoreCase("card")) {
            if (!TextUtils.isEmpty(id) && !id.equals("0")) {
                Jump.cardDetail(ctx, id);
            } else {
                L.i("banner的id不存在");
            }
        } else if (type.equalsIgnoreCase("news")) {
            if (!TextUtils.isEmpty(id) && !id.equals("0")) {
                Jump.newsInfo(ctx, id, "新闻详情", true, null);
            } else {
                L.i("banner的id不存在");
            }
        } else if (type.equalsIgnoreCase("url")) {
            L.i("网页的url=" + webUrl + ",标题=" + name);
            Jump.web(ctx, webUrl, name, name, 2);
        }
    }
}
