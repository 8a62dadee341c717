/*
 * Card-reading wrapper whose startRead, startReadAlt and stopRead make calls on a.a() with
 * different settings and hand over listener, calling retry if a RequestException is thrown. The
 * listener's callbacks end in onResult, which gets either the second track as the card number or a
 * failure carrying an empty string or the error code.
 */
package com.lib.liandi_a8.device;

import android.content.Context;

import com.landicorp.android.eptapi.device.a;
import com.landicorp.android.eptapi.exception.RequestException;

public abstract class LiandiA8Reader extends LiandiA8Device {

    public LiandiA8Reader(Context context) {
        super(context);
    }

    public void startRead() {
        try {
            a.a().a(6);
            a.a().a(true);
            a.a().a(listener);
            showPrompt("Please stripe mag card!");
        } catch (RequestException e) {
            e.printStackTrace();
            retry();
        }
    }

    public void startReadAlt() {
        try {
            a.a().b(5);
            a.a().a(2);
            a.a().a(true);
            a.a().a(listener);
            showPrompt("Please stripe mag card!");
        } catch (RequestException e) {
            e.printStackTrace();
            retry();
        }
    }

    public void stopRead() {
        try {
            a.a().b();
        } catch (RequestException e) {
            e.printStackTrace();
            retry();
        }
    }

    com.landicorp.android.eptapi.device.a.a_2 listener = new a.a_2() {
        @Override
        public void f() {
            retry();
        }

        @Override
        public void a(int error) {
            onResult(false, "" + error);
        }

        @Override
        public void a(boolean[] results, String[] tracks) {
            // With fewer than two tracks there is no tracks[1], so a failure with an empty string
            // is reported instead of indexing past the end.
            if (tracks == null || tracks.length < 2) {
                LiandiA8Reader.this.onResult(false, "");
            } else {
                LiandiA8Reader.this.onResult(true, tracks[1]);//对于多轨卡要读取第二轨的数据作为用戶卡号
            }
        }

        @Override
        public boolean a(int[] trackStates, String[] tracks) {
            // Accepts only when trackStates[1] is 0 or 1, tracks[1] is 21 to 37 characters long
            // and its '=' is at index 12 or later (a missing '=' gives -1); for example a
            // 30-character track with '=' at 16 and state 1 returns true, while state 0 also needs
            // trackStates[2] to be non-zero.
            if (trackStates[1] == 0 || trackStates[1] == 1) {
                if ((tracks[1].length() < 21) || (tracks[1].length() > 37))
                    return false;//对于多轨卡要读取第二轨的数据做判断条件
                int nPos = tracks[1].indexOf('=');
                if (nPos < 12)
                    return false;//对于多轨卡要读取第二轨的数据做判断条件
                else
                    return trackStates[1] != 0 || trackStates[2] != 0;
            } else {
                return false;
            }
        }
    };

    protected abstract void onResult(boolean isSuccess, String cardNumber);


}
