/*
 * Shows one feedback entry, fetched by the id passed as the "item" intent extra. It shows the
 * author's avatar, name, date, text and images, plus a reply section with its own image list when
 * the server returned a reply. onCreate reads the id, finds the views and binds image adapters to
 * empty lists, then starts loadData. loadData's success callback fills the views and binds new
 * ImageAdapters built on the returned image lists. The right title button asks for confirmation
 * before calling delete, which closes the screen only when the response status is 1.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.utils.Log;
import com.dortatec.R;
import com.dortatec.adapter.ImageAdapter;
import com.dortatec.bean.FeedbackInfoBean;
import com.dortatec.callback.WKCallback;
import com.dortatec.callback.ZWKCallback;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.ViewHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackInfoActivity extends BaseActivity{

    /**
     * Read from the "item" extra in initView's caller initData, and sent as feedback_id in both
     * the info request and the delete request.
     */
    private String feedback_id;
    private ImageView iv_user;
    private TextView tv_username, tv_usertime, tv_user_content, tv_cstime, tv_cs_content;
    private ListView lv,lv_user;
    private ImageAdapter cs_adapter, user_adapter;
    private LinearLayout ll_cs;
    private FeedbackInfoActivity instance;

    /**
     * Both start as empty lists, so the image lists show nothing until loadData binds adapters
     * built on the server's lists.
     */
    public List<String> csData, userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedbackinfo);
        instance = this;
        StatusBarCompat.compat(instance);
        initData();
        initView();
        loadData();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        final DialogHelper.ThreeButtonDialog d = new DialogHelper.ThreeButtonDialog(instance, "系统提示", "确定", "取消");
        d.setMessage("确认删除？");
        d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Position 0 is the confirm button; any other position only closes the dialog,
                // which is dismissed in every case.
                if(position==0)delete();
                d.dismiss();
            }
        });
        d.setCancel(true);
        d.show();
    }

    private void initData() {
        feedback_id = getIntent().getStringExtra("item");
        setTitle("我的反馈");
        setLeft(R.drawable.nav_houtui);
        setRight(R.drawable.nav_shanchu);
    }

    private void initView() {
        csData = New.list();
        userData = New.list();
        iv_user = (ImageView) findViewById(R.id.iv_user);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_usertime = (TextView) findViewById(R.id.tv_usertime);
        tv_user_content = (TextView) findViewById(R.id.tv_user_content);
        tv_cstime = (TextView) findViewById(R.id.tv_cstime);
        tv_cs_content = (TextView) findViewById(R.id.tv_cs_content);
        ll_cs = (LinearLayout) findViewById(R.id.ll_cs);
        lv = (ListView) findViewById(R.id.lv);
        lv_user = (ListView) findViewById(R.id.lv_user);
        // Each adapter is built on one of the still-empty lists created just above.
        user_adapter = new ImageAdapter(instance,userData);
        cs_adapter = new ImageAdapter(instance,csData);
        lv_user.setAdapter(user_adapter);
        lv.setAdapter(cs_adapter);
    }
    private void loadData() {
        WKHttp params = new WKHttp().get("https://home.example/api/feedbacks/info").addParams("feedback_id", feedback_id);
        String uuid = T.getUUID();
        // As in delete, the device parameter is only added when T.getUUID gave a non-empty value.
        if(!TextUtils.isEmpty(uuid))params.addParams("device", uuid);
        params.ok(new WKCallback() {
            @Override
            public void onSuccess(String json, int status, String msg) {
                FeedbackInfoBean bean = New.parse(json, FeedbackInfoBean.class);
                FeedbackInfoBean.Data.FbUser user = bean.data.user;
                FeedbackInfoBean.Data.FbData data = bean.data.data;
                String user_avatar = user.avatar;
                String user_nickname = user.nickname;
                String user_name = user.name;
                String created_at = data.created_at;
                String message = data.message;
                String updated_at = data.updated_at;
                // The avatar is loaded only when it is non-null and passes T.matchesUrl; otherwise
                // iv_user keeps its layout image.
                if(user_avatar != null && T.matchesUrl(user_avatar)){
                    ViewHelper.NoCacheloadImg(instance, iv_user, user_avatar);
                }
                ViewHelper.setViewValue(instance, tv_username, T.getName(user_nickname,user_name,null));
                // Only the part before the first space of created_at is shown.
                ViewHelper.setViewValue(instance, tv_usertime, created_at.split(" ")[0]);
                ViewHelper.setViewValue(instance, tv_user_content, message);
                List<String> images = data.images;
                // A new adapter is bound on the returned image list; when images is null, the
                // empty user_adapter stays in place.
                if(images != null) {
                    try{
                        lv_user.setAdapter(new ImageAdapter(instance,images));
                        Log.e("tag","刷新用户反馈的图片列表---");
                    }catch(Exception e){
                        Log.e("tag",e.toString());
                    }
                }
                String feedback_return = data.feedback_return;
                // An empty or null reply hides the whole reply block, so its date and its images
                // are never shown.
                if(TextUtils.isEmpty(feedback_return)){
                    ll_cs.setVisibility(View.GONE);
                }else{
                    // The reply date comes from updated_at, not from created_at.
                    ViewHelper.setViewValue(instance, tv_cstime, updated_at.split(" ")[0]);
                    ViewHelper.setViewValue(instance, tv_cs_content, feedback_return);
                    Object accessory = data.accessory;
                    if(null != accessory){
                        try {
                            // accessory is declared as Object. Because of type erasure, the cast
                            // only checks that it is a List, and a non-list value throws an
                            // exception that is caught here, leaving the earlier empty list bound.
                            csData = (List<String>) accessory;
                            // the old adapter still holds the previous list, so bind a new one
                            cs_adapter = new ImageAdapter(instance, csData);
                            lv.setAdapter(cs_adapter);
                        }catch (Exception e){}
                    }
                }
            }
        });
    }

    public void delete() {
        WKHttp params = new WKHttp().get("https://home.example/api/feedbacks/del").addParams("feedback_id", feedback_id);
        String uuid = T.getUUID();
        if(!TextUtils.isEmpty(uuid))params.addParams("device", uuid);
        params.ok(new ZWKCallback() {
            @Override
            public void onSuccess(String json, int status, String msg) {
                try {
                    JSONObject jo = new JSONObject(json);
                    // optInt gives 0 when status is missing, so a missing status, a value other
                    // than 1, or a body that is not JSON all end in the failure toast.
                    int s = jo.optInt("status");
                    if(s==1){
                        T.toast("删除成功！");
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                T.toast("删除失败！");
            }
            @Override
            public void onFail(String json, String msg) {
                // A failed request shows the same message as a rejected delete, and the screen
                // stays open.
                T.toast("删除失败！");
            }
        });
    }
}
