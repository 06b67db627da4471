package com.brametia.euatleta.model;

/**
 * Address details of a route (keys "adress_comp" and "address"). No field of it is read by the
 * app.
 */
public class AdressComp {
}
