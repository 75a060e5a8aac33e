/*
 * Downloads a URL's text body with an HTTP GET and reports whether an active network is connected.
 * downloadText returns null after logging any I/O failure, and in both the success and failure
 * paths its finally block disconnects the connection and closes the reader.
 */
package com.solderex.colorwords.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkFetcher {
    private Context mContext;
    private ConnectivityManager mConnectivityManager;

    public NetworkFetcher(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public String downloadText(String urlString) {
        InputStream in;
        BufferedReader reader = null;
        URL url;
        HttpURLConnection connection = null;
        StringBuilder sb;

        try {
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            // Only the read timeout is set, to 10 seconds; the connect timeout is left unset.
            connection.setReadTimeout(10000);
            connection.connect();

            // An error status still carries the service's JSON answer, with its code, in the error
            // stream.
            in = connection.getResponseCode() >= 400 && connection.getErrorStream() != null
                    ? connection.getErrorStream() : connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            sb = new StringBuilder();
            String line;

            // readLine strips line terminators, so a multi-line body comes back joined into one
            // line, which a JSON parser still reads the same way.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();
        } catch (IOException e) {
            Log.e(NetworkFetcher.class.getSimpleName(), e.getMessage(), e);
            return null;
        } finally {
            // Cleanup runs after the return value is already fixed, and an exception from close is
            // swallowed so it cannot replace that result.
            if (connection != null) {
                connection.disconnect();
            }

            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A null active network, as when the device is offline, counts as not connected.
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }
}
