/*
 * Robolectric tests that run a Python stub site on port 8080, open MainActivity, drive the
 * notification service it starts, and follow each posted notification back into the activity; a
 * second test checks how visitGetNet reports a silent port and a closed one.
 */
package com.pelbelor.web;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.pelbelor.web.service.NotifcationService;
import com.pelbelor.web.utils.PublicTools;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static Process site(String notices) throws Exception {
        // The command is split on single spaces, so no notice title or URL may contain a space.
        return new ProcessBuilder(("python3 stubs/notifcation_servlet.py 8080 " + notices).split(" ")).inheritIO().start();
    }

    private static String open(Intent intent) {
        // Builds MainActivity through setup, then reads the URL last loaded by the WebView it set
        // as its content view.
        return shadowOf((WebView) shadowOf(Robolectric.buildActivity(MainActivity.class, intent).setup().get()).getContentView()).getLastLoadedUrl();
    }

    private static String openNotice(String title) throws Exception {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n = null;
        // Polls every 100 ms, up to 900 times, until notification id 0 carries the wanted title as
        // its text.
        for (int i = 0; i < 900 && (n == null || !title.equals(n.extras.getString(Notification.EXTRA_TEXT))); i++) {
            Thread.sleep(100);
            n = shadowOf(nm).getNotification(0);
        }
        return open(shadowOf(n.contentIntent).getSavedIntent());
    }

    @Test
    public void appShowsSiteAndOpensEachPolledNotice() throws Exception {
        Process site = site("T1 http://a/1 T0 http://a/0");
        try {
            assertEquals(PublicTools.getNetAdress(), open(null));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(NotifcationService.class.getName(), started.getComponent().getClassName());
            NotifcationService service = Robolectric.buildService(NotifcationService.class, started).create().startCommand(0, 1).startCommand(0, 2).get();
            assertEquals("http://a/1", openNotice("T1"));
            // Restarting the site with different notices shows that the service keeps polling and
            // posts the new notice under the same id.
            site.destroyForcibly().waitFor();
            site = site("T2 http://a/2");
            assertEquals("http://a/2", openNotice("T2"));
            service.onDestroy();
            Thread.sleep(100);
            assertEquals(0, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getSimpleName().equals("Poller")).count());
        } finally {
            site.destroy();
        }
    }

    @Test
    public void visitGetNetMarksTimeoutsAndFailures() throws Exception {
        // On a bound port that never answers, the connect succeeds through the backlog but the
        // read times out; once the port is closed, the connect is refused.
        ServerSocket silent = new ServerSocket(0);
        String url = "http://127.0.0.1:" + silent.getLocalPort();
        assertEquals("overtime", PublicTools.visitGetNet(url));
        silent.close();
        assertEquals("error", PublicTools.visitGetNet(url));
    }
}
