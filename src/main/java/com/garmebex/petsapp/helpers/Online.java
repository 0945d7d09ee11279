/*
 * Two static connectivity checks: one asks ConnectivityManager whether an active network is
 * connected, the other opens a TCP connection to a given host and port.
 */
package com.garmebex.petsapp.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Online {
    public static boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network this is null, which reads as offline.
        return netInfo != null && netInfo.isConnected();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean hostAvailable(String host, int port) {
        try (Socket socket = new Socket()) {
            // Blocks for up to 2000 ms; any IOException, including a timeout, gives false, and the
            // socket is closed on either path.
            socket.connect(new InetSocketAddress(host, port), 2000);
            return true;
        } catch (IOException e) {

            System.out.println(e);
            return false;
        }

    }
}
