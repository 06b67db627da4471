/*
 * Shared string keys, a log tag and an action name for push registration and messages, plus the
 * registration lifetime.
 */
package com.brametia.euatleta.util;

public class GCMConstants {


    public static final String PROPERTY_REG_ID = "registration_id";

    public static final String FIELD_REGISTRATION_ID = "registration_id";
    public static final String FIELD_MESSAGE = "msg";
    public static final String FIELD_TYPE = "type";

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String TAG = "GCM EuAtleta";

    public static final String INCENTIVE_SIGNAL = "INCENTIVE_RECEIVED";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String PROPERTY_ON_SERVER_EXPIRATION_TIME =
            "onServerExpirationTimeMs";

    /**
     * 1000 ms × 3600 × 24 × 7 = 604,800,000 ms, which is seven days; the L suffixes keep the
     * product in long arithmetic.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000L * 3600L * 24L * 7L;

    public static final String ACTION_ON_REGISTERED
            = "com.brametia.euatleta.ON_REGISTERED";

}
