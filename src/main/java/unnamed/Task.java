package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Task协程类<br>
 */
public class Task<TResult> {
    public final static ExecutorService backgroundExecutor = BoltsExecutors.background();
    public final static Executor immediateExecutor = BoltsExecutors.immediate();
    public final static Executor uiThreadExecutor = AndroidExecutors.uiThread();

    /**
     * Shared, already completed tasks handed out by forResult for null and Boolean values. Any
     * trySet call on them returns false and changes nothing.
     */
    public static Task<?> sNull = new Task<>(null);
    public static Task<Boolean> sTrue = new Task<>(Boolean.TRUE);
    public static Task<Boolean> sFalse = new Task<>(Boolean.FALSE);
    /**
     * The primitive true selects Task(boolean), so this task is cancelled, not a result of TRUE.
     */
    public static Task<?> sCanceled = new Task<>(true);

    public static volatile UnobservedExceptionHandler sUnobservedExceptionHandler;

    /**
     * Every mutable field below is read and written only while holding this lock.
     */
    public final Object mLock = new Object();
    public boolean mComplete;
    public boolean mCancelled;
    public TResult mResult;
    public Exception mError;
    public boolean mErrorHasBeenObserved;
    public UnobservedErrorNotifier mUnobservedErrorNotifier;
    public List<Continuation<TResult, Void>> mContinuations;

    public Task() {
        mContinuations = new ArrayList<>();
    }

    public Task(TResult result) {
        this();
        trySetResult(result);
    }

