package sources.main.utils.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import sources.main.R;

/**
 * Result of a background task, delivered on the main thread by {@link ThreadUtils#executeUI}:
 * onSuccess or onError, then always onFinally.
 */
public abstract class SimpleCallback<T> {

    protected final Context context;

    public SimpleCallback(Context context) {
        this.context = context;
    }

    /**
     * Does nothing by default; override it to use the result.
     */
    public void onSuccess(String msg, T data) {
    }

    /**
     * Shows the failure as a toast.
     */
    public void onError(Throwable e) {
        Log.e("SimpleCallback", "task failed", e);
        // Toast needs the main thread, which executeUI ensures for this call.
        Toast.makeText(context, context.getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
    }

    public void onFinally() {
    }
}
