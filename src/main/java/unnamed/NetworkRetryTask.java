/*
 * Runs one upload attempt for a callback. Under the host's guard it runs a store action, then
 * uploads right away if the active network is connected; if not, it runs a reschedule action under
 * the guard. A GuardLockException instead hands the callback to the retry scheduler with attempt
 * plus one.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Objects;

public final class NetworkRetryTask implements Runnable {
    public final UploadScheduler host;
    public final UploadTarget callback;
    public final int attempt;
    public final Runnable onDone;

    public NetworkRetryTask(final UploadScheduler host, final UploadTarget callback, final int attempt, final Runnable onDone) {
        this.host = host;
        this.callback = callback;
        this.attempt = attempt;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        final StoreGuard guard = (StoreGuard) host.guard;
        try {
            final StoreGuard store = (StoreGuard) host.store;
            Objects.requireNonNull(store);
            guard.runGuarded(new GuardedAction(store, 1));

            final ConnectivityManager manager = (ConnectivityManager) ((Context) host.context).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // No active network info counts as offline.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                host.uploadNow(callback, attempt);
            } else {
                guard.runGuarded(new RescheduleAction(host, callback, attempt));
            }
        } catch (final GuardLockException exc) {
            ((RetryScheduler) host.retryScheduler).schedule(callback, attempt + 1, false);
        } finally {
            // onDone runs after success, a lock failure or any other exception.
            onDone.run();
        }
    }
}
