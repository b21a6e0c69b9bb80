/*
 * Runs one background thread in a started Android service that polls the server's
 * NotifcationServlet path every minute and turns the first returned item into a notification. Each
 * reply is parsed into title/address maps, and only the first map's title is shown. Tapping the
 * notification opens MainActivity with that address as the "address" extra. The thread starts on
 * the first start command and is interrupted when the service is destroyed.
 */
package com.pelbelor.web.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelbelor.web.MainActivity;
import com.pelbelor.web.R;
import com.pelbelor.web.utils.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifcationService extends Service {

    /**
     * A Java Thread can be started only once, so the single Poller lives as long as the service
     * instance does.
     */
    private final Poller poller = new Poller();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startService call arrives here, and starting a thread that is no longer NEW would
        // throw IllegalThreadStateException, so only the first call starts it.
        if (poller.getState() == Thread.State.NEW) {
            poller.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** Polls the server once a minute and shows the first returned item as a notification. */
    private class Poller extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    // The sleep comes before the fetch, so the first request goes out one minute
                    // after start.
                    Thread.sleep(60 * 1000);
                    String url = PublicTools.getNetAdress() + "/NotifcationServlet";
                    String result = PublicTools.visitGetNet(url);
                    // Null, empty, "none", "error" and "overtime" replies are skipped without
                    // parsing.
                    if (result != null && !result.equals("") && !result.equals("none") && !result.equals("error") && !result.equals("overtime")) {
                        List<HashMap<String, String>> list = parseJsonMulti(result);
                        if (list.isEmpty()) {
                            continue;
                        }
                        HashMap<String, String> map = list.get(0);
                        String title = map.get("title");
                        String address = map.get("address");
                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("address",address);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                        // replaces its extras with the newest address.
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(getApplicationContext(), "今日兖州", title, contentIntent);
                        // Fixed id 0 makes each new item replace the previous notification instead
                        // of stacking.
                        nm.notify(0, notification);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // If the thread is mid-request, the interrupt flag stays set and its next sleep throws at
        // once, ending the loop.
        poller.interrupt();
        super.onDestroy();
    }

    private List<HashMap<String, String>> parseJsonMulti(String strResult) {
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        try {
            // Expects an object whose "resultJson" array holds objects with "title" and "address".
            // On a parse error or missing key, the catch returns the entries built so far, which
            // may be none.
            JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("resultJson");
            for (int i = 0; i < jsonObjs.length(); i++) {
                HashMap<String, String> map1 = new HashMap<String, String>();
                JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                map1.put("title", jsonObj.getString("title"));
                map1.put("address", jsonObj.getString("address"));
                data.add(map1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
