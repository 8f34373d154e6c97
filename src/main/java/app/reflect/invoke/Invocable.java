/*
 * Abstracts a reflective member that can be invoked with an argument array and that exposes its
 * parameter and return types. ArgumentChecks validates an argument array against those parameter
 * types.
 */
package app.reflect.invoke;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.List;

public interface Invocable<M extends Member> {
  Object invoke(Object[] args)
      throws InvocationTargetException, IllegalAccessException, InstantiationException;

  M getMember();

  List<Type> getParameterTypes();

  Type getReturnType();

  public final class ArgumentChecks {
    public static <M extends Member> void checkArgumentCount(Invocable<? extends M> callable, Object[] args) {
      // For example, a callable with two parameter types given three arguments fails with
      // "Callable expects 2 arguments, but 3 were provided."
      if (callable.getParameterTypes().size() != args.length) {
        throw new IllegalArgumentException(
            new StringBuilder("Callable expects ").append(callable.getParameterTypes().size()).append(" arguments, but ")
                .append(args.length)
                .append(" were provided.").toString()
        );
      }
    }
  }
}
