/*
 * Stand-in for the Huawei services' asynchronous result (com.huawei.hmf.tasks.Task). Not the
 * maker's code: only the members that the project calls, plus the ways the stand-ins complete a
 * task (fromResult, fromException, setResult, setException). Listeners are chained; each runs once
 * on the main thread after the task has completed, as the services deliver their results.
 */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public static <T> Task<T> fromResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public static <T> Task<T> fromException(Exception e) {
        Task<T> task = new Task<>();
        task.setException(e);
        return task;
    }

    public void setResult(TResult value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenDone(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenDone(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.onFailure(exception);
                }
            }
        });
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenDone(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    private synchronized void finish(TResult value, Exception e) {
        if (complete) {
            throw new IllegalStateException("task already complete");
        }
        complete = true;
        result = value;
        exception = e;
        for (Runnable r : waiting) {
            post(r);
        }
        waiting.clear();
    }

    private synchronized Task<TResult> whenDone(Runnable r) {
        if (complete) {
            post(r);
        } else {
            waiting.add(r);
        }
        return this;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
