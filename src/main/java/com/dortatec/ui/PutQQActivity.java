/*
 * Edits one profile field, chosen by the "item" extra: 3 for nickname, 4 for gender, and 5 or a
 * missing extra for QQ. init sets up either the text field or the gender radio group and records
 * the request parameter name in key. The Save button sends that key with the entered value in one
 * request and closes the screen when the request succeeds.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.callback.WKCallback;
import com.dortatec.callback.WKTextWatcher;
import com.dortatec.http.WKHttp;
import com.dortatec.utils.L;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

public class PutQQActivity extends BaseActivity {
	private PutQQActivity instance;
	private int itemid = 5;
	private EditText et;
	private RadioGroup rg;
	private ImageView iv_delete_edit;
	/**
	 * Holds the parameter name sent by Put; it is set only for items 3, 4 and 5.
	 */
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_putqq);
		instance = this;
		StatusBarCompat.compat(instance);
		init();
		setLeft(R.drawable.back);
	}

	private void init() {
		itemid = getIntent().getIntExtra("item", 5);
		switch (itemid) {
		case 3:// 昵称
			setTitle("昵称");
			((TextView) findViewById(R.id.tv_item)).setText("昵称");
			et = (EditText) findViewById(R.id.et);
			// Nicknames are capped at 20 characters.
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			et.setHint("请填写昵称");
			iv_delete_edit = (ImageView) findViewById(R.id.iv_delete_edit);
			et.addTextChangedListener(new WKTextWatcher(iv_delete_edit));
			iv_delete_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et.setText("");
				}
			});
			key = "nickname";
			break;
		case 4:// 性别
			setTitle("性别");
			((TextView) findViewById(R.id.tv_item)).setText("性别");
			findViewById(R.id.ll_input).setVisibility(View.GONE);
			rg = (RadioGroup) findViewById(R.id.rg);
			rg.setVisibility(View.VISIBLE);
			key = "gender";
			// The current gender arrives under the same "gender" extra: 1 checks rb1, and any
			// other value, including a missing one, checks rb2.
			int genderAnswer = getIntent().getIntExtra(key, 0);
			if (genderAnswer == 1) {
				rg.check(R.id.rb1);
			} else {
				rg.check(R.id.rb2);
			}
			break;
		case 5:// qq号码
			setTitle("QQ");
			((TextView) findViewById(R.id.tv_item)).setText("QQ号码");
			et = (EditText) findViewById(R.id.et);
			// The phone keypad suits a numeric QQ number.
			et.setInputType(InputType.TYPE_CLASS_PHONE);
			et.setHint("填写QQ");
			key = "qq";
			break;
		}
		setRight("保存");
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		if (!T.isFastClick()) {
			// Repeated quick taps are dropped by T.isFastClick, so one save is sent.
			Put(key);
			System.out.println("修改：" + key);
		}

	}

	public void Put(String key) {
		String value;
		if (key.equalsIgnoreCase("gender")) {
			// The reverse of init's mapping: rb1 sends "1" and every other choice sends "0".
			value = rg.getCheckedRadioButtonId() == R.id.rb1 ? "1" : "0";
		} else {
			value = et.getText().toString();
		}
		// Empty text is refused before any request; the gender value is never empty.
		if (value != null && !value.equalsIgnoreCase("")) {
			new WKHttp().get("https://app.example/api/users/avatar").addParams(key, value)
					.ok(new WKCallback() {
						@Override
						public void onSuccess(String json, int code,
								String requestMessage) {
							L.i(json);
							T.toast("修改成功!");
							// The screen closes only on success; no failure override is given
							// here, so a failed save leaves it open.
							instance.finish();
						}
					});
		} else {
			T.toast("输入不能为空！");
		}

	}
}
