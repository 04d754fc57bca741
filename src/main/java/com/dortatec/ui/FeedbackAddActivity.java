/*
 * Collects feedback text, an optional contact and an optional picture, and posts them through
 * UpLoad when the right title button is pressed. The picture comes from a picker started by
 * UploadPicture and reaches upLoadPath through onActivityResult; the delete button clears that
 * path again. Before sending, upload checks the login and requires non-empty text. The loading
 * callback shows a progress indicator. Each okhttp callback moves to the UI thread with
 * runOnUiThread before it dismisses that indicator, shows a message or closes the screen.
 */
package com.dortatec.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.callback.LoadingCallback;
import com.dortatec.callback.SimpleCallback;
import com.dortatec.http.UpLoad;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.L;
import com.dortatec.utils.New;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;
import com.dortatec.utils.UploadPicture;
import com.dortatec.utils.WKProgress;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for sending feedback text with an optional contact and an optional picture. After the
 * server answers, the screen closes on both success and a reported error.
 */
public class FeedbackAddActivity extends BaseActivity {

    private ImageView iv;
    private EditText et_content,et_qq;
    private RelativeLayout rl_deleteimg;
    private TextView textlength;
    private UploadPicture uploadPicture = new UploadPicture();
    private FeedbackAddActivity instance;
    DialogHelper progressDialogH;
    /**
     * Null means no picture is attached; it is set from the picker result and cleared by the
     * delete button.
     */
    private String upLoadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedbackadd);
        instance = this;
        setBarType(1);
        StatusBarCompat.compat(instance);
        initData();
        initView();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // The right title button acts as the submit action.
        upload();
    }

    private void initData() {
        setTitle("填写反馈");
        setLeft(R.drawable.nav_houtui);
        setRight("提交");
    }

    private void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
        et_qq = (EditText) findViewById(R.id.et_qq);
        textlength = (TextView) findViewById(R.id.textlength);
        iv = (ImageView) findViewById(R.id.iv);
        rl_deleteimg = (RelativeLayout) findViewById(R.id.rl_deleteimg);
        rl_deleteimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button, restoring the placeholder image and clearing the path means
                // the next submission sends no file.
                rl_deleteimg.setVisibility(View.GONE);
                iv.setBackgroundResource(R.drawable.btn_fankui_tianjia);
                upLoadPath = null;
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length against 200; for example, 37 characters
                // display as "37/200".
                textlength.setText("" + s.length() + "/" + "200");
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh UploadPicture is made for each tap, so the photoPath read in
                // onActivityResult belongs to the latest pick.
                uploadPicture = new UploadPicture();
                uploadPicture.start(instance);
            }
        });
    }

    private void upload() {
        // When the login check fails, nothing is validated or sent.
        if(!T.checkLogin(instance)) return;
        String content = et_content.getText().toString().trim();
        // Content is trimmed first, so text made only of spaces counts as empty and is rejected.
        if(content.length() == 0){
            T.toast("必须填写反馈内容！");
            return;
        }
        Map<String, String> map = New.map();
        map.put("access_token", T.getToken(instance,""));
        map.put("content", content);
        // The contact is sent as typed, untrimmed, and may be empty.
        map.put("contact", et_qq.getText().toString());
        File upLoadFile = null;
        // A file is attached only if a path is set and the file still exists at send time;
        // otherwise null is passed.
        if(upLoadPath != null && new File(upLoadPath).exists()){
            upLoadFile =  new File(upLoadPath);
        }
        new UpLoad().setLoading(new LoadingCallback() {
            @Override
            public void onProgress() {
                // Showing the progress indicator is posted to the UI thread. onDismissProgress
                // does nothing, so every response branch below dismisses the indicator itself.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WKProgress.getInstance().show(instance);
                    }
                });
            }

            @Override
            public void onDismissProgress() { }
        }).upLoadFeedback(map,upLoadFile, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the request URL and the error are printed, and then, on the
                // UI thread, the form is left through onBackPressed.
                System.out.println("request = " + call.request().url().toString());
                System.out.println("e.getLocalizedMessage() = " + e.getLocalizedMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WKProgress.getInstance().dismiss();
                        T.toast("提交失败!");
                        instance.onBackPressed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String req = response.request().toString();
                // An okhttp response body can only be read once, so it is kept in str for both the
                // log and the parsing.
                String str = response.body().string();
                System.out.println(req);
                System.out.println(str);
                try {
                    JSONObject jo = new JSONObject(str);
                    // Success is judged only by the absence of an error_description key. For
                    // example, {} ends with the thank-you toast, while {"error_description":"x"}
                    // shows "x"; both then finish the screen.
                    if(!jo.has("error_description")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WKProgress.getInstance().dismiss();
                                T.closeInputMethod(instance);
                                L.i("上传成功！");
                                T.toast("感谢您的反馈！");
                                finish();
                            }
                        });
                    }else{
                        // opt returns the raw value of any JSON type, and concatenating it with an
                        // empty string turns it into the toast text.
                        final Object error_description = jo.opt("error_description");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WKProgress.getInstance().dismiss();
                                T.closeInputMethod(instance);
                                L.i("上传失败！");
                                T.toast(error_description+"");
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer that is not JSON keeps the form, so it can be sent again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WKProgress.getInstance().dismiss();
                            T.toast("提交失败!");
                        }
                    });
                }
            }
        });

    }

    /**
     * The picker result goes to the same UploadPicture that started it, or to a new one when the
     * screen was made again meanwhile. Its photoPath becomes the upload path, and the preview and
     * delete button appear only if that file exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        uploadPicture.onActivityResult(instance, requestCode, resultCode, data,
                false, new SimpleCallback() {
                    @Override
                    public void onCall(Object data) {
                        upLoadPath = null;
                        upLoadPath = uploadPicture.photoPath;
                        // The preview and the delete button are only shown for a file that exists,
                        // so a pick that produced no file leaves the placeholder in place.
                        if(new File(upLoadPath).exists()){
                            rl_deleteimg.setVisibility(View.VISIBLE);
                            BitmapDrawable iv_drawable = new BitmapDrawable(upLoadPath);
                            iv.setBackgroundDrawable(iv_drawable);
                        }
                    }
                });
    }

}
