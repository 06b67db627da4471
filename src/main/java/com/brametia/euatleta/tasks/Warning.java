/*
 * Gson model that maps the "countdown_events" array of a JSON response to a list of Eventos, with
 * a plain getter, setter and toString.
 */
package com.brametia.euatleta.tasks;

import com.brametia.euatleta.model.Eventos;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Warning {

    @SerializedName("countdown_events")
    ArrayList<Eventos> ev;

    public ArrayList<Eventos> getEv() {
        return ev;
    }

    public void setEv(ArrayList<Eventos> ev) {
        this.ev = ev;
    }

    @Override
    public String toString() {
        return "Warning [ev=" + ev + "]";
    }

}
