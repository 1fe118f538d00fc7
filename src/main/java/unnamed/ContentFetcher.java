/*
 * Fetches content by name, URL or URI; each method takes a callback and returns an untyped Object
 * result.
 */
package unnamed;

import android.net.Uri;

public interface ContentFetcher {

    public Object fetchByName(ads_mobile_sdk.lw0 type, String fileName, SuspendCallback callback);

    public Object fetchWithConfig(String url, FetchConfig config, SuspendCallback callback);

    public Object fetchWithOptions(String url, FetchOptions options, ads_mobile_sdk.rv0 callback);

    public Object fetchByUri(ads_mobile_sdk.lw0 category, Uri uri, SuspendCallback callback);

}
