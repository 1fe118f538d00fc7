/*
 * Keeps two lookup maps between enum constants and other objects; a failed lookup passes the key
 * to ErrorHelper.fail and returns null if that call returns. The no-argument constructor wraps
 * weak-keyed maps in synchronized views, while create() returns a builder holding plain hash maps.
 * notifyCallbacks copies both maps under their own locks, then walks the copies and fails each
 * selected CompletionSource key of the second map with a StatusException built from the given
 * status.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class ProtoEnumConverter {
	public final Map enumToObject;

	public final Map objectToEnum;

	/**
	 * Weak keys let an entry drop out once its key is no longer referenced elsewhere, and the
	 * synchronized wrappers supply the locks that notifyCallbacks copies under.
	 */
	public ProtoEnumConverter() {
		this.enumToObject = Collections.synchronizedMap(new WeakHashMap());
		this.objectToEnum = Collections.synchronizedMap(new WeakHashMap());
	}

	public ProtoEnumConverter(Map enumToObject,
			Map objectToEnum) {
		this.enumToObject = enumToObject;
		this.objectToEnum = objectToEnum;
	}

	public static ProtoEnumConverterBuilder create() {
		ProtoEnumConverterBuilder builder = new ProtoEnumConverterBuilder();
		builder.enumMap = new HashMap();
		builder.objectMap = new HashMap();
		return builder;
	}

	public final Object convertToObject(Enum e) {
		Object obj = this.enumToObject.get(e);
		if (obj == null) {
			ErrorHelper.fail(e, "Unable to convert proto enum: ");
			return null;
		}
		return obj;
	}

	public final Enum convertToEnum(Object obj) {
		Enum e = (Enum) this.objectToEnum.get(obj);
		if (e == null) {
			ErrorHelper.fail(obj, "Unable to convert object enum: ");
			return null;
		}
		return e;
	}

	public final void notifyCallbacks(boolean all, Status status) {
		Map map;
		synchronized (this.enumToObject) {
			map = new HashMap(this.enumToObject);
		}
		Map map2;
		synchronized (this.objectToEnum) {
			map2 = new HashMap(this.objectToEnum);
		}
		for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
			// When all is true every entry is handled. Otherwise only entries whose value is TRUE
			// are handled.
			if (all || ((Boolean) entry.getValue()).booleanValue()) {
				entry.getKey().getClass();
				ThrowHelper.unsupported();
				return;
			}
		}
		for (Map.Entry entry2 : (Set<Map.Entry>) map2.entrySet()) {
			if (all || ((Boolean) entry2.getValue()).booleanValue()) {
				((CompletionSource) entry2.getKey()).setError(new StatusException(status));
			}
		}
	}
}
