/*
 * Reads a whole-number amount from et_amount and hands it to PaymentService.pay together with this
 * activity. The callback decides the outcome: a paid order toasts, sets the result and closes the
 * screen; any other result only toasts, so the user can try again.
 */
package com.dortatec.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dortatec.R;
import com.dortatec.utils.StatusBarCompat;
import com.dortatec.utils.T;

import payment.PaymentService;

/**
 * Recharges 熊猫币 through the payment service; only a paid order returns 100, so that
 * MyXMCoinActivity fetches the balance again.
 */
public class RechargeActivity extends BaseActivity {

    private EditText et_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recharge);
        StatusBarCompat.compat(this);
        setTitle("充值");
        setLeft(R.drawable.back);
        et_amount = (EditText) findViewById(R.id.et_amount);
        findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        String amount = et_amount.getText().toString().trim();
        // Empty input or a value of 0 or less is refused with a toast before any payment starts.
        if (TextUtils.isEmpty(amount) || Integer.parseInt(amount) <= 0) {
            T.toast("请输入充值金额");
            return;
        }
        PaymentService.pay(this, Integer.parseInt(amount), new PaymentService.Callback() {
            @Override
            public void onResult(boolean paid) {
                if (paid) {
                    T.toast("充值成功");
                    // Set just before finish; backing out with the left button leaves no result
                    // code.
                    setResult(100);
                    finish();
                } else {
                    T.toast("支付未完成");
                }
            }
        });
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }
}
