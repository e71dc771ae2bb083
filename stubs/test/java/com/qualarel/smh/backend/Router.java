package com.qualarel.smh.backend;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Routes a request by its path, whatever its host and letter case, to the handler registered. */
public final class Router {
  /** An endpoint's work. */
  public interface Handler {
    Reply handle(Req req) throws Exception;
  }

  private final Map<String, Handler> handlers = new HashMap<>();

  public void on(String path, Handler handler) {
    handlers.put(path.toLowerCase(Locale.ROOT), handler);
  }

  Reply dispatch(Req req) {
    Handler handler = handlers.get(req.path.toLowerCase(Locale.ROOT));
    if (handler == null) {
      return Reply.notFound();
    }
    try {
      return handler.handle(req);
    } catch (Exception e) {
      e.printStackTrace();
      return Reply.fail("server error: " + e);
    }
  }
}
