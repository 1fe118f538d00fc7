/*
 * Immutable record of one logged event: wall-clock and uptime times, an optional event code, the
 * source extension as bytes or as a JSON string, a timezone offset and optional network info.
 * equals, hashCode and toString each cover all seven fields. The byte array is handled by content
 * through Arrays, so events built from equal but separate arrays compare equal and hash alike.
 */
package unnamed;

import java.util.Arrays;

public final class LogEvent extends LogEventBase {
  public final long eventTimeMs;
  public final Integer eventCode;
  public final long eventUptimeMs;
  /**
   * Assigned directly in the constructor, so later changes to the caller's array show up here and
   * in equals, hashCode and toString.
   */
  public final byte[] sourceExtension;
  public final String sourceExtensionJsonProto3;
  public final long timezoneOffsetSeconds;
  public final NetworkConnectionInfo networkConnectionInfo;

  public LogEvent(
      long eventTimeMs,
      Integer eventCode,
      long eventUptimeMs,
      byte[] sourceExtension,
      String sourceExtensionJsonProto3,
      long timezoneOffsetSeconds,
      NetworkConnectionInfo networkConnectionInfo) {
    this.eventTimeMs = eventTimeMs;
    this.eventCode = eventCode;
    this.eventUptimeMs = eventUptimeMs;
    this.sourceExtension = sourceExtension;
    this.sourceExtensionJsonProto3 = sourceExtensionJsonProto3;
    this.timezoneOffsetSeconds = timezoneOffsetSeconds;
    this.networkConnectionInfo = networkConnectionInfo;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LogEventBase) {
      LogEvent that = (LogEvent) o;
      // Nullable fields match when both are null or when equals holds; the long times and offset
      // compare with ==.
      return eventTimeMs == that.eventTimeMs
          && (eventCode == null ? that.eventCode == null : eventCode.equals(that.eventCode))
          && eventUptimeMs == that.eventUptimeMs
          && Arrays.equals(sourceExtension, that.sourceExtension)
          && (sourceExtensionJsonProto3 == null
              ? that.sourceExtensionJsonProto3 == null
              : sourceExtensionJsonProto3.equals(that.sourceExtensionJsonProto3))
          && timezoneOffsetSeconds == that.timezoneOffsetSeconds
          && (networkConnectionInfo == null
              ? that.networkConnectionInfo == null
              : networkConnectionInfo.equals(that.networkConnectionInfo));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Starts from 1, then multiplies by 1000003 before XORing in each field in declaration order.
    // Each long is folded to an int by XORing its high 32 bits into its low ones, so 0x100000002
    // becomes 2 ^ 1 = 3.
    int h = 1;
    h *= 1000003;
    h ^= (int) (eventTimeMs ^ (eventTimeMs >>> 32));
    h *= 1000003;
    h ^= (eventCode == null) ? 0 : eventCode.hashCode();
    h *= 1000003;
    h ^= (int) (eventUptimeMs ^ (eventUptimeMs >>> 32));
    h *= 1000003;
    h ^= Arrays.hashCode(sourceExtension);
    h *= 1000003;
    h ^= (sourceExtensionJsonProto3 == null) ? 0 : sourceExtensionJsonProto3.hashCode();
    h *= 1000003;
    h ^= (int) (timezoneOffsetSeconds ^ (timezoneOffsetSeconds >>> 32));
    h *= 1000003;
    h ^= (networkConnectionInfo == null) ? 0 : networkConnectionInfo.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    return "LogEvent{eventTimeMs=" + eventTimeMs + ", eventCode=" + eventCode + ", eventUptimeMs="
        + eventUptimeMs + ", sourceExtension=" + Arrays.toString(sourceExtension)
        + ", sourceExtensionJsonProto3=" + sourceExtensionJsonProto3 + ", timezoneOffsetSeconds="
        + timezoneOffsetSeconds + ", networkConnectionInfo=" + networkConnectionInfo + "}";
  }
}
