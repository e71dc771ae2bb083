package com.qualarel.smh.client.http.core;

import com.qualarel.smh.client.http.client.ApiClient;

import okhttp3.OkHttpClient;

/**
 * Hands ServiceFactory its OkHttpClient: the ApiClient one, which adds the common parameters and
 * the signature to every request.
 */
public class ClientFactory {

  /** The client that every default service shares. */
  public static OkHttpClient create() {
    return ApiClient.getSharedClient();
  }

  /** A client of its own, built from the given settings. */
  public static OkHttpClient create(ClientConfig config) {
    return ApiClient.createClient(config.getProgressListener());
  }
}
