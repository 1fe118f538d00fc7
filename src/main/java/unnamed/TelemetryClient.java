/*
 * Client for ClientTelemetry.API. The static descriptor pairs SignInClientFactory kind 2, which
 * builds TelemetryApiClient instances, with client key 11. sendData wraps the data in a
 * TaggedAction and submits it as an ApiCall.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.TelemetryData;

public final class TelemetryClient extends ApiClientBase {
    public static final ApiDescriptor API;

    static {
        final ApiClientKey clientKey = new ApiClientKey(11);
        final SignInClientFactory clientFactory = new SignInClientFactory(2);
        API = new ApiDescriptor("ClientTelemetry.API", clientFactory, clientKey);
    }

    public TelemetryClient(final Context context, final ApiDescriptor api, final ClientOptions options, final ApiSettings settings) {
        super(context, api, options, settings);
    }

    public final PendingTask sendData(final TelemetryData data) {
        final WrapperAdapter wrapperAdapter = new WrapperAdapter();
        // telemetryFeature is the only Feature sent with the call.
        final Feature[] features = new Feature[] { ApiFeatures.telemetryFeature };
        wrapperAdapter.delegate = new TaggedAction(10, data);
        return this.submit(2, new ApiCall(wrapperAdapter, features, false, 0));
    }
}
