package com.qualarel.smh.client.xmpp;

import static org.junit.Assert.assertTrue;

import com.ihengtu.xmpp.core.manager.ConnectionManager;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.pushserver.PushServer;

import java.util.List;

/**
 * Test helper: the push session of a freshly started app, logged in against the stand-ins.
 * Robolectric keeps static state between tests of one sandbox, where a real start would not:
 * this drops the XMPP library's session (TestClientApplication drops the rest).
 */
final class PushHost {
  private PushHost() {
  }

  static void freshStart() throws Exception {
    ConnectionManager.getInstance().logout();
    PushServer.get().reset();
  }

  /** Logs seeded user 1001 in and waits for the push registration; returns the XMPP account. */
  static String login() throws Exception {
    String account = TestLogin.login().getUserId() + "_1_dd";
    assertTrue("XMPP login", PushServer.get().awaitOnline(account, 10_000));
    Ui.waitUntil("push registration", () -> lastPush(account) != null);
    return account;
  }

  /** The last push IQ the account sent, or null. */
  static String lastPush(String account) {
    List<String> sent = PushServer.get().received(account);
    for (int i = sent.size() - 1; i >= 0; i--) {
      if (sent.get(i).contains("jabber:iq:push")) {
        return sent.get(i);
      }
    }
    return null;
  }
}
