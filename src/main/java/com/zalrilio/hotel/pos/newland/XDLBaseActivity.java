/*
 * Base activity for screens that need a device service reached through the implicit action
 * "nld_cloudpos_device_service". On every resume it resolves that action to a single explicit
 * service and binds to it. The connected interface is then handed to the subclass through
 * onDeviceServiceConnected. It also keeps a scrolling on-screen list of two-line tip rows appended
 * by showTip. Subclasses must call setContentView before super.onCreate, because onCreate looks up
 * the tip views in the layout already set.
 */
package com.zalrilio.hotel.pos.newland;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvovan.cloudpos.aidl.a_2;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.utils.LogUtils;

import java.util.List;

public abstract class XDLBaseActivity extends TaiUActivity {

    /**
     * Rows added since the tip list was last cleared; showTip clears the list whenever this is a
     * multiple of 300.
     */
    private int messageCount = 0;
    private LinearLayout tipLinearLayout;
    private TextView tip1View;
    private TextView tip2View;
    private ScrollView tipScrollView;
    public LinearLayout extraLayout = null;
    /**
     * Result of the last bindService call; subclasses check it in onResume, and onDestroy unbinds
     * only when it is true.
     */
    public boolean serviceBound = false;

    /**
     * Called on the main thread when the binder arrives, which is after bindService has returned,
     * so anything a subclass sets here is not yet set during the same onResume.
     */
    public abstract void onDeviceServiceConnected(a_2 iBasicService);

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored and the subclass hook is not called.
            if(service != null) {
                a_2 iBasicService = a_2.a.a(service);
                onDeviceServiceConnected(iBasicService);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            LogUtils.debug("AidlService服务断开了");
        }
    };

    public boolean bindCloudPosService() {
        if(serviceConnection == null) {
            return false;
        } else {
            Intent intent = new Intent();
            intent.setAction("nld_cloudpos_device_service");
            // bindService needs an explicit intent on recent Android versions, so the implicit
            // action is first resolved to a component; a null result skips binding and returns
            // false.
            Intent intent1 = resolveServiceIntent(this, intent);
            if(intent1 == null) {
                return false;
            } else {
                try {
                    Intent intent11 = new Intent(intent1);
                    // BIND_AUTO_CREATE starts the service if it is not already running.
                    boolean status = bindService(intent11, serviceConnection, Context.BIND_AUTO_CREATE);
                    if(status) {
                        LogUtils.debug("服务绑定成功");
                    } else {
                        LogUtils.debug("服务绑定失败");
                    }

                    // onResume calls this on every resume, so each resume after a pause binds
                    // again with the same connection object.
                    serviceBound = status;
                    return status;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }

    public static Intent resolveServiceIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Only exactly one matching service is accepted; zero or several matches return null
        // rather than choosing one.
        if(resolveInfo != null && resolveInfo.size() == 1) {
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups find views only if the subclass set its content view before calling
        // super.onCreate.
        tipLinearLayout = (LinearLayout) findViewById(R.id.tipLinearLayout);
        tipScrollView = (ScrollView) findViewById(R.id.tipScrollView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindCloudPosService();
    }

    public void showTip(String msg1, String msg2, int msg2Color) {
        // messageCount starts at 0, so the first call clears the empty list; after 300 rows, the
        // 301st call clears again and restarts the count at 1.
        if(messageCount % 300 == 0) {
            tipLinearLayout.removeAllViews();
            messageCount = 0;
        }

        ++messageCount;
        View view = this.getLayoutInflater().inflate(R.layout.smart_pos_show_item, null);
        tip1View = (TextView)view.findViewById(R.id.tip1);
        tip2View = (TextView)view.findViewById(R.id.tip2);
        tip1View.setText(msg1);
        tip2View.setText(msg2);
        tip1View.setTextColor(Color.BLACK);
        tip2View.setTextColor(msg2Color);
        tip1View.setTextSize(20f);
        tip2View.setTextSize(20f);
        tipLinearLayout.addView(view);
        // Scrolling is posted so it runs after the new row has been laid out, keeping the latest
        // tip in view.
        tipScrollView.post(new Runnable() {
            public void run() {
                tipScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(serviceConnection != null && serviceBound) {
            unbindService(serviceConnection);
        }

    }

    /**
     * Lets other threads show a tip by sending a message whose data bundle holds msg1, msg2 and
     * color; showTip then runs on the main thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String tip1 = bundle.getString("msg1");
            String tip2 = bundle.getString("msg2");
            int tip2Color = bundle.getInt("color");
            showTip(tip1, tip2, tip2Color);
        }
    };
}
