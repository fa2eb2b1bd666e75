package com.evernote.client;

import com.evernote.thrift.g_2;

/**
 * Wraps a client that may be null, so shutdown has to check for that.
 */
public class ClientHolder<T extends g_2> implements java.io.Closeable {

  private final T client;

  ClientHolder(T client) {
    this.client = client;
  }

  /**
   * Does nothing when no client was given.
   */
  public void shutdown() {
    if (client == null) {
      return;
    }

    // Closes the HTTP transport the client writes its calls to.
    client.b().a().close();
  }

  /** Same as {@link #shutdown()}: closes the connection once the caller is done with it. */
  public void release() {
    shutdown();
  }

  /** Same as {@link #shutdown()}; lets callers use try-with-resources. */
  @Override
  public void close() {
    shutdown();
  }

  public T getClient() {
    return client;
  }
}
