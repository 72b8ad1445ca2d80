/*
 * Talks to an app-manager server over HTTP from AsyncTasks. callToGetManager fetches per-package
 * ad settings and caches the JSON and a load time in CacheBase. registerInBackground gets a
 * GoogleCloudMessaging token and hands it to sendToServer, which sends it as a URL-encoded Device
 * record. Responses are parsed with Gson in onPostExecute, and only those whose status is true are
 * kept. The push token, its app version and a registration flag live in a separate "Token"
 * preferences file, not in CacheBase.
 */
package com.tormerel.mywallet.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.smac.Const;
import com.tormerel.mywallet.model.smac.Device;
import com.tormerel.mywallet.model.smac.ObjectRespon;
import com.tormerel.mywallet.model.smac.ObjectResponAppManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

/**
 * Holds static helpers only; nothing here keeps per-instance state.
 */
public class IMac {
    // CacheBase key of the app-manager server's address; without it the app uses its own.
    public static final String KEY_SERVER_ADDRESS = "AppManagerServer";

    /**
     * Every request URL in this class starts with this value, so storing a new address under
     * KEY_SERVER_ADDRESS redirects both endpoints.
     */
    public static String getServerAddress() {
        return CacheBase.getInstance().getString(KEY_SERVER_ADDRESS, "http://appmanager.example");
    }

