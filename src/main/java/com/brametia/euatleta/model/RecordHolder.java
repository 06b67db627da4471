package com.brametia.euatleta.model;

/**
 * The event's record holder (key "record_holder"). No field of it is read by the app.
 */
public class RecordHolder {
}
