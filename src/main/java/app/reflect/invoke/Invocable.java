package app.reflect.invoke;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.List;

import builder.FileNameBuilder;

import text.TextAppender;

/**
 * A reflective member together with its call signature.
 */
public interface Invocable<M extends Member> {
  Object invoke(Object[] args)
      throws InvocationTargetException, IllegalAccessException, InstantiationException;

  M getMember();

  List<Type> getParameterTypes();

  Type getReturnType();

  public final class ArgumentChecks {
    /**
     * Throws when the argument count differs from the arity. Arity 2 with 3 arguments gives
     * "Callable expects 2 arguments, but 3 were provided."
     */
    public static <M extends Member> void checkArgumentCount(Invocable<? extends M> callable, Object[] args) {
      if (PeriodSelectionFragment.arity(callable) != args.length) {
        throw new IllegalArgumentException(
            TextAppender.appendAndBuild(
                FileNameBuilder.create("Callable expects ").append(PeriodSelectionFragment.arity(callable)).append(" arguments, but "),
                args.length,
                " were provided."
            )
        );
      }
    }
  }
}
