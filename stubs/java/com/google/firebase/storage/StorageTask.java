// Stand-in for com.google.firebase.storage.StorageTask and the Tasks that Firebase Storage answers,
// written for this project (no real server): the local file work is done when the task is made; as with
// the real client, the task ends on the main thread after the caller has added its listeners (progress,
// then success or failure), and a listener added after the end is called at once.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

public class StorageTask<TResult> {

    private final TResult result;
    private final Exception exception;
    private final List<OnProgressListener<? super TResult>> progressListeners = new ArrayList<>();
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean ended;

    StorageTask(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                end();
            }
        });
    }

    private synchronized void end() {
        ended = true;
        if (exception == null) {
            for (OnProgressListener<? super TResult> listener : progressListeners) {
                listener.onProgress(result);
            }
            for (OnSuccessListener<? super TResult> listener : successListeners) {
                listener.onSuccess(result);
            }
        } else {
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(exception);
            }
        }
    }

    public synchronized StorageTask<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (!ended) {
            successListeners.add(listener);
        } else if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public synchronized StorageTask<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (!ended) {
            failureListeners.add(listener);
        } else if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    // progress is reported only while a task runs
    public synchronized StorageTask<TResult> addOnProgressListener(OnProgressListener<? super TResult> listener) {
        if (!ended) {
            progressListeners.add(listener);
        }
        return this;
    }
}
