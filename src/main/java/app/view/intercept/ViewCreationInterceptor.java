/*
 * Ends a ViewPump interceptor chain by building the view with the request's fallback creator and
 * not calling proceed. It wraps that view, the context and the attributes in an InflateResult.
 */
package app.view.intercept;

import android.view.View;

import io.github.inflationx.viewpump.InflateRequest;
import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

import kotlin.jvm.internal.Intrinsics;

public final class ViewCreationInterceptor implements Interceptor {

  @Override
  public InflateResult intercept(Interceptor.Chain chain) {
    Intrinsics.checkParameterIsNotNull(chain, "chain");
    InflateRequest request = chain.request();
    View view =
        request.fallbackViewCreator().onCreateView(
            request.parent(), request.name(), request.context(),
            request.attrs()
        );
    // When the fallback creator returns null, the requested name is reported instead of a class
    // name.
    return new InflateResult(
        view,
        view != null ? view.getClass().getName() : request.name(),
        request.context(),
        request.attrs()
    );
  }
}
