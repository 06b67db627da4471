/*
 * Turns each incoming push message into a status-bar notification. onHandleIntent runs on the
 * service's worker thread and reads the "alert" text and "id" from the extras. It builds a
 * notification that opens MainActivity with that id as EventID, plays the default notification
 * sound and vibrates. It then posts the notification and completes the wakeful intent. The Handler
 * made in onCreate lets showToast post back to the main thread.
 */
package com.brametia.euatleta.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.brametia.euatleta.R;
import com.brametia.euatleta.activity.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmMessageHandler extends IntentService{

	private Handler handler;
	String msg;

    public GcmMessageHandler() {
    
    	super("GcmMessageHandler");
        
    }

	@Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Intent i;
        intent.setAction("actionstring" + System.currentTimeMillis());
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        gcm.getMessageType(intent);
        
        msg = extras.getString("alert");




        // With a fixed id, each new message replaces the notification still showing from the
        // previous one.
        int notifID= 1111;
        Log.d("", "evID = " + extras.getString("id"));


        extras.getString("type");

        i = new Intent(this, MainActivity.class);
        i.removeExtra("EventID");
        i.putExtra("EventID", extras.getString("id"));
        i.putExtra("notificacao", "true");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras, so a tap opens the latest event.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notif = new Notification(R.drawable.ic_launcher,msg,System.currentTimeMillis());


        // AUTO_CANCEL removes the notification once the user taps it.
        notif.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        notif.setLatestEventInfo(this, msg,"", pIntent);

        // A failure to play the sound is swallowed, so the vibration and the notification still go
        // out.
        try {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
        ringtone.play();
        } catch (Exception e) {}

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(1000);

        nm.notify(notifID, notif);

        GCMBroadcastReceiver.completeWakefulIntent(intent);

    }

    public void showToast(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext() , msg, Toast.LENGTH_LONG).show();
 
            }
        });
 
    }
    
}
