// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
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
  private final Map<String, Handler> prefixes = new HashMap<>();

  public void on(String path, Handler handler) {
    handlers.put(path.toLowerCase(Locale.ROOT), handler);
  }

  /** A handler for every path under the prefix (e.g. "/img/") that has no handler of its own. */
  public void onPrefix(String prefix, Handler handler) {
    prefixes.put(prefix.toLowerCase(Locale.ROOT), handler);
  }

  Reply dispatch(Req req) {
    String path = req.path.toLowerCase(Locale.ROOT);
    Handler handler = handlers.get(path);
    String longest = "";
    for (String prefix : prefixes.keySet()) {
      if (handler == null && path.startsWith(prefix) && prefix.length() > longest.length()) {
        longest = prefix;
      }
    }
    if (handler == null) {
      handler = prefixes.get(longest);
    }
    if (handler == null) {
      return Reply.notFound();
    }
    if (!req.signatureOk()) {
      return Reply.fail("签名错误");
    }
    try {
      return handler.handle(req);
    } catch (Exception e) {
      e.printStackTrace();
      return Reply.fail("server error: " + e);
    }
  }
}
