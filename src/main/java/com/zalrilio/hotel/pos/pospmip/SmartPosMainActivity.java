/*
 * Shows a list of device test screens and opens the one tapped. The row texts come from labels,
 * and the tapped row's position picks a class from activityClasses. The public click methods open
 * the same screens one at a time, and their single View parameter fits Android's layout onClick
 * handler form.
 */
package com.zalrilio.hotel.pos.pospmip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrorio.cloudpos.aidl.a_2;
import com.zalrilio.hotel.R;

public class SmartPosMainActivity extends BaseTestActivity {
    private ListView listView = null;
    private ArrayAdapter<String> adapter;
    /**
     * These are the row texts in display order, and entry i must describe the screen at
     * activityClasses[i].
     */
    private String[] labels = {"磁条卡", "打印机", "串口", "psam卡设备", "接触式IC卡",
            "非接触式IC卡", "系统接口"};
    /**
     * Seven target screens, one for each of the seven labels. Reordering one array without the
     * other opens the wrong screen.
     */
    private Class[] activityClasses = {
            SwipeCardActivity.class,
            PrintDevActivity.class,
            SerialportActivity.class,
            PsamActivity.class,
            ICCardActivity.class,
            RFCardActivity.class,
            SystemActivity.class
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_pos_main_activity);

        listView = (ListView) findViewById(R.id.main_list_view);
        // Each label becomes a row drawn with the smart_pos_show_item2 layout.
        adapter = new ArrayAdapter<String>(this, R.layout.smart_pos_show_item2, labels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                // position is the tapped row's index into the shown labels. For example, row 1
                // ("打印机") gives PrintDevActivity.
                intent.setClass(SmartPosMainActivity.this, activityClasses[position]);
                startActivity(intent);
            }
        });
    }

    // 磁条卡设备
    public void onMagCardDevClick(View view) {
        startActivity(new Intent(this, SwipeCardActivity.class));
    }

    //打印机
    public void onPrinterClick(View view) {
        Intent intent = new Intent(this, PrintDevActivity.class);
        startActivity(intent);
    }

    // 串口
    public void onSerialPortClick(View view) {
        Intent intent = new Intent(this, SerialportActivity.class);
        startActivity(intent);
    }

    // psam
    public void onPsamClick(View view) {
        Intent intent = new Intent(this, PsamActivity.class);
        startActivity(intent);
    }

    // 接触式ic
    public void onICCardClick(View view) {
        Intent intent = new Intent(this, ICCardActivity.class);
        startActivity(intent);
    }

    // 非接触式ic卡
    public void onRFCardClick(View view) {
        Intent intent = new Intent(this, RFCardActivity.class);
        startActivity(intent);
    }


    // 系统接口测试
    public void onSystemClick(View view) {
        Intent intent = new Intent(this, SystemActivity.class);
        startActivity(intent);
    }

    /**
     * This is left empty because the menu calls no device service.
     */
    @Override
    public void onAidlBound(a_2 service) {
    }

}
