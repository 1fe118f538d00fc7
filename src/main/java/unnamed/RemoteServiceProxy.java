/*
 * Passes a binder, a name and a service id unchanged to the ServiceProxy constructor and adds
 * nothing else.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteServiceProxy extends ServiceProxy {

    public RemoteServiceProxy(IBinder targetDelegate, String name, int serviceID) {
        super(targetDelegate, name, serviceID);
    }
}
