/*
 * Robolectric tests that log in, bring up the push session, and then have PushServer send a
 * message, a demand IQ or a conflict to the logged-in XMPP account. Before each test the backend
 * is reset, and PushHost.freshStart drops the XMPP library's session together with PushServer's
 * state, so no connection carries over from an earlier test. Each test then checks the client's
 * reaction: the screens it starts, its login state, whether the account is still online, and the
 * last push IQ it sent. PUSH_OFF marks the unregister IQ, so the tests can tell a logout from a
 * reconnect.
 */
package com.qualarel.smh.client.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.mine.order.SupplierOrder;
import com.qualarel.smh.client.function.mine.setting.SettingActivity;
import com.qualarel.smh.client.xmpp.chat.ConflictDialogActivity;
import com.qualarel.smh.client.xmpp.chat.LockDialogActivity;
import com.qualarel.smh.client.xmpp.manager.DemandIq;
import com.qualarel.smh.client.xmpp.manager.DemandManager;
import com.qualarel.smh.pushserver.PushServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Push over XMPP after a login: session, system messages, demands, logged in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class PushSessionTest {
  /**
   * This is the unregister form, with empty register and appversion and a body of 0, which differs
   * from the registration with register="1" and a body of 1.
   */
  private static final String PUSH_OFF = "<push xmlns=\"jabber:iq:push\" register=\"\" appversion=\"\">0</push>";

  @Before
  public void setUp() throws Exception {
    // Backend.start is used here instead of get, and the data is reset before each test.
    Backend.start().reset();
    // Without this, a session or received packets left from an earlier test in the same sandbox
    // would be seen by this test.
    PushHost.freshStart();
  }

  private static void click(Dialog dialog, int id) {
    dialog.findViewById(id).performClick();
    // The condition holds from the start, so this call adds no wait for a state; it only gives the
    // click's work a pass through Ui.waitUntil.
    Ui.waitUntil("click handled", () -> true);
  }

  @Test
  public void sessionRegistersPushAndAccountLockLogsOut() throws Exception {
    String account = PushHost.login();
    String registration = PushHost.lastPush(account);
    // The registration is sent from the account's full JID with the android resource, as a set IQ
    // carrying the running app's version name.
    assertTrue(registration, registration.contains(" from=\"" + account + "@xmpp.service.example/android\""));
    assertTrue(registration, registration.contains(" type=\"set\""));
    assertTrue(registration, registration.contains("<push xmlns=\"jabber:iq:push\" register=\"1\" appversion=\""
        + ClientApplication.getInstance().getAppVersionName() + "\">1</push>"));

    // A screen is open before the lock message arrives.
    Ui.open(SettingActivity.class, new Intent(ClientApplication.getInstance(), SettingActivity.class));
    // A system_roll message with an empty body makes the client start LockDialogActivity.
    PushServer.get().sendMessage(account, "system_roll", "", null, 0);
    Ui.next(LockDialogActivity.class);
    click(ShadowDialog.getLatestDialog(), R.id.sure);

    // Confirming the lock logs the user out, sends PUSH_OFF and takes the account offline.
    assertFalse(LoginUtils.isLoggedIn());
    assertTrue(PushHost.lastPush(account), PushHost.lastPush(account).contains(PUSH_OFF));
    assertFalse(PushServer.get().isOnline(account));
  }

  @Test
  public void systemMessageReloadsTheSupplierOrderListAndIsKept() throws Exception {
    // This first login is there only to learn the user id that owns the supplier row;
    // PushHost.login logs in again afterwards.
    String uid = TestLogin.login().getUserId();
    // Supplier 90 belongs to this user, so an order for supplier 90 appears in this user's
    // supplier orders once the list reloads.
    Backend.get().db.insert("suppliers", new JSONObject().put("id", "90").put("userid", uid)
        .put("suppliername", "S90").put("mobile", new JSONArray()));
    String account = PushHost.login();
    SupplierOrder screen = Ui.open(SupplierOrder.class,
        new Intent(ClientApplication.getInstance(), SupplierOrder.class).putExtra("index", -1));
    Ui.waitUntil("first page", () -> screen.allFragment.getView() != null);
    RecyclerView list = (RecyclerView) screen.allFragment.getView().findViewById(R.id.order_recycle);
    Ui.waitUntil("first page", () -> list.getAdapter() != null);
    // The list loads empty, because the order is inserted only after the first page has loaded.
    assertEquals(0, list.getAdapter().getItemCount());

    Backend.get().db.insert("orders", new JSONObject().put("id", "900").put("order_no", "N900")
        .put("userid", "1002").put("supplier_id", "90").put("suppliername", "S90").put("status", "1")
        .put("pay_status", "1").put("order_total", "10.00").put("addtime", "2024-01-01 10:00:00")
        .put("goods", new JSONArray()));
    // The ext id 900 matches the order inserted above.
    String body = "{\"type\":\"638\",\"pic\":\"\",\"id\":\"1\",\"content\":\"new order\","
        + "\"ext\":{\"url\":\"\",\"date\":\"2024-01-01\",\"content\":\"\",\"id\":\"900\"}}";
    assertTrue(PushServer.get().sendMessage(account, "system_message", body, "order", 1704100000));

    // Only a reload triggered by the pushed message can bring the new order into the list.
    Ui.waitUntil("list reloaded", () -> list.getAdapter().getItemCount() > 0);
    // The message is also kept: the stored count rises from 0 to 1.
    assertEquals(1, ClientApplication.getInstance().getSharedPreferences("xmpp_messages", Context.MODE_PRIVATE)
        .getInt("count", 0));
  }

  @Test
  public void demandIqIsParsedAndHandedToTheListeners() throws Exception {
    String account = PushHost.login();
    // A copy-on-write list is used because the listener may run on the connection's thread while
    // the test thread reads the list.
    List<DemandIq> demands = new CopyOnWriteArrayList<>();
    DemandManager.getInstance().addListener(demands::add);

    long sent = System.currentTimeMillis();
    PushServer.get().sendIq(account, "set", "<demand xmlns=\"jabber:iq:demand\" id=\"d7\" action=\"confirm\""
        + " count=\"2\" servertime=\"1704100000\" sid=\"s1\"><business all=\"2\" offline=\"1\">"
        + "<online><info/></online><offline><info/></offline></business></demand>");
    // the connection's reader, which handles every later packet too, is not held up
    assertTrue(System.currentTimeMillis() - sent < 2000);

    // The list is read right after sendIq returns, without waiting, so the demand has already
    // reached the listener by then.
    assertEquals(1, demands.size());
    assertEquals("d7", demands.get(0).getId());
    // The confirm action attribute is parsed into ACTION_CONFIRM.
    assertEquals(DemandIq.DemandAction.ACTION_CONFIRM, demands.get(0).getAction());

    // an action this client does not know still reaches the listeners, without an action
    PushServer.get().sendIq(account, "set", "<demand xmlns=\"jabber:iq:demand\" id=\"d8\" action=\"other\""
        + " count=\"1\" servertime=\"1704100000\" sid=\"s1\"><business all=\"1\" offline=\"0\">"
        + "<online><info/></online><offline><info/></offline></business></demand>");
    assertEquals(2, demands.size());
    assertNull(demands.get(1).getAction());
  }

  @Test
  public void loggedInElsewhereRetryLogsInAndReconnects() throws Exception {
    String account = PushHost.login();
    // The saved password is what the retry logs in again with.
    ClientApplication.getInstance().saveLoginPwd(TestLogin.PASSWORD);
    String token = ClientApplication.loginToken;

    PushServer.get().sendConflict(account);
    // The conflict takes the account offline at once, before the dialog is answered.
    assertFalse(PushServer.get().isOnline(account));
    ConflictDialogActivity screen = Ui.next(ConflictDialogActivity.class);
    // Pressing sure retries: the dialog finishes, the account reconnects, a new token arrives, and
    // the last push IQ is not an unregister.
    click(ShadowDialog.getLatestDialog(), R.id.sure);

    assertTrue(screen.isFinishing());
    assertTrue(PushServer.get().isOnline(account));
    Ui.waitUntil("login again", () -> !token.equals(ClientApplication.loginToken));
    assertTrue(LoginUtils.isLoggedIn());
    assertFalse(PushHost.lastPush(account).contains(PUSH_OFF));
  }

  @Test
  public void loggedInElsewhereExitLogsOut() throws Exception {
    String account = PushHost.login();
    PushServer.get().sendConflict(account);
    ConflictDialogActivity screen = Ui.next(ConflictDialogActivity.class);
    // Pressing cancel exits: the dialog finishes, the user is logged out, and the account stays
    // offline.
    click(ShadowDialog.getLatestDialog(), R.id.cancel);

    assertTrue(screen.isFinishing());
    assertFalse(LoginUtils.isLoggedIn());
    assertFalse(PushServer.get().isOnline(account));
  }
}
