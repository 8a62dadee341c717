/*
 * Builds the left sliding drawer for a host activity and sends taps on its rows to other screens,
 * a dialog, a data-refresh service or logout. createSlidingMenu must be called before the menu is
 * used. It configures the SlidingMenu, inflates the drawer layout, then binds the rows and fills
 * in the login label. onClick starts activities and the service from the held activity, so the
 * controller depends on that activity being alive.
 */
package com.zalrilio.hotel.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.slidingmenu.SlidingMenu;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.activity.menu.ArrangeMannageActivity;
import com.zalrilio.hotel.activity.menu.ListOutOfStockActivity;
import com.zalrilio.hotel.activity.menu.RecommendFoodActivity;
import com.zalrilio.hotel.activity.setting.SettingActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.initial.InitialService;
import com.zalrilio.hotel.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class SlidingMenuController implements View.OnClickListener {
    /**
     * The host activity builds the menu, starts activities and the service, and supplies strings.
     */
    private final Activity activity;

    private SlidingMenu slidingMenu;

    private RelativeLayout refreshOutOfStockLayout;
    private RelativeLayout recommendSearchLayout;
    private RelativeLayout onlineOrderLayout;
    private RelativeLayout arrangeManageLayout;
    private RelativeLayout fastFoodLayout;
    private RelativeLayout businessReportLayout;
    private RelativeLayout updateDataLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout logoutLayout;
    private TextView loginUserView;

    public SlidingMenuController(Activity activity) {
        this.activity = activity;
    }

    public SlidingMenu createSlidingMenu() {
        slidingMenu = new SlidingMenu(activity);
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.a(activity, 1);
        slidingMenu.setMenu(R.layout.left_drawer_fragment);
        // The opened and closed listeners are registered but have empty bodies.
        slidingMenu.setOnOpenedListener(new SlidingMenu.e() {
            public void a() {

            }
        });
        slidingMenu.setOnClosedListener(new SlidingMenu.c() {
            public void a() {

            }
        });
        // Must come after setMenu, since bindViews finds every row inside the inflated drawer
        // layout; the rows are null before that.
        bindViews();
        return slidingMenu;
    }

    private void bindViews() {
        refreshOutOfStockLayout = (RelativeLayout) slidingMenu.findViewById(R.id.rl_refresh_outofstock);
        refreshOutOfStockLayout.setOnClickListener(this);
        recommendSearchLayout = (RelativeLayout) slidingMenu.findViewById(R.id.rl_recomm_search);
        recommendSearchLayout.setOnClickListener(this);
        onlineOrderLayout = (RelativeLayout) slidingMenu.findViewById(R.id.rl_online_order);
        onlineOrderLayout.setOnClickListener(this);
        arrangeManageLayout = (RelativeLayout) slidingMenu.findViewById(R.id.rl_arrange_manage);
        arrangeManageLayout.setOnClickListener(this);
        fastFoodLayout = (RelativeLayout) slidingMenu.findViewById(R.id.rl_fast_food);
        fastFoodLayout.setOnClickListener(this);
        businessReportLayout = (RelativeLayout) slidingMenu.findViewById(R.id.rl_business_report);
        businessReportLayout.setOnClickListener(this);
        updateDataLayout = (RelativeLayout) slidingMenu.findViewById(R.id.rl_update_data);
        updateDataLayout.setOnClickListener(this);
        settingLayout = (RelativeLayout) slidingMenu.findViewById(R.id.rl_setting);
        settingLayout.setOnClickListener(this);
        logoutLayout = (RelativeLayout) slidingMenu.findViewById(R.id.rl_logout);
        logoutLayout.setOnClickListener(this);

        loginUserView = (TextView) slidingMenu.findViewById(R.id.login_user);
        // If the saved user under SP_SAVE_LOGIN_USER is empty or missing, the label is hidden;
        // otherwise the name is formatted into main_user.
        String user = TaiUSP.getInstance().getPreferencesVal("SP_SAVE_LOGIN_USER", "");
        if (TextUtils.isEmpty(user)) {
            loginUserView.setVisibility(View.GONE);
        } else {
            loginUserView.setText(activity.getString(R.string.main_user, user));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_refresh_outofstock:
                activity.startActivity(new Intent(activity,
                        ListOutOfStockActivity.class));
                break;
            case R.id.rl_recomm_search:
                activity.startActivity(new Intent(activity,
                        RecommendFoodActivity.class));
                break;
            case R.id.rl_arrange_manage:
                activity.startActivity(new Intent(activity,
                        ArrangeMannageActivity.class));
                break;
            case R.id.rl_fast_food:
                // A new dialog is created on every tap, with the activity as its context.
                FastTableFoundingDialog fastTableFoundingDialog = new FastTableFoundingDialog(activity);
                fastTableFoundingDialog.show();
                break;
            case R.id.rl_update_data:
                // The tip string is formatted with an empty argument before the service start is
                // attempted.
                Toast.makeText(activity,
                        activity.getString(R.string.tips_manual_update_data,
                                ""), Toast.LENGTH_SHORT).show();
                try {
                    // The intent is built on the application context but started through the
                    // activity, and carries intent_update_data_from set to true. Any exception is
                    // logged rather than thrown, so the drawer stays usable.
                    Intent startIntent = new Intent(
                            TaiUApplication.getInstance(), InitialService.class);
                    startIntent.putExtra("intent_update_data_from", true);
                    activity.startService(startIntent);
                } catch (Exception e) {
                    LogUtils.error("InitialActivity", e);
                }
                break;
            case R.id.rl_setting:
                activity.startActivity(new Intent(activity,
                        SettingActivity.class));
                break;
            case R.id.rl_logout:
                // Posts EventMessage 150 on the default bus and then clears the sp_login_name
                // preference. This method does not close or finish the activity itself.
                EventBus.getDefault().post(new EventMessage(150));
                TaiUSP.getInstance().putPreferencesVal(
                        "sp_login_name", "");
                break;

            default:
                break;
        }
    }
}
