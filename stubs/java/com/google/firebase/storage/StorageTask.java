// Stand-in for com.google.firebase.storage.StorageTask and the Tasks that Firebase Storage answers,
// written for this project (no real server): the local file work is already done when the task is
// made, so success and failure listeners are called at once, on the main thread.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class StorageTask<TResult> {

    private final TResult result;
    private final Exception exception;

    StorageTask(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public StorageTask<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public StorageTask<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }

    // as with the real client, progress is reported only while a task runs; these tasks have
    // finished before a listener can be added
    public StorageTask<TResult> addOnProgressListener(OnProgressListener<? super TResult> listener) {
        return this;
    }

    private static void deliver(Runnable event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.run();
        } else {
            new Handler(Looper.getMainLooper()).post(event);
        }
    }
}
