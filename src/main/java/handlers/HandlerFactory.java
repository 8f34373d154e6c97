/*
 * Factory override that returns a new DefaultRequestHandler on each createHandler call.
 */
package handlers;

import factory.BaseFactory;
import handler.RequestHandler;
import defaults.DefaultRequestHandler;

public class HandlerFactory extends BaseFactory {
    @Override
    public RequestHandler createHandler() {
        return new DefaultRequestHandler();
    }
}
