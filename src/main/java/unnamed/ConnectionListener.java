/*
 * Receives connection failures and routes them to the client connection registered under a key.
 * onConnectionFailed does not deliver the result itself; it posts a TaskRunnable carrying this
 * listener and the result to the manager's handler. dispatchResult looks up the ClientConnection
 * for the key in the manager's clients map and forwards the failure to it. Both methods cast
 * manager to ConnectionManager, which the second constructor stores.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
  * Connection callbacks that hand connection failures to the connection manager.
 */
public final class ConnectionListener implements ConnectionCallbacks {
    public final Object source;
    public final Object key;
    public Object client;
    public Object dispatcher;
    public final Object manager;
    public boolean pending;

    public ConnectionListener(Context context, PurchaseManager serviceManager, ClientListener client) {
        super();
        this.source = context;
        this.key = serviceManager;
        this.client = client;
        this.dispatcher = new ConnectionWrapper(this, true);
        this.manager = new ConnectionWrapper(this, false);
    }

    public ConnectionListener(ConnectionManager manager, ClientKeyFactory clientKey, ClientKey clientLookupKey) {
        super();
        this.manager = manager;
        this.client = null;
        this.dispatcher = null;
        this.pending = false;
        this.source = clientKey;
        this.key = clientLookupKey;
    }

    public void dispatchResult(ConnectionResult result) {
        ClientConnection connection = (ClientConnection) ((ConnectionManager) this.manager).clients.get((ClientKey) this.key);
        // No-op when no connection is stored under the key.
        if (connection != null) {
            connection.onConnectionFailed(result);
        }
        return;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        ((ConnectionManager) this.manager).handler.post(new TaskRunnable(this, result, 12, false));
        return;
    }
}
