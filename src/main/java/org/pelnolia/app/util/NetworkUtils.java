/*
 * Reports connectivity from ConnectivityManager. isNetworkConnected checks the active network, and
 * isWifiActive checks Wi-Fi networks whichever network is active.
 */
package org.pelnolia.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or when the active network is not both
        // connected and available.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public static boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cm.getAllNetworks();
        NetworkInfo activeWifiNetwork = null;
        NetworkInfo networkInfo;
        // Stops at the first Wi-Fi network found, so the result reflects only that network's
        // connected state.
        for (Network network : networks) {
            networkInfo = cm.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                activeWifiNetwork = networkInfo;
                break;
            }
        }
        return activeWifiNetwork != null && activeWifiNetwork.isConnected();
    }
}
