/*
 * Abstract activity for device tests that binds to a service found by its intent action and shows
 * a scrolling log of tips. onResume calls bindAidlService, which resolves the action to a single
 * explicit service component. On connection the binder is wrapped and passed to the subclass
 * through onAidlBound. Tips reach the screen through showTip, which packs the text and colour into
 * a Message so that messageHandler calls appendTip on the main thread. onDestroy unbinds if
 * serviceBound is set.
 */
package com.zalrilio.hotel.pos.pospmip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrorio.cloudpos.aidl.a_2;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;

import java.util.List;

public abstract class BaseTestActivity extends TaiUActivity {
    private LinearLayout tipLayout;
    private ScrollView tipScrollView;
    private TextView tip1View;
    private TextView tip2View;
    private int tipCount = 0;

    public LinearLayout tipRoot = null;
    /**
     * Holds the result of the latest bindService call and decides whether onDestroy unbinds.
     */
    public boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            com.velrorio.cloudpos.util.a.a("aidlService服务连接成功");
            // A null binder skips onAidlBound, so the subclass receives no service for that
            // connection.
            if (service != null) {
                a_2 midService = a_2.a.a(service);// 获取服务引用
                onAidlBound(midService);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; serviceBound is left unchanged.
            com.velrorio.cloudpos.util.a.a("AidlService服务断开了");

        }
    };
    /**
     * This field is initialised during construction on the main thread, so messages that showTip
     * sends from any thread are handled there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String message1 = bundle.getString("msg1");
            String message2 = bundle.getString("msg2");
            int colorTip2 = bundle.getInt("color");
            appendTip(message1, message2,colorTip2);
        }
    };
    public boolean bindAidlService() {
        if (serviceConnection == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("lkl_cloudpos_mid_service");
        // bindService needs an explicit intent on recent Android releases, so the action is first
        // resolved to a concrete component; a null result means there was no unique match.
        Intent eintent = resolveServiceIntent(this, intent);
        if (eintent == null) {
            return false;
        }
        try {
            Intent iService = new Intent(eintent);
            boolean binded = bindService(iService, serviceConnection, Context.BIND_AUTO_CREATE);
            if (binded) {
                com.velrorio.cloudpos.util.a.a("服务绑定成功");
            } else {
                com.velrorio.cloudpos.util.a.a("服务绑定失败");
            }
            // A false result leaves serviceBound false, so onDestroy will not try to unbind.
            serviceBound = binded;
            return binded;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static Intent resolveServiceIntent(Context context, Intent intent) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        // Zero matches and more than one match both return null, so an ambiguous action never
        // binds to an arbitrary service.
        if(services == null || services.size() != 1) {
            return null;
        } else {
            ResolveInfo serv = (ResolveInfo)services.get(0);
            String packageName = serv.serviceInfo.packageName;
            String className = serv.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            // Copying the original intent keeps its action alongside the added component.
            Intent eintent = new Intent(intent);
            eintent.setComponent(component);
            return eintent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById returns null here unless a content view holding these ids is already set,
        // so a subclass must set its layout before calling super.onCreate.
        tipLayout = (LinearLayout)this.findViewById(R.id.tipLinearLayout);
        tipScrollView = (ScrollView) this.findViewById(R.id.tipScrollView);
    }
    @Override
    protected void onResume() {
        super.onResume();
        bindAidlService();

    }
    public abstract void onAidlBound(a_2 service);
    public void appendTip(String tip1, String tip2,int colorTip2) {
        // The first call arrives with 0 and clears the empty layout. After 300 rows tipCount is
        // 300, and 300 % 300 == 0, so the 301st call clears the list and restarts the count at 1.
        // At most 300 rows are ever shown.
        if (tipCount % 300==0) {
            tipLayout.removeAllViews();
            tipCount = 0;
        }
        tipCount++;
        LayoutInflater inflate = getLayoutInflater();
        View view = inflate.inflate(R.layout.smart_pos_show_item, null);

        tip1View = (TextView) view.findViewById(R.id.tip1);
        tip2View = (TextView) view.findViewById(R.id.tip2);
        tip1View.setText(tip1);
        tip2View.setText(tip2);
        tip1View.setTextColor(Color.BLACK);
        tip2View.setTextColor(colorTip2);
        tip1View.setTextSize(20);
        tip2View.setTextSize(20);
        tipLayout.addView(view);
        // Posting delays the scroll until the new row has been laid out, so fullScroll reaches the
        // real bottom.
        tipScrollView.post(new Runnable() {

            @Override
            public void run() {
                tipScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
    public void showTip(String tip,int colorTip2) {
        Message msg = new Message();
        Bundle b = new Bundle();// 存放数据
        b.putString("msg1", tip);
        b.putString("msg2", "");
        b.putInt("color",colorTip2);
        msg.setData(b);
        // 发送消息到Handler
        messageHandler.sendMessage(msg);

    }
    public void showInfo(String info) {
        showTip(info, Color.BLACK);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(serviceConnection!=null && serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

}