    public Task(boolean cancelled) {
        this();
        if (cancelled) {
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    public static <TContinuationResult, TResult> void scheduleContinuation(
            final TaskCompletionSource<TContinuationResult> tcs,
            final Continuation<TResult, TContinuationResult> continuation,
            final Task<TResult> task,
            final Executor executor,
            final CancellationToken ct) {
        runContinuation(tcs, continuation, task, executor, ct);
    }

    public static <TResult> Task<TResult> callAsync(Callable<TResult> callable, Executor executor) {
        return callAsyncInternal(callable, executor, null);
    }

    public static <TResult> Task<TResult> callAsyncInternal(
            final Callable<TResult> callable,
            final Executor executor,
            final CancellationToken ct) {
        final TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        try {
            executor.execute(new Runnable() {
                public void run() {
                    // a cancellation token is rejected
                    if (ct != null) {
                        // Callers must pass null for ct. With a token the runnable throws before
                        // touching tcs, so the returned task never completes.
                        throw new NullPointerException();
                    }
                    try {
                        // A CancellationException from the callable cancels the task; any other
                        // exception becomes its error.
                        tcs.setResult(callable.call());
                    } catch (CancellationException e) {
                        tcs.setCancelled();
                    } catch (Exception e) {
                        tcs.setError(e);
                    }
                }
            });
        } catch (Exception e) {
            // If the executor refuses the runnable, the task fails with the cause wrapped instead
            // of the exception reaching the caller.
            tcs.setError(new WrappedException(e));
        }
        return tcs.getTask();
    }

    public static <TContinuationResult, TResult> void runContinuation(
            final TaskCompletionSource<TContinuationResult> tcs,
            final Continuation<TResult, TContinuationResult> continuation,
            final Task<TResult> task,
            final Executor executor,
            final CancellationToken ct) {
        try {
            executor.execute(new Runnable() {
                public void run() {
                    // a cancellation token is rejected
                    if (ct != null) {
                        throw new NullPointerException();
                    }
                    try {
                        TContinuationResult result = continuation.then(task);
                        tcs.setResult(result);
                    } catch (CancellationException e) {
                        tcs.setCancelled();
                    } catch (Exception e) {
                        tcs.setError(e);
                    }
                }
            });
        } catch (Exception e) {
            tcs.setError(new WrappedException(e));
        }
    }

    public static <TResult> Task<TResult> forError(Exception error) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setError(error);
        return source.getTask();
    }

    /**
     * Null and Boolean values return the shared instances above, so the same task object comes
     * back across calls; other values get a new completed task.
     */
    @SuppressWarnings("unchecked")
    public static <TResult> Task<TResult> forResult(TResult value) {
        if (value == null) {
            return (Task<TResult>) sNull;
        }
        if (value instanceof Boolean) {
            boolean b = (Boolean) value;
            if (b) {
                return (Task<TResult>) sTrue;
            } else {
                return (Task<TResult>) sFalse;
            }
        }

        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setResult(value);
        return source.getTask();
    }

    public static UnobservedExceptionHandler getUnobservedExceptionHandler() {
        return sUnobservedExceptionHandler;
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation) {
        return continueWithInternal(continuation, Task.immediateExecutor, null);
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithInternal(
            final Continuation<TResult, TContinuationResult> continuation,
            final Executor executor, final CancellationToken ct) {
        boolean completed;
        final TaskCompletionSource<TContinuationResult> tcs = new TaskCompletionSource<>();
        // Checking completion and registering happen under one lock, so completion cannot slip in
        // between. Once complete, mContinuations is null and must not be added to.
        synchronized (mLock) {
            completed = isCompleted();
            if (!completed) {
                mContinuations.add(new Continuation<TResult, Void>() {
                    public Void then(final Task<TResult> task) {
                        scheduleContinuation(tcs, continuation, task, executor, ct);
                        return null;
                    }
                });
            }
        }
        if (completed) {
            // Runs outside the lock when the task was already complete.
            runContinuation(tcs, continuation, this, executor, ct);
        }
        return tcs.getTask();
    }

    /**
     * Reading a non-null error marks it observed and drops the notifier that trySetError may have
     * created.
     */
    public Exception getError() {
        synchronized (mLock) {
            if (mError != null) {
                mErrorHasBeenObserved = true;
                if (mUnobservedErrorNotifier != null) {
                    mUnobservedErrorNotifier.detach();
                    mUnobservedErrorNotifier = null;
                }
            }
            return mError;
        }
    }

    public TResult getResult() {
        synchronized (mLock) {
            return mResult;
        }
    }

    public boolean isCancelled() {
        synchronized (mLock) {
            return mCancelled;
        }
    }

    public boolean isCompleted() {
        synchronized (mLock) {
            return mComplete;
        }
    }

    public boolean isFaulted() {
        synchronized (mLock) {
            // Goes through getError, so checking for a fault also counts as observing the error.
            return getError() != null;
        }
    }

    /**
     * Called with mLock already held, so continuations run synchronously inside the lock. A
     * checked exception from one is rethrown wrapped in RuntimeException.
     */
    public final void runContinuations() {
        synchronized (mLock) {
            for (Continuation<TResult, Void> continuation : mContinuations) {
                try {
                    continuation.then(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // Marks the list as spent; registration after completion takes the direct path in
            // continueWithInternal.
            mContinuations = null;
        }
    }

    /**
     * Only the first trySet call completes the task; every later call returns false and changes
     * nothing.
     */
    public boolean trySetCancelled() {
        synchronized (mLock) {
            if (mComplete) {
                return false;
            }
            mComplete = true;
            mCancelled = true;
            // Waiting threads are woken before continuations run.
            mLock.notifyAll();
            runContinuations();
            return true;
        }
    }

    public boolean trySetError(Exception error) {
        synchronized (mLock) {
            if (mComplete) {
                return false;
            }
            mComplete = true;
            mError = error;
            mErrorHasBeenObserved = false;
            mLock.notifyAll();
            runContinuations();
            // Continuations run before this check, so one that reads the error prevents the
            // notifier from being created.
            if (!mErrorHasBeenObserved && getUnobservedExceptionHandler() != null) {
                mUnobservedErrorNotifier = new UnobservedErrorNotifier(this);
            }
            return true;
        }
    }

    public boolean trySetResult(TResult result) {
        synchronized (mLock) {
            if (mComplete) {
                return false;
            }
            mComplete = true;
            mResult = result;
            mLock.notifyAll();
            runContinuations();
            return true;
        }
    }

    public interface UnobservedExceptionHandler {
        void onUnobservedException(Task<?> t, UnobservedErrorInfo e);
    }
}
