// Stand-in for Play services' Task: a result to come; each listener runs on its executor once the task completes.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<T> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {}

    public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        return whenComplete(() -> {
            if (exception == null) {
                executor.execute(() -> listener.onSuccess(result));
            }
        });
    }

    public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                executor.execute(() -> listener.onFailure(exception));
            }
        });
    }

    private Task<T> whenComplete(Runnable action) {
        synchronized (this) {
            if (!complete) {
                waiting.add(action);
                return this;
            }
        }
        action.run();
        return this;
    }

    /**
     * A second completion is accepted and overwrites the stored result or exception, whereas Play
     * services throws when a task is completed twice.
     */
    void complete(T result, Exception exception) {
        List<Runnable> actions;
        synchronized (this) {
            this.result = result;
            this.exception = exception;
            complete = true;
            actions = new ArrayList<>(waiting);
            waiting.clear();
        }
        actions.forEach(Runnable::run);
    }
}
