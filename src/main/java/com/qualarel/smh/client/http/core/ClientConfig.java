package com.qualarel.smh.client.http.core;

import com.qualarel.smh.client.http.client.ProgressListener;

/** Settings for a client of its own (ClientFactory.create(ClientConfig)). */
public class ClientConfig {

  private final ProgressListener progressListener;

  /** @param progressListener told how far each response body has been read; may be null */
  public ClientConfig(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  public ProgressListener getProgressListener() {
    return progressListener;
  }
}
