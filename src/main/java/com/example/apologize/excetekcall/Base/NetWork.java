/*
 * Checks whether the device has a connected, available network and caches the answer in IsNetOpen
 * for later reads.
 */
package com.example.apologize.excetekcall.Base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

public class NetWork {

    /**
     * Holds the last result of CheckNetWorkState and stays false until that method has run.
     */
    public static boolean IsNetOpen = false;

    public static boolean CheckNetWorkState( Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        if (networkInfo == null || !networkInfo.isConnected()
                || !networkInfo.isAvailable()) {
            IsNetOpen = false;
        }
        else {
            IsNetOpen = true;
        }
        return IsNetOpen;
    }

    private static void ShowErrorDialog(Context context) {
        Toast toast = Toast.makeText(context,"無網路服務",Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
}
