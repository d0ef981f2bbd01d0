package sources.main.utils.net;

import java.util.concurrent.Callable;

/**
 * Runs a task on a worker thread and hands its result to a {@link SimpleCallback} on the main
 * thread.
 */
public class ThreadUtils {

    public static <T> void executeUI(SimpleCallback<T> callback, Callable<T> task) {
        sources.main.utility.ThreadUtils.execute(() -> {
            try {
                // Any Exception thrown by task, checked or not, is routed to onError. Errors are
                // not caught.
                T result = task.call();
                sources.main.utility.ThreadUtils.post(() -> {
                    // finally makes onFinally run even when onSuccess throws; the exception then
                    // still reaches the main thread.
                    try {
                        callback.onSuccess("success", result);
                    } finally {
                        callback.onFinally();
                    }
                });
            } catch (Exception e) {
                sources.main.utility.ThreadUtils.post(() -> {
                    try {
                        callback.onError(e);
                    } finally {
                        callback.onFinally();
                    }
                });
            }
        });
    }
}
