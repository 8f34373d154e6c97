package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method parameter. */
@Target(ElementType.PARAMETER) //LIMITED TO PARAMETERS
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface ParameterMarker {
}
