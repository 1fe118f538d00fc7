/*
 * Gathers shared factories that tie common JDK types, such as primitives, atomics, strings, URLs,
 * UUIDs and locales, to the adapters that convert them. TypeBoundFactory binds a single class, and
 * PrimitivePairFactory binds a primitive and its wrapper to one adapter. Long, float, double and
 * numbers use factory classes of their own. Every field is built once, in declaration order, when
 * the class initializes.
 */
package unnamed;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class TypeAdapters {
  public static final TypeBoundFactory CLASS_FACTORY =
      new TypeBoundFactory(Class.class, new ClassAdapter().asNullSafe(), 0);

  public static final TypeBoundFactory BIT_SET_FACTORY =
      new TypeBoundFactory(BitSet.class, new BitSetAdapter().asNullSafe(), 0);

  /**
   * One BooleanAdapter instance serves both boolean and Boolean.
   */
  public static final PrimitivePairFactory BOOLEAN_FACTORY =
      new PrimitivePairFactory(boolean.class, Boolean.class, new BooleanAdapter());

  /**
   * Kept as a bare adapter, not a factory, so no type is bound to it here.
   */
  public static final BooleanStringAdapter BOOLEAN_AS_STRING = new BooleanStringAdapter();

  public static final PrimitivePairFactory BYTE_FACTORY =
      new PrimitivePairFactory(byte.class, Byte.class, new ByteAdapter());

  public static final PrimitivePairFactory SHORT_FACTORY =
      new PrimitivePairFactory(short.class, Short.class, new ShortAdapter());

  public static final PrimitivePairFactory INTEGER_FACTORY =
      new PrimitivePairFactory(int.class, Integer.class, new IntegerAdapter());

  public static final TypeBoundFactory ATOMIC_INTEGER_FACTORY =
      new TypeBoundFactory(AtomicInteger.class, new AtomicIntegerAdapter().asNullSafe(), 0);

  public static final TypeBoundFactory ATOMIC_BOOLEAN_FACTORY =
      new TypeBoundFactory(AtomicBoolean.class, new AtomicBooleanAdapter().asNullSafe(), 0);

  public static final TypeBoundFactory ATOMIC_INTEGER_ARRAY_FACTORY =
      new TypeBoundFactory(AtomicIntegerArray.class, new AtomicIntegerArrayAdapter().asNullSafe(), 0);

  public static final NumberFactory NUMBER_FACTORY = new NumberFactory();

  static {
    // these instances are created but not kept
    new FloatConverter();
    new DoubleConverter();
  }

  public static final PrimitivePairFactory CHARACTER_FACTORY =
      new PrimitivePairFactory(char.class, Character.class, new CharacterAdapter());

  public static final LongFactory LONG_FACTORY = new LongFactory();

  public static final FloatFactory FLOAT_FACTORY = new FloatFactory();

  public static final DoubleFactory DOUBLE_FACTORY = new DoubleFactory();

  /**
   * The string-like, URL, URI, InetAddress, UUID and Locale adapters are bound without asNullSafe,
   * unlike the Class, BitSet, atomic and Currency ones.
   */
  public static final TypeBoundFactory STRING_FACTORY_FACTORY =
      new TypeBoundFactory(String.class, new StringAdapter(), 0);

  public static final TypeBoundFactory STRING_BUILDER_FACTORY =
      new TypeBoundFactory(StringBuilder.class, new StringBuilderAdapter(), 0);

  public static final TypeBoundFactory STRING_BUFFER_FACTORY =
      new TypeBoundFactory(StringBuffer.class, new StringBufferAdapter(), 0);

  public static final TypeBoundFactory URL_FACTORY = new TypeBoundFactory(URL.class, new UrlAdapter(), 0);

  public static final TypeBoundFactory URI_FACTORY = new TypeBoundFactory(URI.class, new UriAdapter(), 0);

  /**
   * The last argument is 1 here and for JsonTree, and 0 for every other TypeBoundFactory in this
   * class.
   */
  public static final TypeBoundFactory INET_ADDRESS_ADAPTER_FACTORY =
      new TypeBoundFactory(InetAddress.class, new InetAddressAdapter(), 1);

  public static final TypeBoundFactory UUID_FACTORY = new TypeBoundFactory(UUID.class, new UuidAdapter(), 0);

  public static final TypeBoundFactory CURRENCY_FACTORY =
      new TypeBoundFactory(Currency.class, new CurrencyAdapter().asNullSafe(), 0);

  /**
   * Unlike the other factories, no target class is passed here; WrappedFactory receives only the
   * adapter and the number 1.
   */
  public static final WrappedFactory TIMESTAMP_FACTORY = new WrappedFactory(new TimestampAdapter(), 1);

  public static final TypeBoundFactory LOCALE_FACTORY =
      new TypeBoundFactory(Locale.class, new LocaleAdapter(), 0);

  /**
   * Must be declared before JSON_ELEMENT_FACTORY: static fields initialize in order, so reading it
   * earlier would bind null.
   */
  public static final JsonTreeAdapter JSON_ELEMENT = JsonTreeAdapter.INSTANCE;

  public static final TypeBoundFactory JSON_ELEMENT_FACTORY =
      new TypeBoundFactory(JsonTree.class, JSON_ELEMENT, 1);

  /**
   * Reading EnumAdapter.FACTORY initializes EnumAdapter if it has not been initialized already.
   */
  public static final EnumAdapterFactory ENUM_FACTORY = EnumAdapter.FACTORY;
}
