// Stand-in for Google Play services (not served by any registry here): the members this app calls.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result computed when the call was made, handed to its callback on the main looper. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
