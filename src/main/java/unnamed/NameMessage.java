/*
 * Message type with a single string field, name, that defaults to "" and has a presence bit. Its
 * shared default instance is registered when the class loads and backs newBuilder and the objects
 * dispatch hands to the runtime.
 */
package unnamed;

public final class NameMessage extends LiteMessage {

    private static final NameMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new NameMessage();
        register(NameMessage.class, DEFAULT_INSTANCE);
    }

    private int bitField;
    private String name_ = "";

    public static NameMessageBuilder newBuilder() {
        return (NameMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void clearName(NameMessage instance) {

        // Clears presence bit 0 and resets the name to its default "" together.
        instance.bitField &= ~1;
        instance.name_ = "";
    }

    // answers the runtime's requests: 1 initialization state, 3 schema info,
    // 4 new instance, 5 new builder, 6 default instance
    @Override
    public final Object dispatch(int methodToInvoke) {
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
            case 3:
                return new NameMessage();
            case 4:
                return new NameMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
        // Any other code, such as 2 or 7, ends at throw null, which raises NullPointerException.
        throw null;
    }

}
