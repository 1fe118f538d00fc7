/*
 * Chooses which API client to build from kind. createClient handles kind 0, building a
 * SignInApiClient with a Bundle of sign-in options, and rejects kind 1; createClientWithHandlers
 * builds a TelemetryApiClient for kind 2 and a ServiceApiClient for kind 3. Any other kind falls
 * back to the ClientBuilder implementation of the same method.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

public final class SignInClientFactory extends ClientBuilder {
    /**
     * Fixed at construction; TelemetryClient.API uses kind 2.
     */
    public final int kind;

    public SignInClientFactory(final int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public ClientKeyFactory createClient(final Context context, final Looper looper, final ConnectionSettings settings, final Object o, final ConnectionListener connectionListener, final ConnectionFailureListener failureListener) {
        switch (this.kind) {
            default: {
                return super.createClient(context, looper, settings, o, connectionListener, failureListener);
            }
            case 0: {
                // A non-SignInConfig argument throws ClassCastException, and a null settings
                // throws NullPointerException at the getClass call.
                final SignInConfig config = (SignInConfig)o;
                settings.getClass();
                final Integer sessionId = (Integer)settings.sessionId;
                final Bundle bundle = new Bundle();
                // Apart from the session id, every value is a fixed default: no requested account,
                // server client id, hosted domain or log session id; no offline access, id token,
                // forced refresh code or wait for token refresh; and prompt mode for auth codes
                // on.
                bundle.putParcelable("com.google.android.gms.signin.internal.clientRequestedAccount", null);
                // The session id key is only written when settings carries one.
                if (sessionId != null) {
                    bundle.putInt("com.google.android.gms.common.internal.ClientSettings.sessionId", sessionId);
                }
                bundle.putBoolean("com.google.android.gms.signin.internal.offlineAccessRequested", false);
                bundle.putBoolean("com.google.android.gms.signin.internal.idTokenRequested", false);
                bundle.putString("com.google.android.gms.signin.internal.serverClientId", null);
                bundle.putBoolean("com.google.android.gms.signin.internal.usePromptModeForAuthCode", true);
                bundle.putBoolean("com.google.android.gms.signin.internal.forceCodeForRefreshToken", false);
                bundle.putString("com.google.android.gms.signin.internal.hostedDomain", null);
                bundle.putString("com.google.android.gms.signin.internal.logSessionId", null);
                bundle.putBoolean("com.google.android.gms.signin.internal.waitForAccessTokenRefresh", false);
                return new SignInApiClient(context, looper, settings, bundle, connectionListener, failureListener);
            }
            case 1: {
                // Kind 1 has no client here and always throws what Messages.unexpectedValue
                // returns.
                throw Messages.unexpectedValue(o);
            }
        }
    }

    @Override
    public ClientKeyFactory createClientWithHandlers(final Context context, final Looper looper, final ConnectionSettings settings, final Object o, final ConnectionHandler connectedHandler, final ConnectionHandler failedHandler) {
        switch (this.kind) {
            default: {
                return super.createClientWithHandlers(context, looper, settings, o, connectedHandler, failedHandler);
            }
            case 3: {
                // The options are cast first, so an argument of the wrong type throws
                // ClassCastException.
                final ServiceOptions options = (ServiceOptions)o;
                return new ServiceApiClient(context, looper, 300, settings, connectedHandler, failedHandler);
            }
            case 2: {
                // The options must be TelemetryOptions and are passed through together with both
                // handlers.
                return new TelemetryApiClient(context, looper, settings, (TelemetryOptions)o, connectedHandler, failedHandler);
            }
        }
    }
}
