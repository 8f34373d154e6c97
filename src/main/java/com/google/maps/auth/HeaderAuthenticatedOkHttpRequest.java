/*
 * Wraps an existing HttpRequest in a builder constructed from it. Headers added through the
 * HeaderAuthenticatedRequest interface accumulate in that builder until authenticate() builds the
 * resulting request.
 */
package com.google.maps.auth;

import java.util.Objects;

import http.HttpRequest;

public class HeaderAuthenticatedOkHttpRequest implements HeaderAuthenticatedRequest {
  private final HttpRequest.Builder authenticatedRequestBuilder;

  public HeaderAuthenticatedOkHttpRequest(HttpRequest unauthenticatedRequest) {
    Objects.requireNonNull(unauthenticatedRequest);
    this.authenticatedRequestBuilder = new HttpRequest.Builder(unauthenticatedRequest);
  }

  @Override
  public void addHeader(String name, String value) {
    this.authenticatedRequestBuilder.addHeader(name, value);
  }
  
  public HttpRequest authenticate() {
    return this.authenticatedRequestBuilder.build();
  }
  
}
