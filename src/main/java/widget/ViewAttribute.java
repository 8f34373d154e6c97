/*
 * Reads one custom attribute from layout XML into a typed value and later applies it to a View by
 * reflection. parse reads the styled attributes of the current XML element and keeps a name plus
 * the last value it saw. If both are present, it stores a ViewAttribute under that name in the
 * caller's map. applyAll walks such a map, builds a method name for each entry, looks up a public
 * one-argument method whose parameter matches the type code and invokes it. The same type code
 * picks both the field that setValue fills and the parameter type that applyAll asks for, so the
 * two switches must stay in step.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;

import androidx.constraintlayout.widget.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class ViewAttribute {
    /**
     * When true, applyAll uses the name as the method name exactly; otherwise it prefixes "set".
     */
    public boolean customMethod = false;

    public boolean booleanValue;

    public int intValue;

    public float floatValue;

    public String stringValue;

    public String name;

    /**
     * Codes from parse: 1 int, 2 float, 3 color as int, 4 color as drawable, 5 string, 6 boolean,
     * 7 dimension as float, 8 resource id or int.
     */
    public int type;

    public int colorValue;

    public ViewAttribute(String name, int type, Object value, boolean customMethod) {
        this.name = name;
        this.type = type;
        this.customMethod = customMethod;
        // type must be assigned first because setValue dispatches on it; a value of the wrong
        // class throws ClassCastException.
        setValue(value);
    }

    public static void parse(Context context, XmlPullParser parser, HashMap<String, ViewAttribute> attributesMap) {
        TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.CustomAttribute);
        int count = array.getIndexCount();
        String name = null;
        Object value = null;
        int type = 0;
        boolean custom = false;
        // getIndex yields only attributes present on the element; if several value attributes
        // appear, the last one sets both value and type.
        for (int i = 0; i < count; i++) {
            int key = array.getIndex(i);
            if (key == 0) {
                name = array.getString(key);
                if (name != null && name.length() > 0) {
                    // Capitalising the first letter turns "textColor" into "TextColor", so
                    // applyAll calls "setTextColor".
                    name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                }
            } else if (key == 10) {
                // A custom name is kept exactly as written and later invoked without a "set"
                // prefix.
                name = array.getString(key);
                custom = true;
            } else {
                int zero;
                if (key == 1) {
                    boolean f = array.getBoolean(key, false);
                    value = Boolean.valueOf(f);
                    type = 6;
                } else if (key == 3) {
                    int ncolor = array.getColor(key, 0);
                    value = Integer.valueOf(ncolor);
                    type = 3;
                } else if (key == 2) {
                    int color = array.getColor(key, 0);
                    value = Integer.valueOf(color);
                    type = 4;
                } else if (key == 7) {
                    float textF = array.getDimension(key, 0.0f);
                    // Unlike key 4, the getDimension result is scaled again by applyDimension in
                    // dip units.
                    value = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textF, context.getResources().getDisplayMetrics()));
                    type = 7;
                } else if (key == 4) {
                    float ndimension = array.getDimension(key, 0.0f);
                    // Use the PX value for other dimensions, like Padding
                    value = Float.valueOf(ndimension);
                    type = 7;
                } else if (key == 5) {
                    // NaN is the default when the attribute cannot be read as a float.
                    float alpha = array.getFloat(key, Float.NaN);
                    value = Float.valueOf(alpha);
                    type = 2;
                } else if (key == 6) {
                    zero = array.getInteger(key, -1);
                    value = Integer.valueOf(zero);
                    type = 1;
                } else if (key == 9) {
                    value = array.getString(key);
                    type = 5;
                } else if (key == 8) {
                    zero = array.getResourceId(key, -1);
                    if (zero == -1) {
                        // Tries the value as a resource reference first and falls back to a plain
                        // int; if both fail, it stores -1.
                        zero = array.getInt(key, -1);
                    }
                    type = 8;
                    value = Integer.valueOf(zero);
                }
            }
        }
        // A missing name or value adds nothing, and a repeated name replaces the earlier entry.
        if (!(name == null || value == null)) {
            attributesMap.put(name, new ViewAttribute(name, type, value, custom));
        }
        // Returns the TypedArray for reuse; it must not be read after this.
        array.recycle();
    }

    public static void applyAll(View view, HashMap<String, ViewAttribute> hashMap) {
        Class tClass = view.getClass();
        Iterator it = hashMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            ViewAttribute attribute = (ViewAttribute) hashMap.get(key);
            // Custom attributes name the method directly; others are resolved to their setter.
            String method = attribute.customMethod ? key : "set" + key;
            Method m;
            try {
                // Offset by one, so case 0 handles type 1; codes outside 1 to 8 match no case and
                // nothing is invoked.
                switch (attribute.type - 1) {
                    case 0:
                        // getMethod finds only public methods, including inherited ones, with
                        // exactly this parameter type.
                        m = tClass.getMethod(method, new Class[]{Integer.TYPE});
                        m.invoke(view, new Object[]{Integer.valueOf(attribute.intValue)});
                        break;
                    case 1:
                        m = tClass.getMethod(method, new Class[]{Float.TYPE});
                        m.invoke(view, new Object[]{Float.valueOf(attribute.floatValue)});
                        break;
                    case 2:
                        m = tClass.getMethod(method, new Class[]{Integer.TYPE});
                        m.invoke(view, new Object[]{Integer.valueOf(attribute.colorValue)});
                        break;
                    case 3:
                        // Type 4 wraps the color in a new ColorDrawable for setters that take a
                        // Drawable.
                        m = tClass.getMethod(method, new Class[]{Drawable.class});
                        ColorDrawable d = new ColorDrawable();
                        d.setColor(attribute.colorValue);
                        m.invoke(view, new Object[]{d});
                        break;
                    case 4:
                        m = tClass.getMethod(method, new Class[]{CharSequence.class});
                        // The cast makes the CharSequence array the varargs array itself, so the
                        // string is passed as the single argument.
                        m.invoke(view, (Object[]) new CharSequence[]{attribute.stringValue});
                        break;
                    case 5:
                        m = tClass.getMethod(method, new Class[]{Boolean.TYPE});
                        m.invoke(view, new Object[]{Boolean.valueOf(attribute.booleanValue)});
                        break;
                    case 6:
                        m = tClass.getMethod(method, new Class[]{Float.TYPE});
                        m.invoke(view, new Object[]{Float.valueOf(attribute.floatValue)});
                        break;
                    case 7:
                        m = tClass.getMethod(method, new Class[]{Integer.TYPE});
                        m.invoke(view, new Object[]{Integer.valueOf(attribute.intValue)});
                        break;
                }
            } catch (NoSuchMethodException e) {
                // A view without a matching setter is skipped silently; other reflection failures
                // are printed, and the loop goes on to the next key.
                e.getMessage();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Copies name and type from another attribute but not customMethod, which stays false.
     */
    public ViewAttribute(ViewAttribute view, Object value) {
        this.name = view.name;
        this.type = view.type;
        setValue(value);
    }

    public void setValue(Object value) {
        // Type 7 fills floatValue and type 8 fills intValue, matching applyAll; an unknown type
        // leaves every value field unchanged.
        switch (this.type - 1) {
            case 0:
            case 7:
                this.intValue = ((Integer) value).intValue();
                return;
            case 1:
            case 6:
                this.floatValue = ((Float) value).floatValue();
                return;
            case 2:
            case 3:
                this.colorValue = ((Integer) value).intValue();
                return;
            case 4:
                this.stringValue = (String) value;
                return;
            case 5:
                this.booleanValue = ((Boolean) value).booleanValue();
                return;
            default:
                return;
        }
    }
}
