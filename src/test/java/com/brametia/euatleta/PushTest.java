/*
 * Follows a push message from its arrival to the event page. A C2DM RECEIVE broadcast for this
 * package makes the app's receiver start GcmMessageHandler. The test runs that service itself,
 * waits for notification 1111 titled with the alert, and replays the notification's content
 * intent. MainActivity forwards that intent to CalendarioEventos, which forwards it to
 * EventosInterna carrying the pushed id.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brametia.euatleta.activity.CalendarioEventos;
import com.brametia.euatleta.activity.EventosInterna;
import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.util.GcmMessageHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends ServerBase {

    @Test
    public void aPushOpensItsEventFromTheNotification() throws Exception {
        signIn("glb-ana");
        loadCatalogue();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("alert", "Corrida da Baía começa hoje").putExtra("id", "ev-hoje"));
        // The receiver runs on the main looper, and no service start is recorded until the looper
        // is idled.
        shadowOf(getMainLooper()).idle();
        Intent handler = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), handler.getComponent().getClassName());

        // Robolectric records the service start without running it, so the test creates the
        // service and delivers the intent with startId 1.
        Robolectric.buildService(GcmMessageHandler.class, handler).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after asynchronous work, so the test waits for it.
        idleUntil(() -> shadowOf(nm).getNotification(1111) != null);
        Notification n = shadowOf(nm).getNotification(1111);
        assertEquals("Corrida da Baía começa hoje", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The intent saved in the PendingIntent is what a tap on the notification would send.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarioEventos.class.getName(), calendar.getComponent().getClassName());
        CalendarioEventos events = Robolectric.buildActivity(CalendarioEventos.class, calendar).setup().get();
        Intent event = shadowOf(events).getNextStartedActivity();
        assertEquals(EventosInterna.class.getName(), event.getComponent().getClassName());
        assertEquals("ev-hoje", event.getStringExtra("EventID"));
    }
}
