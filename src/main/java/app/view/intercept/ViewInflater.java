/*
 * Creates a view by reflection from its fully qualified class name, for use as ViewPump's fallback
 * view creator. It looks up a public constructor on the named View subclass and calls it with the
 * given context, and with the attributes when the constructor takes them. Reflective failures are
 * printed and produce null instead of an exception.
 */
package app.view.intercept;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import io.github.inflationx.viewpump.FallbackViewCreator;

import kotlin.jvm.internal.Intrinsics;

public final class ViewInflater implements FallbackViewCreator {

  public final static Class<? extends Object>[] CONSTRUCTOR_SIGNATURE_1;
  public final static Class<? extends Object>[] CONSTRUCTOR_SIGNATURE_2;

  @Override
  public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
    Intrinsics.checkParameterIsNotNull(name, "name");
    Intrinsics.checkParameterIsNotNull(context, "context");
    try {
      Class<? extends View> clazz = Class.forName(name).asSubclass(View.class);
      Constructor<? extends View> constructor;
      Object[] args;
      // Tries the (Context, AttributeSet) constructor that layout inflation relies on, then a
      // Context-only one; if neither exists, the second NoSuchMethodException reaches the outer
      // catch.
      try {
        constructor = clazz.getConstructor(Arrays.copyOf(CONSTRUCTOR_SIGNATURE_2,
            CONSTRUCTOR_SIGNATURE_2.length));
        Intrinsics.checkExpressionValueIsNotNull(constructor, "clazz.getConstructor(*CONSTRUCTOR_SIGNATURE_2)");
        args = new Object[] {context, attrs};
      } catch (NoSuchMethodException exception) {
        constructor = clazz.getConstructor(Arrays.copyOf(CONSTRUCTOR_SIGNATURE_1,
            CONSTRUCTOR_SIGNATURE_1.length));
        Intrinsics.checkExpressionValueIsNotNull(constructor, "clazz.getConstructor(*CONSTRUCTOR_SIGNATURE_1)");
        args = new Context[] {context};
      }
      // Lets the constructor be invoked even when its class is not accessible from here.
      constructor.setAccessible(true);
      return constructor.newInstance(Arrays.copyOf(args, args.length));
    } catch (Exception exception) {
      // Reflective failures are printed and end in null, so the caller sees the view as not
      // created; any other exception is rethrown unchanged.
      if (exception instanceof ClassNotFoundException
          || exception instanceof NoSuchMethodException
          || exception instanceof IllegalAccessException
          || exception instanceof InstantiationException
          || exception instanceof InvocationTargetException) {
        exception.printStackTrace();
      } else {
        throw (RuntimeException) exception;
      }
    }
    return null;
  }

  static {
    CONSTRUCTOR_SIGNATURE_1 = (Class<?>[]) (Class[]) new Class<?>[] {Context.class};
    CONSTRUCTOR_SIGNATURE_2 = (Class<?>[]) (Class[]) new Class<?>[] {Context.class, AttributeSet.class};
  }
}
