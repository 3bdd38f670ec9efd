/*
 * Checks connectivity in two ways. isNetworkOnline asks the platform's ConnectivityManager whether
 * Wi-Fi or mobile data is connected. CheckNetworkAvaiable runs a single HTTP POST on a background
 * thread and treats only a 200 status as proof of reachability.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {

    /**
     * Wi-Fi is checked first, and mobile data only when Wi-Fi is unreported or not connected. The
     * result is true if either is connected, and false otherwise, including when neither type is
     * reported.
     */
    public static boolean isNetworkOnline(Context context) {
        boolean status = false;
        ConnectivityManager con = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netinfo != null) {
            if (netinfo.isConnected()) {
                status = true;
            } else {
                netinfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (netinfo != null) {
                    if (netinfo.isConnected())
                        status = true;
                    else
                        status = false;
                }
            }
        }else {
            netinfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netinfo != null) {
                if (netinfo.isConnected())
                    status = true;
            }

        }

        return status;
    }

    /**
     * Constructed with a Context. The Boolean from doInBackground is handed to onPostExecute on
     * completion.
     */
    static public class CheckNetworkAvaiable extends AsyncTask<String, Void, Boolean> {
        private Context context;

        public CheckNetworkAvaiable(Context context) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(Boolean result) {


        }

        /**
         * The connection timeout is in milliseconds, so 30000 is 30 seconds. It limits only
         * establishing the connection.
         */
        private static final int CONNECT_TIMEOUT = 30000;
        /**
         * Returns true only for a response whose status is 200. Any exception, null response or
         * other status gives false.
         */
        public boolean makeRequest(String url) {
            boolean result = false;
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
            DefaultHttpClient httpclient = new DefaultHttpClient(params);
            try {
                HttpPost httpost = new HttpPost(url);
                HttpResponse response = httpclient.execute(httpost);
                if (null != response) {
                    // 1000 is not a valid HTTP status, so a response with no status line fails the
                    // 200 check below.
                    int code = 1000;
                    if(null != response.getStatusLine()) {
                        code = response.getStatusLine().getStatusCode();
                    }
                    if(code == 200) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                result = false;
            } finally {
                // Runs in finally so the client's connections are released whether the request
                // returned or threw.
                httpclient.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The strings passed to execute are ignored, and the address is fixed.
            return makeRequest("http://mp3.zing.vn/bai-hat/Tu-Ky-MTV/ZW69U667.html");
        }
    }

}
