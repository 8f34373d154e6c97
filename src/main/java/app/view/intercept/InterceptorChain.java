/*
 * Runs a ViewPump inflate request through a list of interceptors one at a time. Each chain
 * instance points at one index. proceed hands the interceptor at that index a new chain for the
 * following index, so each interceptor can pass the request on or end the chain.
 */
package app.view.intercept;

import java.util.List;

import io.github.inflationx.viewpump.InflateRequest;
import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

import kotlin.jvm.internal.Intrinsics;

public final class InterceptorChain implements Interceptor.Chain {

  public final List<Interceptor> interceptors;
  public final int index;
  public final InflateRequest request;

  public InterceptorChain(List<? extends Interceptor> interceptors, int index, InflateRequest request) {
    Intrinsics.checkParameterIsNotNull(interceptors, "interceptors");
    this.interceptors = (List<Interceptor>) interceptors;
    this.index = index;
    this.request = request;
  }

  @Override
  public InflateResult proceed(InflateRequest request) {
    Intrinsics.checkParameterIsNotNull(request, "request");
    // Reaching this point means the last interceptor called proceed instead of producing a result
    // itself.
    if (this.index >= this.interceptors.size()) throw new AssertionError("no interceptors added to the chain");
    // Each step gets a fresh chain one position further on that carries the possibly altered
    // request, so no chain instance is ever mutated.
    InterceptorChain next = new InterceptorChain(this.interceptors, this.index + 1, request);
    Interceptor interceptor = this.interceptors.get(this.index);
    return interceptor.intercept(next);
  }

  @Override
  public InflateRequest request() {
    return this.request;
  }
}
