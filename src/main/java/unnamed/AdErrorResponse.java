/*
 * Carries an ad error as an immutable value: a required code and message plus an optional response
 * info, compared field by field and printed as JSON. The JSON text is built anew on each toString
 * call, using a serializer set up for this class.
 */
package unnamed;

import com.google.android.libraries.ads.mobile.sdk.internal.util.AndroidBundleTypeAdapterFactory;

import java.util.Objects;

public final class AdErrorResponse extends ApiResponseBase {

  @SerializedKey("Code")
  private final AdErrorCode code;

  @SerializedKey("Message")
  private final String message;

  @SerializedKey("Response Info")
  private final AdResponseInfo responseInfo;

  public AdErrorResponse(
      final AdErrorCode code,
      final String message,
      final AdResponseInfo responseInfo) {
    // getClass is called only for its side effect: a null code or message throws
    // NullPointerException here, while responseInfo may be null.
    code.getClass();
    message.getClass();
    this.code = code;
    this.message = message;
    this.responseInfo = responseInfo;
  }

  @Override
  public final boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof AdErrorResponse)) return false;

    final AdErrorResponse that = (AdErrorResponse) o;

    // The code is compared by identity, unlike message and responseInfo, which go through
    // Equality.areEqual.
    if (code != that.code) return false;
    if (!Equality.areEqual(message, that.message)) return false;
    if (!Equality.areEqual(responseInfo, that.responseInfo)) return false;

    return true;
  }

  @Override
  public final int hashCode() {
    int result = code.hashCode() * 31;
    result = HashMix.combine(message, result);
    // A null responseInfo adds 0 instead of being dereferenced.
    return result + (responseInfo == null ? 0 : responseInfo.hashCode());
  }

  @Override
  public final String toString() {
    final JsonBuilder gsonBuilder = new JsonBuilder();
    gsonBuilder.registerFactory(new AndroidBundleTypeAdapterFactory());
    final ErrorCodeAdapter codeAdapter = new ErrorCodeAdapter();
    final TypeRef<AdErrorCode> codeType = new TypeRef<AdErrorCode>(AdErrorCode.class);
    // exact match only when the declared type is the raw class itself
    gsonBuilder
        .factories.add(new TypeMatchFactory(codeAdapter, codeType, codeType.type == codeType.rawType));
    final NamingStyle namingStyle = NamingStyle.PRESERVE;
    Objects.requireNonNull(namingStyle);
    gsonBuilder.namingStyle = namingStyle;
    gsonBuilder.serializeNulls = true;
    return gsonBuilder
        .build()
        .serialize(this);
  }
}
