/*
 * Starts an external payment app's main menu with a fixed test transaction and shows what comes
 * back. The button puts the request fields in a Bundle, names the target component explicitly and
 * starts it for result with request code 1. onActivityResult picks the text to show from the
 * result code alone, without checking the request code.
 */
package com.zalrilio.hotel.pos.textintent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrilio.hotel.R;

public class LKLPayActivity extends Activity {
    private TextView resultView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lklpay_layout);
        resultView = (TextView)findViewById(R.id.result);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
		        // With an explicit component the intent can only reach this activity. If that
		        // package is not installed, startActivityForResult throws
		        // ActivityNotFoundException.
		        ComponentName cn = new ComponentName("com.velrorio.cloudpos.payment", "com.velrorio.cloudpos.payment.activity.MainMenuActivity");
		        // 交易请求参数设置
		        Bundle bundle = new Bundle();
		        // Every request value is a fixed string, for example an amount of "0.01" and a
		        // message type of "0200".
		        bundle.putString("proc_tp", "00");   // 交易类型
		        bundle.putString("pay_tp", "1");   // 支付方式
		        bundle.putString("amt", "0.01");  // 金额
		        bundle.putString("msg_tp", "0200");  // 消息类型
		        bundle.putString("proc_cd", "660000"); // 交易处理码
		        bundle.putString("order_no", "123456");   // 商户订单号
		        bundle.putString("appid", "appid");   // appid
		        bundle.putString("time_stamp", "2015");  // 时间戳
		        bundle.putString("order_info", "123456");  // 订单信息
		        intent.setComponent(cn);
		        intent.putExtras(bundle);
		        startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理交易结果返回
        if (resultCode == 0) {
            if (data != null && data.getExtras() != null) {
                resultView.setText(data.getExtras().getString("reason"));
            }
        }

        // -1 is Activity.RESULT_OK, so success shows a fixed message without reading data.
        if (resultCode == -1) {
            resultView.setText("返回交易成功");
        }

        // -2 is not one of Activity's standard result codes; for it the reason extra is shown. Any
        // code other than 0, -1 or -2 leaves the view unchanged.
        if (resultCode == -2) {
            resultView.setText(data.getExtras().getString("reason"));
        }
    }
}
