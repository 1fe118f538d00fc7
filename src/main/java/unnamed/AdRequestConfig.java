/*
 * Carries an ad request's settings: ten constructor values go straight to the base class, and one
 * extra list is kept here and returned by getEntries. Ad size and impression always come back null
 * and isEnabled always returns false, whatever the constructor received.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class AdRequestConfig extends AdRequestBase implements AdRequestInterface {
    /**
     * The caller's list reference is stored and returned as is; no copy is made.
     */
    public final List entries;

    public AdRequestConfig(String adUnitId, String clientId, LinkedHashSet keywords, String adsbn, LinkedHashMap customTargetingEntries, Bundle requestAgent, HashSet contentUrl, HashSet keywords2, LinkedHashMap customTargetingData, String userName, List entries) {
        super(adUnitId, clientId, keywords, adsbn, customTargetingEntries, requestAgent, contentUrl, keywords2, customTargetingData, userName);
        this.entries = entries;
    }

    @Override
    public final List getEntries() {
        return this.entries;
    }

    @Override
    public final AdSize getAdSize() {
        return null;
    }

    @Override
    public final AdImpression getAdImpression() {
        return null;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }
}
