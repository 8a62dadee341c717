package com.zalrilio.hotel.task;

import android.app.Activity;
import android.widget.Toast;

import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrUser;
import com.zalrilio.hotel.db.model.Tr_user;
import com.zalrilio.hotel.event.EventMessage;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 登录任务：在本地用户表 tr_user（主数据）中校验工号和密码，不发送服务端命令。
 * Success stores the user's name for the side menu and posts event 292; a refusal is shown as a
 * toast.
 */
public class LoginTask extends BaseTask {

    private String user;
    private String password;

    public LoginTask(Activity activity) {
        this.activity = activity;
    }

    public void setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void login() {
        DaoTrUser daoTrUser = new DaoTrUser();
        if (!daoTrUser.checkLogin(user, password)) {
            showToast("用户名或密码错误");
            return;
        }
        List<Tr_user> users = daoTrUser.queryAll();
        for (Tr_user tr_user : users) {
            if (user.equals(tr_user.c_id)) {
                TaiUSP.getInstance().putPreferencesVal("SP_SAVE_LOGIN_USER", tr_user.c_name);
            }
        }
        EventBus.getDefault().post(new EventMessage(292));
    }

    /**
     * The check is local, so a retry runs it again.
     */
    public void retryRequest() {
        login();
    }

    public synchronized void showToast(CharSequence msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
