/*
 * Turns one custom theme attribute element from XML into a typed value kept under its name in a
 * map. parseAttributes walks the attributes present, remembering a name, an override flag and a
 * value whose attribute index fixes a type code. It then stores a new ThemeAttribute whose
 * setValue places the value in the field for that type. The copy constructor builds another value
 * of the same type.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.util.Xml;

import java.util.HashMap;

public final class ThemeAttribute {

    /**
     * Type code set by parseAttributes: 1 integer, 2 float, 3 and 4 colors, 5 string, 6 boolean, 7
     * dimension, 8 resource id or integer.
     */
    public int type;
    public boolean overridden = false;

    public int colorValue;
    public float floatValue;
    public String stringValue;
    public boolean booleanValue;
    public int intValue;

    public static void parseAttributes(final Context context, final XmlResourceParser xml, final HashMap<String, ThemeAttribute> attributeMap) {
        final TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(xml), AttrArrays.customAttribute);
        final int N = a.getIndexCount();

        String attributeName = null;
        int type = 0;
        Object value = null;
        boolean override = false;

        for (int i = 0; i < N; i++) {
            final int attribute = a.getIndex(i);
            if (attribute == 0) {
                attributeName = a.getString(attribute);
                if (attributeName != null && attributeName.length() > 0) {
                    // Capitalises the first letter, so "textColor" is stored as "TextColor"; the
                    // override name below is kept as written.
                    attributeName = Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
                }
            } else if (attribute == 10) {
                attributeName = a.getString(attribute);
                override = true;
            } else if (attribute == 1) {
                value = a.getBoolean(attribute, false);
                type = 6;
            } else if (attribute == 3) {
                value = a.getColor(attribute, 0);
                type = 3;
            } else if (attribute == 5) {
                value = a.getFloat(attribute, Float.NaN);
                type = 2;
            } else if (attribute == 6) {
                value = a.getInteger(attribute, -1);
                type = 1;
            } else if (attribute == 9) {
                value = a.getString(attribute);
                type = 5;
            } else if (attribute == 2) {
                value = a.getColor(attribute, 0);
                type = 4;
            } else if (attribute == 8) {
                int resId = a.getResourceId(attribute, -1);
                // Falls back to a plain integer when the value is not a reference, and to -1 when
                // neither is set.
                if (resId == -1) {
                    resId = a.getInt(attribute, -1);
                }
                value = resId;
                type = 8;
            } else if (attribute == 4) {
                value = a.getDimension(attribute, 0);
                type = 7;
            } else if (attribute == 7) {
                // The dimension from getDimension is passed through applyDimension as dp, so 10 on
                // a display of density 2.0 becomes 20.
                value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, a.getDimension(attribute, 0), context.getResources().getDisplayMetrics());
                type = 7;
            }
        }
        // When several values appear, only the last one and its type survive; an entry with the
        // same name replaces any earlier one in the map.
        if (attributeName != null && value != null) {
            ThemeAttribute myData = new ThemeAttribute();
            myData.type = type;
            myData.overridden = override;
            myData.setValue(value);

            attributeMap.put(attributeName, myData);
        }
        a.recycle();
    }

    public ThemeAttribute() {

    }

    public ThemeAttribute(final ThemeAttribute copyValue, final Object value) {
        type = copyValue.type;
        setValue(value);
    }

    public final void setValue(final Object value) {
        // The case follows EnumIndex.indexOf(type), not type itself, and the value's boxed class
        // must fit the cast or a ClassCastException follows; an index with no case stores nothing.
        switch (EnumIndex.indexOf(type)) {

            case 0, 7 -> colorValue = (int) value;

            case 1, 6 -> floatValue = (float) value;

            case 4 -> stringValue = (String) value;

            case 5 -> booleanValue = (boolean) value;

            case 2, 3 -> intValue = (int) value;
        }
    }
}
