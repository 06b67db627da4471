/*
 * Tracks network state for the app's screens. verificaConexao answers on demand whether the active
 * network is usable, and alertaInternet and removeAlertas show or hide a banner TextView.
 * onReceive runs for each broadcast the receiver gets. It checks wifi and mobile separately and
 * then calls the static offline or online handlers on AssistenteFragment, CalendarioEventos and
 * ProvaFragment.
 */
package com.brametia.euatleta.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.brametia.euatleta.activity.CalendarioEventos;
import com.brametia.euatleta.fragment.AssistenteFragment;
import com.brametia.euatleta.fragment.ProvaFragment;

public class ControladorInternet extends BroadcastReceiver {

    /**
     * True only when an active network exists and reports itself both available and connected;
     * with no active network, as in airplane mode, it returns false.
     */
    public boolean verificaConexao(Context context){
        boolean conectado;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
            conectado = true;
        } else {
            conectado = false;
        }
        return conectado;
    }

    /**
     * A null banner is ignored; otherwise the banner gets the fixed offline text and becomes
     * visible.
     */
    public void alertaInternet(TextView faixaConexao){

        if (faixaConexao != null) {
            faixaConexao.setText("SEM CONEXÃO COM A INTERNET");
            faixaConexao.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Uses GONE rather than INVISIBLE, so the hidden banner takes no layout space.
     */
    public void removeAlertas(TextView faixaConexao){

        if (faixaConexao != null) {
            faixaConexao.setVisibility(View.GONE);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike verificaConexao, this checks the two network types directly instead of the active
        // network.
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE );

        // a device may lack a wifi or mobile radio, in which case its info is null
        if ((wifiInfo == null || !wifiInfo.isConnected()) && (mobNetInfo == null || !mobNetInfo.isConnected())) {

            if (AssistenteFragment.class != null) {
                // Neither wifi nor mobile is connected, so every screen is told it is offline.
                AssistenteFragment.semConexaoInternet();
            }
            if (CalendarioEventos.class != null) {
                CalendarioEventos.semConexaoInternet();
            }
            if (ProvaFragment.class != null) {
                ProvaFragment.semConexaoInternet();
            }
        }
        else{
            if (AssistenteFragment.class != null) {
                // Either network being connected counts as online for all three screens.
                AssistenteFragment.conexaoInternet();
            }
            if (CalendarioEventos.class != null) {
                CalendarioEventos.conexaoInternet();
            }
            if (ProvaFragment.class != null) {
                ProvaFragment.conexaoInternet();
            }
        }

    }
}
