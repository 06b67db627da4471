package com.brametia.euatleta.model;

/**
 * A month header of the diary list; its activities are mapped to it by the adapter.
 */
public class DiarioMes {
}