    /**
     * Reads the interval saved from randomToAds by the config fetch. A missing, zero or negative
     * value, or any exception, gives 25; for example, stored 40 gives 40 and stored 0 gives 25.
     */
    public static int getTimeToShow() {
        int result = 25;
        try {
            result = CacheBase.getInstance().getInt("RANDOMTOADSSSS", 25);

            if (result < 1) {
                result = 25;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true only while "EndAds" holds a time later than now, written in the yyyy/MM/dd
     * HH:mm pattern.
     */
    public static boolean isRewarding() {

        try {
            String temp = CacheBase.getInstance().getString("EndAds");

            if (temp == null) {
                return false;
            }

            Date endDate = DateUtils.parseDate(temp, "yyyy/MM/dd HH:mm");
            Date now = new Date();

            if (now.before(endDate)) {
                return true;
            }
        } catch (Exception e) {
            // Any failure while parsing or comparing drops the stored value, so later calls return
            // false at once instead of failing again.
            CacheBase.getInstance().clear("EndAds");
        }
        return false;
    }

    /**
     * Passing isCheckCache as false skips the freshness check and always starts a fetch.
     */
    public static void callToGetManager(Context context, String packageName, boolean isCheckCache) {
        Log.d("TESTTTCHUT", "callToGetManager");

        if (isCheckCache) {
            try {
                // "LongAds" is the time of the last non-empty response, even one with status
                // false; -1 means nothing has been loaded yet.
                long lastLoad = CacheBase.getInstance().getLong("LongAds", -1);
                if (lastLoad != -1) {

                    // Skip reloading while the cached config (reload interval in hours) is still fresh
                    String temp = CacheBase.getInstance().getString("AppManager", null);
                    if (temp != null) {
                        ObjectResponAppManager application = GsonHelper.createGson().fromJson(temp, ObjectResponAppManager.class);
                        // The reload interval is in hours: a load at time T with an interval of 6
                        // gives T + 21,600,000 ms, and calls before then return without touching
                        // the network.
                        long timeLimit = lastLoad + (application.getObj().getApplication().getTimeToReloadConfig() * 60 * 60 * 1000);

                        if (timeLimit > new Date().getTime()) {
                            return;
                        }
                    }

                }
            } catch (Exception e) {
                // Cached JSON that cannot be parsed falls through to a fresh fetch.
                e.printStackTrace();
            }
        }


        try {
            // Both branches end by calling execute on a new task.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                executeParallel(createTask(packageName));
            } else {
                createTask(packageName).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Rejects a null task and otherwise calls execute with the given params, returning the same
     * task so it can be chained.
     */
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result>
    executeParallel(AsyncTask<Params, Progress, Result> task, Params... params) {
        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }

        task.execute(params);
        return task;
    }

    private static AsyncTask<Void, Void, String> createTask(final String packageName) {
        return new AsyncTask<Void, Void, String>() {


            @Override
            protected void onPostExecute(String result) {

                try {
                    Log.d("TESTTTCHUT", result);
                    if (result != null && result.length() > 0) {
                        // The load time is saved before parsing, so a reply with status false
                        // still restarts the interval, measured against the previously cached
                        // "AppManager" JSON if one exists.
                        CacheBase.getInstance().putLong("LongAds", new Date().getTime());
                        ObjectResponAppManager responAppManager = GsonHelper.createGson().fromJson(result.trim(), ObjectResponAppManager.class);
                        if (responAppManager.isStatus()) {
                            // Stored trimmed so callToGetManager can parse it again when checking
                            // freshness.
                            CacheBase.getInstance().putString("AppManager", result.trim());

                            // Feeds getTimeToShow on later calls.
                            CacheBase.getInstance().putInt("RANDOMTOADSSSS", responAppManager.getObj().getApplication().getRandomToAds());

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... params) {

                String result = null;
                InputStream inputStream = null;
                try {

                    // A 15-second connect and 10-second read timeout apply. Any failure leaves
                    // result null, which onPostExecute skips.
                    URL url = new URL(getServerAddress() + "/SAppManager/getAdsInfo?packageName=" + packageName);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /*milliseconds*/);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    inputStream = conn.getInputStream();
                    result = readStream(inputStream);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {


                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        };
    }

    /**
     * Sets IsRegis to false on the main thread before registering. A failed registration returns
     * an empty string, which onPostExecute does not pass on.
     */
    public static void registerInBackground(final Activity activity) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                storeRegistrationId(false, activity);
            }

            @Override
            protected String doInBackground(Void... params) {

                String SENDER_ID = "";
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);

                    SENDER_ID = Const.PROJECT_NUMBER;
                    Log.e("Number", SENDER_ID);
                    msg = gcm.register(SENDER_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }


            @Override
            protected void onPostExecute(String msg) {
                if (msg != null && !msg.equals("")) {
                    sendToServer(activity, msg);
                }
                super.onPostExecute(msg);
            }
        }.execute();
    }

    /**
     * Sends only when the stored TokenID differs from tokenID, so registering the same token twice
     * makes one request.
     */
    public static void sendToServer(final Context context, final String tokenID) {
        Log.d("TESTTTCHUT", "tokenID " + tokenID);
        if (!(getToken(context) != null && getToken(context).equals(tokenID))) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPostExecute(String s) {
                    try {
                        Gson gson = new Gson();
                        // A null or unparseable reply lands in the empty catch and leaves TokenID
                        // unchanged, so a later call with the same token sends again.
                        ObjectRespon objectRespon = gson.fromJson(s.trim(), ObjectRespon.class);
                        Log.d("TESTTTCHUT", "result " + s.trim());
                        if (objectRespon.isStatus()) {
                            storeRegistrationId(tokenID, context);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    String result = null;
                     InputStream inputStream = null;
                    try {
                        // The device code comes from getAndroidID, the type is fixed at 1 and the
                        // language is the default locale's.
                        Device device = new Device();
                        device.setDevicecode(getAndroidID(context));
                        device.setDevicetoken(tokenID);
                        device.setDevicetype(1);
                        device.setIsactive(true);
                        device.setLang(Locale.getDefault().getLanguage());
                        String data_request = new Gson().toJson(device);
                        // Encoding keeps the JSON's quotes, braces and spaces intact inside the
                        // query string.
                        data_request = URLEncoder.encode(data_request, "UTF-8");

                        URL url = new URL(getServerAddress() + "/smac2/insertDevice?data_request="+data_request);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10000 /*milliseconds*/);
                        conn.setConnectTimeout(15000 /* milliseconds */);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();
                        inputStream = conn.getInputStream();
                        result = readStream(inputStream);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null)
                                inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return result;
                }
            }.execute();
        }
    }

    /**
     * Joins lines with no separators, so a body of "a\nb" becomes "ab". Lines read before an
     * IOException are kept, and the stream is decoded with the platform's default charset.
     */
    private static String readStream(InputStream is) {
        StringBuffer buffer = new StringBuffer();
        BufferedReader in = null;
        try {

            in = new BufferedReader(new InputStreamReader(is));

            String inputLine;
            try {
                while ((inputLine = in.readLine()) != null)
                    buffer.append(inputLine);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return buffer.toString();
    }

    /**
     * Reads at most len characters as UTF-8 and does not close the stream. With len 100 and reads
     * of 40 then 60 it returns 100 characters; if the stream ends after 40, it returns those 40.
     */
    public static String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        int read = 0;
        int count;
        // a network stream hands its data over in chunks
        while (read < len && (count = reader.read(buffer, read, len - read)) > 0) {
            read += count;
        }
        return new String(buffer, 0, read);
    }


    /**
     * Saves the token with the current versionCode, so getVersion can tell which app version
     * registered it.
     */
    protected static void storeRegistrationId(String tokenID, Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("Token", Context.MODE_PRIVATE).edit();
        prefs.putString("TokenID", tokenID);
        prefs.putInt("Version", getCurrentVersion(context));
        prefs.commit();
    }

    /**
     * Writes only the IsRegis flag, leaving TokenID and Version as they were.
     */
    protected static void storeRegistrationId(boolean isRegis, Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("Token", Context.MODE_PRIVATE).edit();
        prefs.putBoolean("IsRegis", isRegis);
        prefs.commit();
    }


    /**
     * Returns -1 when the package lookup fails.
     */
    public static int getCurrentVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Token", Context.MODE_PRIVATE);
        return prefs.getString("TokenID", null);
    }

    /**
     * Returns -1 when no token has been stored yet.
     */
    public static int getVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Token", Context.MODE_PRIVATE);
        return prefs.getInt("Version", -1);
    }


    /**
     * Appending the package name gives the same device a different code in each app.
     */
    public static String getAndroidID(Context mContext) {
        return Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID) + mContext.getPackageName();
    }

}
