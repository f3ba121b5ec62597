/*
 * Abstract result of an asynchronous operation, whose subclasses report completion, success,
 * cancellation, result and exception. Both addOnCompleteListener overloads throw
 * UnsupportedOperationException here, so a subclass must override them before listeners can be
 * attached.
 */
package app.tasks;

import java.util.concurrent.Executor;

public abstract class Task {

    public abstract boolean isComplete();

    public abstract Object getResult();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    public abstract Exception getException();

    public Task addOnCompleteListener(OnCompleteListener onCompleteListener) {
        throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
    }

    public Task addOnCompleteListener(Executor executor, OnCompleteListener onCompleteListener) {
        throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
    }
}
