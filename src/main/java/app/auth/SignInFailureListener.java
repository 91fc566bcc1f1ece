/*
 * Forwards a failed Play services task to a TaskCompletionSource, so whoever waits on that
 * source's task sees the same exception. It then calls AuthHelper.handleFailure with the stored
 * context.
 */
package app.auth;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.TaskCompletionSource;

final class SignInFailureListener implements OnFailureListener {
    private final Context context;
    private final TaskCompletionSource taskSource;

    SignInFailureListener(AuthHelper authHelper, TaskCompletionSource source, Context context) {
        taskSource = source;
        this.context = context;
    }

    @Override
    public final void onFailure(Exception exception) {
        // The exception is set on the source before the shared failure handling runs.
        taskSource.setException(exception);
        AuthHelper.handleFailure(context);
    }
}
