/*
 * Robolectric shadow of loopj's ResponderHandler. The shadowed constructor keeps a strong
 * reference to the response handler, and each message reaches that handler's own handleMessage
 * through reflection.
 */
package com.brametia.euatleta;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * loopj 1.4.4 holds each response handler only weakly until the main looper delivers its answer, so a garbage
 * collection in between drops the callback without a word. In the tests' JVM (robolectric.properties) this shadow
 * holds it until the message is handled.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {
    /**
     * A strong reference that keeps the handler reachable for as long as this shadow exists.
     */
    private AsyncHttpResponseHandler responder;

    @Implementation
    protected void __constructor__(AsyncHttpResponseHandler responder) {
        this.responder = responder;
    }

    @Implementation
    public void handleMessage(Message msg) throws ReflectiveOperationException {
        // setAccessible lets the call through whatever access the method has; anything it throws
        // arrives wrapped in an InvocationTargetException.
        Method handle = AsyncHttpResponseHandler.class.getDeclaredMethod("handleMessage", Message.class);
        handle.setAccessible(true);
        handle.invoke(responder, msg);
    }
}
