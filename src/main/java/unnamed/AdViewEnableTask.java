/*
 * Applies an enabled flag to an AdViewManglerFreeVariant. It stores the flag and resets
 * availableAdCount to FALSE, and when ads end up active it schedules MSG_LOAD_AD with no delay.
 */
package unnamed;

import org.lordatec.gstrings.flavors.AdViewManglerFreeVariant;

public final class AdViewEnableTask implements Runnable
{
    public final boolean enabled;
    public final AdViewManglerFreeVariant target;

    public AdViewEnableTask(AdViewManglerFreeVariant target, boolean enabled) {
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        target.adsActive = enabled;
        target.availableAdCount = Boolean.FALSE;
        if (target.adsActive) {
            target.scheduleMessage(target.MSG_LOAD_AD, 0L);
        }
    }
}
