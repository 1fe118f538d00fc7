/*
 * Reads and writes JSON numbers in one of three modes picked by kind: 0 handles doubles, 1 handles
 * floats, and any other value skips input and writes null. read and write switch on the same
 * field, so one instance behaves the same in both directions.
 */
package unnamed;

import java.io.IOException;

public final class NumberTypeAdapter extends TypeAdapter {
    /**
     * Fixed at construction, and the only thing that picks the branch taken in read, write and
     * toString.
     */
    public final int kind;

    @Override
    public final Object read(JsonReader jsonReader) throws JsonParseException {
        switch (this.kind) {
            case 0:
                // Token code 9 is consumed with nextNull and gives null, so it never reaches
                // nextDouble.
                if (jsonReader.peek() == 9) {
                    jsonReader.nextNull();
                    return null;
                }
                return Double.valueOf(jsonReader.nextDouble());
            case 1:
                if (jsonReader.peek() == 9) {
                    jsonReader.nextNull();
                    return null;
                }
                // Parsed as a double, then narrowed, so 0.1 becomes the nearest float value.
                return Float.valueOf((float) jsonReader.nextDouble());
            default:
                jsonReader.skipValue();
                return null;
        }
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        switch (this.kind) {
            case 0:
                Number number = (Number) obj;
                if (number == null) {
                    jsonWriter.nullValue();
                    return;
                } else {
                    double doubleValue = number.doubleValue();
                    // The value goes through checkFinite before any output is written.
                    NumberChecks.checkFinite(doubleValue);
                    jsonWriter.value(doubleValue);
                    return;
                }
            case 1:
                Number number2 = (Number) obj;
                if (number2 == null) {
                    jsonWriter.nullValue();
                    return;
                } else {
                    float floatValue = number2.floatValue();
                    NumberChecks.checkFinite(floatValue);
                    // A Float argument is written as the same object; any other Number is boxed
                    // from its narrowed value, so a Double 2.5 is written as Float 2.5.
                    jsonWriter.value(number2 instanceof Float ? number2 : Float.valueOf(floatValue));
                    return;
                }
            default:
                jsonWriter.nullValue();
                return;
        }
    }

    public NumberTypeAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final String toString() {
        // Only kind 2 has its own name; the other kinds use the inherited text.
        switch (this.kind) {
            case 2:
                return "AnonymousOrNonStaticLocalClassAdapter";
            default:
                return super.toString();
        }
    }
}
