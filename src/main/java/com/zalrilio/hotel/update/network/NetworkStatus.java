/*
 * Reads the active network once, in the constructor, through ConnectivityManager and answers
 * connected and type queries from that snapshot, so seeing a later network change needs a new
 * instance.
 */
package com.zalrilio.hotel.update.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {
    private NetworkInfo networkInfo;
    private ConnectivityManager connectivityManager;
    private Context context;

    public NetworkStatus(Context context){
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Captured once; null when no network is active, which isConnected treats as disconnected.
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    public boolean isConnected(){
        if(networkInfo != null && networkInfo.isConnected()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 检测当前的网络状态 0表示没有网络连接 1表示WIFI 2表示mobile
     */
    public int getNetworkType() {
        if (isConnected() == false) {
            return 0;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            // Any connected type other than Wi-Fi returns 2, not only mobile.
            return 2;
        }
    }
}
