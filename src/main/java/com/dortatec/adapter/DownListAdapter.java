/*
 * ListView adapter for a list of downloadable apps; each row comes from a map with the keys
 * titlepic, title, msg, content, packagename, versioncode, hasCard and model. getView recycles
 * rows through a ViewHolder and fills the text and images. It then chooses the action button:
 * launch the app if the installed version is current, otherwise hand the row's DownloadBean to
 * setDownloadState. setDownloadState sets the button label, the progress bar and the click action
 * from the bean's state code.
 */
package com.dortatec.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.bean.DownloadBean;
import com.dortatec.download.DownLoadUtil;
import com.dortatec.service.DownloadService;
import com.dortatec.utils.L;
import com.dortatec.utils.T;
import com.dortatec.utils.ViewHelper;

import java.util.List;
import java.util.Map;

public class DownListAdapter extends BaseAdapter {

    public List<Map<String, Object>> groupData;
    public Activity ctx;
    /**
     * When set through setUmengTag, the first download click on a row also records an install
     * event labelled with this tag.
     */
    public String UmengTag = null;

    public DownListAdapter(Activity act, List<Map<String, Object>> groupData) {
        this.ctx = act;
        this.groupData = groupData;
    }

    public void setUmengTag(String UmengTag) {
        this.UmengTag = UmengTag;
    }

    @Override
    public int getCount() {
        return groupData.size();
    }

    @Override
    public Object getItem(int position) {
        return groupData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its subviews looked up only once; recycled rows get their holder
        // back from the view's tag.
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.item_clients, null);
            holder = new ViewHolder();
            holder.titlepic = (ImageView) convertView.findViewById(R.id.titlepic);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.hascard = (TextView) convertView.findViewById(R.id.hascard);
            holder.msg = (TextView) convertView.findViewById(R.id.msg);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
            holder.btn_anzhuang = (TextView) convertView.findViewById(R.id.btn_anzhuang);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ViewHelper.setViewValue(ctx, holder.titlepic, groupData.get(pos).get("titlepic"));
        ViewHelper.setViewValue(ctx, holder.title, groupData.get(pos).get("title"));
        ViewHelper.setViewValue(ctx, holder.msg, groupData.get(pos).get("msg"));
        ViewHelper.setViewValue(ctx, holder.content, groupData.get(pos).get("content"));
        // Concatenating with an empty string turns a missing value into the text "null" rather
        // than a null reference.
        final String packagename = "" + groupData.get(pos).get("packagename");
        // Unboxed directly, so each map must hold an Integer under "versioncode".
        int versioncode = (Integer) groupData.get(pos).get("versioncode");

        Object hascard = groupData.get(pos).get("hasCard");
        // The value is read through its string form, so Integer 1 and String "1" both show the
        // badge; a value that is not numeric throws NumberFormatException.
        if (null != hascard && Integer.valueOf("" + hascard) == 1) {
            holder.hascard.setVisibility(View.VISIBLE);
        } else {
            holder.hascard.setVisibility(View.GONE);
        }

        if (T.IsAppInstall(ctx, packagename)) {// 如果已经安装了app
            int local_vc = T.getAppVersionCode(ctx, packagename);
            // Example: the list offers versioncode 12. An installed version 12 or higher shows the
            // launch button, while an installed 11 falls through to the download state.
            if (versioncode <= local_vc) {
                holder.btn_anzhuang.setText("启动");
                holder.btn_anzhuang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        T.openApplication(ctx, packagename);
                    }
                });
            } else {
                DownloadBean listModel = (DownloadBean) groupData.get(pos).get("model");
                if (listModel != null) {
                    setDownloadState(listModel, holder, pos);
                }
            }
        } else {
            DownloadBean listModel = (DownloadBean) groupData.get(pos).get("model");
            if (listModel != null) {
                setDownloadState(listModel, holder, pos);
            }
        }
        return convertView;
    }

    /**
     * State codes: 0 not started, 2 downloading, 3 paused, 4 finished, 5 must download again. Any
     * other code, such as 1, leaves the button and bar as they were.
     */
    private void setDownloadState(final DownloadBean dModel, ViewHolder holder, final int pos) {
        TextView btn = holder.btn_anzhuang;
        ProgressBar pb = holder.pb;
        final int state = dModel.getState();
        if (state != 0)
            L.e(dModel.getTitle() + "_state:" + state);
        switch (state) {
            case 0:// 未开始
                btn.setText("下载");
                pb.setProgress(0);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        T.Statistics("08", "click ", "game_clunmn_detail");
                        if (UmengTag != null) {
                            // Example label: tag "rank" at position 2 gives "rank_tab3".
                            T.Statistics("03", "install ", UmengTag + "_tab" + (pos + 1));
                        }
                        // A first download starts through DownLoadUtil, while the resume and
                        // re-download branches call DownloadService.download.
                        new DownLoadUtil(ctx).start(dModel, null);
                    }
                });
                break;
            case 2:// 下载中
                L.e(dModel.getTitle() + "_下载进度：" + T.roundProgress(dModel.getProgress()) + "%");
                pb.setProgress(T.roundProgress(dModel.getProgress()));
                btn.setText("暂停");
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DownloadService.stop(ctx, dModel);
                    }
                });
                // Once the rounded progress reaches 100, the label reads 可安装 while the click
                // action set just above stays the same.
                if (T.roundProgress(dModel.getProgress()) == 100) {
                    btn.setText("可安装");
                }
                break;
            case 3:// 暂停
                L.e(dModel.getTitle() + "_下载进度：" + T.roundProgress(dModel.getProgress()) + "%");
                btn.setText("继续");
                pb.setProgress(T.roundProgress(dModel.getProgress()));
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DownloadService.download(ctx, dModel);
                    }
                });
                break;
            case 4:// 下载成功
                pb.setProgress(100);
                btn.setText("可安装");
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Installs from the path stored in the bean.
                        T.install(ctx, dModel.getPath());
                    }
                });
                break;
            case 5:// 需要重新下载
                btn.setText("重新下载");
                pb.setProgress(100);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DownloadService.download(ctx, dModel);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Caches the row's subviews so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView titlepic;
        TextView title;
        TextView hascard;
        TextView msg;
        TextView content;
        TextView btn_anzhuang;
        ProgressBar pb;
    }

}
