/*
 * Registers a broadcast receiver, using the flags overload with value 2 on API 33 and above and
 * the two-argument call on older versions.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ReceiverCompat extends BaseReceiver
{
    public static void registerReceiver(Context activity, Receiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Build.VERSION.SDK_INT >= 33 ? 2 : 0);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }
}
