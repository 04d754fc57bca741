/*
 * Checks a versions endpoint for a newer build, shows an update dialog and downloads the package
 * for installation. checkVersion must succeed first, since its callback fills url, versionname,
 * description and isforce, which Tip and Down read. Tip builds the dialog d, and Down's callbacks
 * later dismiss it. The hasDialog flag, set in checkVersion, decides whether a progress spinner is
 * shown and whether cancelling or failing continues to MainActivity. ctx is also stored by
 * checkVersion and used by every later step.
 */
package com.dortatec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.callback.UpDataCallBack;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.ui.MainActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {

    /**
     * Filled only by the success callback of checkVersion; they stay null until then.
     */
    private String version, versionname, description;
    private TextView tv_update, tv_cancel;
    public Activity ctx;
    public String url, isforce;
    /**
     * Expected to answer with a JSON object whose "data" object carries the version fields read
     * below.
     */
    public final String versions_url = "https://updates.example/api/versions";
    /**
     * When false, no progress spinner is shown, and cancel or download failure moves on to
     * MainActivity.
     */
    private boolean hasDialog = true;

    public void checkVersion(Activity c, final UpDataCallBack call) {
        checkVersion(c, call, true);
    }

    /**
     * hasDialog is stored in the field before the request, so Tip and Down later act in the same
     * mode.
     */
    public void checkVersion(Activity c, final UpDataCallBack call, final boolean hasDialog) {
        this.hasDialog = hasDialog;
        if (hasDialog)
            WKProgress.getInstance().show(c);
        ctx = c;


        new WKHttp().get(versions_url).ok(new ZWKCallback() {

            @Override
            public void onFail(String content, String requestMessage) {
                if (hasDialog)
                    WKProgress.getInstance().dismiss();

                call.onCall(false);
            }

            @Override
            public void onSuccess(String json, int code, String requestMessage) {

                if (hasDialog)
                    WKProgress.getInstance().dismiss();

                try {
                    // If "data" is absent, the optJSONObject result is null and the next line
                    // throws. That RuntimeException is caught below and reported as "no update".
                    JSONObject data = new JSONObject(json).optJSONObject("data");
                    url = data.optString("url");
                    version = data.optString("gameversion");
                    versionname = data.optString("versionname");
                    description = data.optString("description");
                    isforce = data.optString("force");

                    // "gameversion" is compared as an integer: "12" against installed 11 reports
                    // true, and "11" reports false. A missing or non-numeric value makes parseInt
                    // throw, which is caught and gives false.
                    if (Integer.parseInt(version) > App.getVersionCode()) {
                        L.e("最新版本=" + version + ",当前版本=" + App.getVersionCode());
                        L.e("新版apk下载地址=" + url);
                        call.onCall(true);
                    } else {
                        L.e("else");
                        call.onCall(false);
                    }

                } catch (JSONException | RuntimeException e) {
                    e.printStackTrace();
                    call.onCall(false);
                }

            }
        });
    }


    public Dialog d = null;

    /**
     * Must follow a successful checkVersion, since it reads isforce, description and ctx. The
     * dialog cannot be cancelled by the back key, and a force value of "1" hides the cancel button
     * so updating is the only way out.
     */
    public void Tip() {
        d = new Dialog(ctx, R.style.MyDialog4);
        d.setContentView(R.layout.dialog_update);
        d.setCancelable(false);

        tv_update = (TextView) d.findViewById(R.id.tv_update);
        tv_cancel = (TextView) d.findViewById(R.id.tv_cancel);
        if (isforce.equals("1")) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
        }
        final TextView tv_progress = (TextView) d
                .findViewById(R.id.tv_progress);
        final ProgressBar pb = (ProgressBar) d.findViewById(R.id.pb);
        final LinearLayout ll_progress = (LinearLayout) d
                .findViewById(R.id.ll_progress);
        LinearLayout ll_update_info = (LinearLayout) d
                .findViewById(R.id.ll_update_info);

        // The description is added as a new TextView inside the dialog's info container.
        TextView tv = new TextView(ctx);

        tv.setTextAppearance(ctx, R.style.updateInfoTextStyle);
        tv.setText(description);
        ll_update_info.addView(tv);

        tv_update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tv_cancel.setVisibility(View.GONE);
                // The button's text doubles as a guard: after the first tap it changes, so further
                // taps do not start another download.
                if (tv_update.getText().equals("立即升级")) {
                    ll_progress.setVisibility(View.VISIBLE);
                    tv_update.setText("升级中...");
                    T.toast("开始更新熊猫玩家!");
                    Down(String.valueOf(versionname), String.valueOf(url),
                            tv_progress, pb);

                }

            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
                // In no-spinner mode the caller is waiting on this flow, so cancelling continues
                // to the main screen.
                if (!hasDialog)
                    toMain(ctx);
            }
        });


        d.show();
    }

    /**
     * Downloads to the path returned by T.getDortaTecPath(). In xUtils HttpUtils.download, the two
     * true flags are autoResume and autoRename.
     */
    public void Down(final String title, final String bfsy_url, final TextView tv_progress,
                     final ProgressBar pb) {

        final String p = T.getDortaTecPath();
        HttpUtils http = new HttpUtils();

        handler = http.download(bfsy_url, p, true, true,

                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        tv_progress.setText("连接中...");
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                        tv_progress.setText(T.getSize(current) + "/"
                                + T.getSize(total));

                        // Multiplying before dividing keeps the percentage: 512 of 2048 gives
                        // 512*100/2048 = 25, whereas 512/2048 would truncate to 0 first.
                        int progress = (int) (current * 100 / total);
                        pb.setProgress(progress);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {

                        // Hands the downloaded file at p to T.install and finishes the current
                        // Activity.
                        T.toast("更新成功！");
                        d.dismiss();
                        T.install(ctx, p);
                        ctx.finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        L.e("fail reason:" + msg);
                        // When the library reports the file as already complete, the file at p is
                        // deleted and the download restarts with the same arguments.
                        if (msg.equalsIgnoreCase("maybe the file has downloaded completely")) {
                            T.deletePackage(p);
                            Down(title, bfsy_url, tv_progress, pb);

                        } else {
                            T.toast("更新失败！");
                            d.dismiss();
                            // Only in no-spinner mode: a forced update exits the process,
                            // otherwise the flow continues to MainActivity.
                            if (!hasDialog) {
                                if (isforce.equals("1"))
                                    System.exit(0);
                                else
                                    toMain(ctx);
                            }
                        }

                    }
                });
    }

    /**
     * Holds the handle returned by http.download and is replaced on each restart.
     */
    HttpHandler<File> handler = null;

    /**
     * Finishing c after starting MainActivity means Back does not return to the update screen.
     */
    public void toMain(Activity c) {
        c.startActivity(new Intent(c, MainActivity.class));
        c.finish();
    }

    /**
     * Looks the view up in dialog d, so Tip must have run, then passes it with ctx to
     * ViewHelper.setViewValue.
     */
    private void setViewValue(int id, Object value) {
        View v = d.findViewById(id);

        ViewHelper.setViewValue(ctx, v, value);
    }

    public void setViewVisible(int id, boolean value) {
        View v = d.findViewById(id);
        // GONE removes the view from layout, rather than only hiding it as INVISIBLE would.
        if (value)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.GONE);
    }

}
