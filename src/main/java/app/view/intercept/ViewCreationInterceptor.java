package app.view.intercept;

import android.view.View;

import viewpump.InflateRequest;
import viewpump.InflateResult;
import viewpump.Interceptor;

import widget.KotlinChecks;

/**
 * Final link of the chain. It creates the view itself and never calls proceed, so no interceptor
 * after it runs.
 */
public final class ViewCreationInterceptor implements Interceptor {

  @Override
  public InflateResult intercept(Interceptor.Chain chain) {
    KotlinChecks.checkParameterIsNotNull(chain, "chain");
    InflateRequest request = chain.request();
    View view =
        request.e.onCreateView(
            request.d, request.a, request.b_4,
            request.c
        );
    // When no view was created, the requested name is reported instead.
    return new InflateResult(
        view,
        view != null ? view.getClass().getName() : request.a,
        request.b_4,
        request.c
    );
  }
}
