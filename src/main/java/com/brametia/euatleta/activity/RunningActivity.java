/*
 * Runs the live workout screen: it decodes an Atividade from the launching intent, starts a
 * Chronometer at once and, on each tick, formats the elapsed time and refreshes the distance and
 * pace labels from GPSService's static fields. For outdoor activities whose modalidade is in
 * MODALIDADES_COM_TRACKING it also starts GPSService, and onDestroy stops it again. The controls
 * are play/pause, a lock that hides the other buttons, and a finish dialog reached from the finish
 * button or the back key. Elapsed time and pace are kept in public static fields, so other classes
 * can read them and they outlive any single instance.
 */
package com.brametia.euatleta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.gpstracking.GPSService;
import com.brametia.euatleta.manager.Lists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.Atividade;
import com.brametia.euatleta.util.GPSTrackerService;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class RunningActivity extends Activity implements Strings{
    private Context ctx;
    /**
     * True while the controls are locked. A click on ivBlock sets it and a long click clears it.
     */
    private boolean isBlocked = false;
    private GPSTrackerService gps;
    private LayoutInflater inflater;

    /**
     * Static, so it outlives the activity. onCreate resets it to true because the chronometer
     * always starts running.
     */
    public static boolean isRunning = true;
    /**
     * Elapsed milliseconds of the run, excluding paused time. It is written on every tick and used
     * both to rebase the chronometer on resume and to compute pace.
     */
    public static long currentTime = 0;
    public static int currentPace = 0;
    /**
     * Holds the last text built by getPaceAsString. The initial value is shown only until the
     * first tick.
     */
    public static String currentPaceAsString = "00'00\"";

    Gson gson = new Gson();

    /**
     * Elapsed time formatted as hh'mm'ss'' on each tick. It is null until the first tick.
     */
    public static String currentTimeAsString;
    public static String uuid;

    Atividade atividade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = getLayoutInflater().inflate(R.layout.activity_iniciar_treino, null);
        // Keeps the display on while this view is shown during the run.
        v.setKeepScreenOn(true);
        setContentView(v);

        ctx = v.getContext();

        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // This is only a warning. The run and the chronometer still start without GPS.
        if (!isGPSEnabled){
            Toast.makeText(ctx, "Aparelho não localizado", Toast.LENGTH_LONG).show();
        }

        inflater = LayoutInflater.from(ctx);

        Intent intent = getIntent();

        final RelativeLayout rlExecutandoAtividade = (RelativeLayout) findViewById(R.id.rlExecutandoAtividade);
        final TextView tvGPS = (TextView) findViewById(R.id.statusGPS);
        final LinearLayout lnTracking = (LinearLayout) findViewById(R.id.lnTracking);
        final ImageView btStart = (ImageView) findViewById(R.id.ivPlay);
        final ImageView ivBlock = (ImageView) findViewById(R.id.ivBlock);
        final ImageView ivFinish = (ImageView) findViewById(R.id.ivFinish);
        final ImageView ivExecutandoAtividade = (ImageView) findViewById(R.id.ivExecutandoAtividade);

        // The launching intent must carry the activity as JSON under "atividade". Gson yields null
        // for a missing extra, and the next line dereferences the result.
        atividade = gson.fromJson(intent.getStringExtra("atividade"), Atividade.class);
        Log.d("", "submodalidade running = " + atividade.getSubmodalidade());
        final String modalidade = atividade.getModalidade();

        String cor = intent.getStringExtra("cor");

        if(cor != null){
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so "cor"
            // must be a valid color string whenever it is present.
            rlExecutandoAtividade.setBackgroundColor(Color.parseColor(cor));
        }

        Log.d("", "modalidade =" + modalidade);

        if (modalidade != null){
            // Looks up a drawable named img_sport_ followed by the modalidade, so each modalidade
            // needs a matching resource.
            int icCat = getResources().getIdentifier("img_sport_" + modalidade, "drawable", getPackageName());
            Picasso.with(ctx).load(icCat).into(ivExecutandoAtividade);
        }

        // The first click locks the screen: it fades out the start and finish buttons, swaps the
        // lock icon and slides the lock toward the centre. While locked, a click only shows a
        // hint, and unlocking needs a long press.
        ivBlock.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                final RelativeLayout parent = (RelativeLayout)findViewById(R.id.rlHolder);
                TransitionDrawable transition = (TransitionDrawable) findViewById(R.id.rlAtividade).getBackground();

                if(!isBlocked){
                    transition.startTransition(300);

                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setInterpolator(new AccelerateInterpolator());
                    fadeOut.setDuration(300);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Visibility changes only after the fade ends, so the buttons fade out
                            // instead of vanishing at once.
                            btStart.setVisibility(View.GONE);
                            ivFinish.setVisibility(View.GONE);
                        }
                    });

                    btStart.startAnimation(fadeOut);
                    ivFinish.startAnimation(fadeOut);
                    ivBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock_open));
                    // The offset is half the holder width minus the icon width. For example, a
                    // 1080 px holder and a 120 px icon give 420 px.
                    ivBlock.animate().translationX(parent.getWidth() / 2 - ivBlock.getWidth());
                    isBlocked = true;
                }else {
                    Toast.makeText(ctx, "Segure para desbloquear", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Unlocks the screen: it reverses the background transition, shows the buttons as the
        // fade-in starts and moves the lock back. Returning true consumes the long press so no
        // click follows it.
        ivBlock.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final RelativeLayout parent = (RelativeLayout) findViewById(R.id.rlHolder);
                TransitionDrawable transition = (TransitionDrawable) findViewById(R.id.rlAtividade).getBackground();
                transition.reverseTransition(300);

                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new AccelerateInterpolator());
                fadeIn.setDuration(300);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        btStart.setVisibility(View.VISIBLE);
                        ivFinish.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });

                btStart.startAnimation(fadeIn);
                ivFinish.startAnimation(fadeIn);
                ivBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock));
                ivBlock.animate().translationX(parent.getX());
                isBlocked = false;

                return true;
            }
        });

        // Tracking runs only for outdoor activities whose modalidade is listed in
        // MODALIDADES_COM_TRACKING. Otherwise lnTracking stays invisible.
        if(atividade.isOutdor() && Lists.contains(MODALIDADES_COM_TRACKING, atividade.getModalidade())) {

            // Define os Serviços de Geolocalização
            gps = new GPSTrackerService(getApplicationContext(), this);

            // Define o ícone de GPS
            if ((gps.getLatitude() != null && gps.getLongitude() != null) && (gps.getLatitude() != 0 && gps.getLongitude() != 0)) {
                // Reached only when both coordinates are non-null and non-zero, which is treated
                // as having a fix.
                tvGPS.setText("GPS FORTE");
                lnTracking.setVisibility(View.VISIBLE);
            } else {
                tvGPS.setText("GPS DESLIGADO");
                lnTracking.setVisibility(View.INVISIBLE);
            }

            // Inicializa o GPSService
            Intent i = new Intent(RunningActivity.this, GPSService.class);
            // GPSService is started here and stopped in onDestroy. Distance and coordinates are
            // later read from its static fields.
            startService(i);

        } else {
            lnTracking.setVisibility(View.INVISIBLE);
        }

        final Chronometer chronometer = (Chronometer) findViewById(R.id.cronometro);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chrono) {
                // Computes elapsed ms since the base. For example, 3725000 ms gives h=1, m=2, s=5
                // and the text 01'02'05''. Hours are zero-padded but not limited to two digits.
                currentTime = SystemClock.elapsedRealtime() - chrono.getBase();
                int h = (int) (currentTime / 3600000);
                int m = (int) (currentTime - h * 3600000) / 60000;
                int s = (int) (currentTime - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";

                chrono.setText(hh + "'" + mm + "'" + ss + "''");
                currentTimeAsString = hh + "'" + mm + "'" + ss + "''";

                // run() is called directly rather than start(), so the labels are updated on the
                // same thread that delivers the tick.
                Updater updater = new Updater();
                updater.run();
            }
        });

        // Setting the base to now makes elapsed time count from the moment the screen opens.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        // a new run starts running, even if the last one ended paused
        isRunning = true;

        // Pause stops the chronometer, which freezes currentTime because no ticks arrive. Resume
        // rebases the chronometer so paused time is excluded. For example, if paused at 60000 ms,
        // resuming sets the base to now minus 60000 and counting continues from one minute.
        btStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRunning){
                    btStart.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    chronometer.stop();
                    isRunning = false;
                }else{
                    btStart.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    chronometer.setBase(SystemClock.elapsedRealtime() - currentTime);
                    chronometer.start();
                    isRunning = true;
                }
            }
        });

        // The finish button opens the same three-choice dialog as the back key.
        ivFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog d = new Dialog(v.getContext());
                d.setTitle("Finalizar Atividade:");
                View view = inflater.inflate(R.layout.custom_dialog_end_atividade, null);
                View.OnClickListener onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tvFinalizar:
                                // Copies GPSService's distance and coordinate lists, plus this
                                // screen's time, pace and uuid, into atividade before handing it
                                // on.
                                Intent j = new Intent(RunningActivity.this, ResumoAtividadeActivity.class);
                                atividade.setDistaceAsString(GPSService.currentDistanceAsString);
                                atividade.setDistance(GPSService.currentDistance);
                                atividade.setPaceAsString(currentPaceAsString);
                                atividade.setPace(currentPace);
                                Log.d("", "currentTime = "+ (double)currentTime);
                                atividade.setDuration(currentTime);
                                atividade.setDurationAsString(currentTimeAsString);
                                atividade.setLatLon(GPSService.coordinatesList);
                                atividade.setKmLatLon(GPSService.kmCoordinatesList);
                                atividade.setUuid(uuid);

                                // All original extras are copied first, and then "atividade" is
                                // overwritten with the updated JSON.
                                j.putExtras(getIntent().getExtras());
                                j.putExtra("atividade", gson.toJson(atividade));
                                startActivity(j);
                                d.dismiss();
                                finish();
                                break;

                            // Cancelar discards the run and opens AtividadeActivity. The finish
                            // call leads to onDestroy, which stops GPSService.
                            case R.id.tvCancelar:
                                d.dismiss();
                                finish();
                                Intent i = new Intent(RunningActivity.this, AtividadeActivity.class);
                                startActivity(i);
                                break;

                            // Fechar only closes the dialog, and the run keeps going.
                            case R.id.tvFechar:
                                d.dismiss();
                                break;
                        }
                    }
                };

                view.findViewById(R.id.tvFinalizar).setOnClickListener(onClick);
                view.findViewById(R.id.tvCancelar).setOnClickListener(onClick);
                view.findViewById(R.id.tvFechar).setOnClickListener(onClick);

                d.setContentView(view);
                d.show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stopping GPSService on every destroy ties tracking to this screen's lifetime, whichever
        // dialog choice ended it.
        Intent i = new Intent(RunningActivity.this, GPSService.class);
        stopService(i);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the finish dialog instead of leaving. Its handler repeats the finish button's
        // logic, so a change to either must be mirrored in the other.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Dialog d = new Dialog(ctx);
            d.setTitle("Finalizar Atividade:");
            View v = inflater.inflate(R.layout.custom_dialog_end_atividade, null);
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tvFinalizar:
                            Intent i = new Intent(RunningActivity.this, ResumoAtividadeActivity.class);
                            atividade.setDistaceAsString(GPSService.currentDistanceAsString);
                            atividade.setDistance(GPSService.currentDistance);
                            atividade.setPaceAsString(currentPaceAsString);
                            atividade.setPace(currentPace);
                            atividade.setDuration(currentTime);
                            atividade.setDurationAsString(currentTimeAsString);
                            atividade.setLatLon(GPSService.coordinatesList);
                            atividade.setKmLatLon(GPSService.kmCoordinatesList);
                            atividade.setUuid(uuid);

                            i.putExtras(getIntent().getExtras());
                            i.putExtra("atividade",  gson.toJson(atividade));
                            startActivity(i);
                            d.dismiss();
                            finish();
                            break;

                        case R.id.tvCancelar:
                            d.dismiss();
                            finish();
                            Intent j = new Intent(RunningActivity.this, AtividadeActivity.class);
                            startActivity(j);
                            break;

                        case R.id.tvFechar:
                            d.dismiss();
                            break;
                    }
                }
            };

            v.findViewById(R.id.tvFinalizar).setOnClickListener(onClick);
            v.findViewById(R.id.tvCancelar).setOnClickListener(onClick);
            v.findViewById(R.id.tvFechar).setOnClickListener(onClick);

            d.setContentView(v);
            d.show();
        }

        // Returns false for every key, including back.
        return false;
    }

    /**
     * Refreshes the distance and pace labels. A new instance is created on each tick, so the two
     * views are looked up again every time.
     */
    public class Updater extends Thread {

        TextView tvDistancia = (TextView) findViewById(R.id.tvLbDistancia);
        TextView tvRitmo = (TextView) findViewById(R.id.tvLbRitmo);
        @Override
        public void run() {
            // Pace is recomputed from currentTime and GPSService.currentDistance on every tick.
            currentPaceAsString = getPaceAsString();

            tvDistancia.setText(GPSService.currentDistanceAsString);
            tvRitmo.setText(currentPaceAsString);
        }
    }

    public int getPaceInSeconds(){

        // Returns 0 when no time has elapsed or no distance is recorded, which avoids dividing by
        // zero. Otherwise it returns currentTime divided by currentDistance, truncated to an int.
        if((currentTime == 0) || GPSService.currentDistance == 0f){
            return 0;
        }else return (int)((float)currentTime / GPSService.currentDistance);
    }

    public String getPaceAsString() {
        int paceInSeconds = getPaceInSeconds();

        // Splits the value into minutes and seconds. For example, 330 gives 5'30" and 45 gives 45"
        // with no minutes part. The % 60 on minutes drops whole hours, so 3700 gives 1'40".
        int minutes = (paceInSeconds / 60) % 60;
        int seconds = paceInSeconds % 60;

        if (minutes == 0) {
            return String.format("%d\"", seconds);
        } else {
            return String.format("%d\'%d\"", minutes, seconds);
        }
    }

    @Override
    protected void onResume() {
        // Reports entering and leaving the foreground to comScore on every resume and pause.
        comScore.onEnterForeground();
        super.onResume();
    }

    @Override
    protected void onPause() {
        comScore.onExitForeground();
        super.onPause();
    }
}
