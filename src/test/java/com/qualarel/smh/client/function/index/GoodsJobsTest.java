/*
 * Drives the goods detail screen and the spec selection panel as a user would, under Robolectric
 * against the in-process Backend, whose Db the tests edit to set up each case and read to check
 * results. setUp signs user 1001 in and removes that user's distributors rows, so every test
 * starts as a non-agent. addAgent adds a row that makes the user an agent of one supplier. Each
 * test opens a detail screen through openFromHomeGrid, then clicks views, waits with Ui.waitUntil
 * for the backend's answers, and asserts on views, started intents and Db rows.
 */
package com.qualarel.smh.client.function.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.backend.Db;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.index.common.SpecSelectActivity;
import com.qualarel.smh.client.function.login.SecondLoginActivity;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.function.purchase.PayOrderActivity;
import com.qualarel.smh.client.views.PullToRefreshLayout;
import com.qualarel.smh.client.views.ShowImagesPop;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Goods detail and the spec panel, from the home tab's goods grid. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {
  /**
   * The application singleton, used as the context for intents and as the place whose shadow
   * queues the activities the app starts.
   */
  private ClientApplication app;
  /**
   * Shared with the app's requests through the backend, so rows written here are what the next
   * request answers with.
   */
  private Db db;

  @Before
  public void setUp() {
    db = Backend.start().db;
    // The reset comes before TestLogin.login, so the session opened there is made on the reset
    // backend.
    Backend.get().reset();
    app = ClientApplication.getInstance();
    TestLogin.login();
    // Leaves user 1001 with no agent relationship, so the detail screen shows the apply button;
    // tests that need an agent call addAgent after this.
    db.delete("distributors", "userid", "1001");
  }

  /** Opens the home tab and taps the grid's goods at this index (two per row). */
  private GoodsDetailActivity openFromHomeGrid(int index) {
    IndexActivity home = Ui.open(IndexActivity.class, new Intent(app, IndexActivity.class));
    ListView list = (ListView) home.findViewById(R.id.index_list);
    // The list fills only after the home request is answered, so this waits for an adapter holding
    // more than three items, headers included.
    Ui.waitUntil("the goods grid", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
    // Each grid row holds two goods, so index picks row index/2 and side index%2: index 2 is row
    // 1, left cell, and index 1 is row 0, right cell. The wrapped adapter is used so the row
    // number skips the list's header views.
    View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(index / 2, null, list);
    row.findViewById(index % 2 == 1 ? R.id.right_ll : R.id.left_ll).performClick();
    // Ui.next fails unless the click started GoodsDetailActivity, then builds that screen from the
    // started intent.
    return Ui.next(GoodsDetailActivity.class);
  }

  /**
   * The tests pass status "1" to make the agent's add and buy buttons appear, while an application
   * made on the detail screen leaves a row with "0".
   */
  private void addAgent(String supplierId, String status) throws Exception {
    db.insert("distributors", new JSONObject().put("userid", "1001").put("supplier_id", supplierId)
        .put("status", status));
  }

  /** Drags the view's content down by dy pixels, as a finger would. */
  private static void pullDown(View view, float dy) {
    // All four events share down time t and step their event time by 10 ms, so the view sees them
    // as one gesture.
    long t = SystemClock.uptimeMillis();
    // x stays at the horizontal centre and only y changes, so the drag is purely vertical.
    float x = view.getWidth() / 2f;
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
    // The first move, 30 px below the down point, starts the drag; this one adds dy, so dy 1000
    // ends at y 1040, 1030 px below the start.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 40, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 40 + dy, 0));
    // The finger lifts at the pulled position, which ends the gesture the refresh layout acts on.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 40 + dy, 0));
  }

  @Test
  public void detailShowsTheGoodsAndAppliesAsAgent() throws Exception {
    // Index 0 is the left cell of the first row, the goods with id 1 that this test later renames.
    GoodsDetailActivity detail = openFromHomeGrid(0);
    TextView apply = (TextView) detail.findViewById(R.id.sQinTxt);
    // The apply button becomes visible only once the detail answer has arrived, so it marks that
    // the screen is filled.
    Ui.waitUntil("the detail", () -> apply.getVisibility() == View.VISIBLE);
    assertEquals("铬钒钢扳手套装", Ui.text(detail, R.id.goods_info_name));
    // The buy button stays hidden for a user who is not an agent.
    assertEquals(View.GONE, detail.findViewById(R.id.bug).getVisibility());

    ViewPager images = (ViewPager) detail.findViewById(R.id.goods_info_banner);
    assertEquals(2, images.getAdapter().getCount());
    // Tapping the first banner image opens the image viewer with the full list of pictures, two
    // here.
    images.getChildAt(0).performClick();
    Intent pop = shadowOf(app).getNextStartedActivity();
    assertEquals(ShowImagesPop.class.getName(), pop.getComponent().getClassName());
    assertEquals(2, ((List<?>) pop.getSerializableExtra("picList")).size());

    // This rename is what the pull-to-refresh reload must bring onto the screen.
    db.find("goods", "id", "1").put("name", "铬钒钢扳手套装（新款）");
    pullDown(detail.findViewById(R.id.refresh_first_ll), 1000);
    Ui.waitUntil("the reload", () -> Ui.text(detail, R.id.goods_info_name).endsWith("（新款）"));

    apply.performClick();
    // contentEquals compares the string with the TextView's CharSequence directly, with no
    // toString.
    Ui.waitUntil("the application", () -> "已提交代理商申请".contentEquals(apply.getText()));
    assertFalse(apply.isEnabled());
    // The application creates the distributors row with status "0", unlike addAgent's "1".
    assertEquals("0", db.find("distributors", "userid", "1001").optString("status"));
  }

  @Test
  public void applyingAsAgentAfterLoggingInFromTheDetailShowsTheApplication() throws Exception {
    // Clears the saved member, so the test then expects the apply tap to open SecondLoginActivity.
    app.saveLoginInfo((MemberModel) null);
    GoodsDetailActivity detail = openFromHomeGrid(0);
    TextView apply = (TextView) detail.findViewById(R.id.sQinTxt);
    Ui.waitUntil("the detail", () -> apply.getVisibility() == View.VISIBLE);
    apply.performClick();
    SecondLoginActivity login = Ui.next(SecondLoginActivity.class);
    Ui.type(login, R.id.pwdEditText, TestLogin.PASSWORD);
    Ui.click(login, R.id.pwdLogin);
    Ui.waitUntil("login", login::isFinishing);
    Thread.sleep(1100);
    apply.performClick();
    // Waits both for the distributors row and for no loading dialog, so the detail's reload after
    // applying has finished before its text is read.
    Ui.waitUntil("the reload after applying", () -> db.find("distributors", "userid", "1001") != null
        && Ui.settled());
    assertEquals("已提交代理商申请", apply.getText().toString());
    assertFalse(apply.isEnabled());
  }

  @Test
  public void specPanelAddsCountsWithinStockToThePurchaseList() throws Exception {
    // Makes user 1001 an agent of supplier 1, the supplier of goods 1, so the add-to-purchase-list
    // button appears.
    addAgent("1", "1");
    GoodsDetailActivity detail = openFromHomeGrid(0);
    View add = detail.findViewById(R.id.addJinHuo);
    Ui.waitUntil("the agent's buttons", () -> add.getVisibility() == View.VISIBLE);
    add.performClick();
    SpecSelectActivity panel = Ui.next(SpecSelectActivity.class);
    RecyclerView tabs = (RecyclerView) panel.findViewById(R.id.big_spec_recycle);
    // Goods 1 has two top-level spec tabs in the seeded data.
    assertEquals(2, tabs.getAdapter().getItemCount());

    Ui.click(panel, R.id.confirm);
    // Confirming before any count is chosen only shows a hint and keeps the panel open.
    assertEquals("请选择规格和数量", Ui.toast());

    // The panel holds one fragment per small spec page; pages 0 and 1 are used below.
    List<Fragment> pages = panel.getSupportFragmentManager().getFragments();
    RecyclerView firstPage = (RecyclerView) pages.get(0).getView().findViewById(R.id.list_view);
    View silver = firstPage.getChildAt(0);
    View black = firstPage.getChildAt(1);
    // The first item reports a stock of 10, so three taps on add stay within it.
    assertEquals("库存:10", ((TextView) silver.findViewById(R.id.ku_cun)).getText().toString());
    for (int i = 0; i < 3; i++) {
      silver.findViewById(R.id.shopNumAdd).performClick();
    }
    ((TextView) black.findViewById(R.id.shopNumTv)).setText("9");
    assertEquals("5", ((TextView) black.findViewById(R.id.shopNumTv)).getText().toString());
    // The total is 3 from the first item plus 5 from the second, 8.
    assertEquals("8", Ui.text(panel, R.id.total_num));
    // The price total covers those 8 pieces; the item from the second page is not added yet.
    assertEquals("￥474.00", Ui.text(panel, R.id.total_price));

    ((ViewPager) panel.findViewById(R.id.small_spec_view_Page)).setCurrentItem(1);
    RecyclerView secondPage = (RecyclerView) pages.get(1).getView().findViewById(R.id.list_view);
    secondPage.getChildAt(0).findViewById(R.id.shopNumAdd).performClick();

    // This confirm carries counts on two pages, 3 and 5 on the first and 1 on the second.
    Ui.click(panel, R.id.confirm);
    Ui.waitUntil("the purchase list", panel::isFinishing);
    Ui.waitForToast("已加入进货单");
    List<JSONObject> cart = db.where("cart", "userid", "1001");
    // One cart row per item with a count above zero, in the order the items were chosen: 101 with
    // 3, 102 with 5, 103 with 1.
    assertEquals(3, cart.size());
    assertEquals("101:3 102:5 103:1", cart.get(0).optString("product_id") + ":" + cart.get(0).optString("num")
        + " " + cart.get(1).optString("product_id") + ":" + cart.get(1).optString("num")
        + " " + cart.get(2).optString("product_id") + ":" + cart.get(2).optString("num"));
  }

  @Test
  public void buyNowWithoutSpecsGoesToTheOrderWithTheCount() throws Exception {
    // Makes the user an agent of supplier 2, the supplier of the goods at grid index 2.
    addAgent("2", "1");
    // Index 2 is the left cell of the second row, the goods with id 3.
    GoodsDetailActivity detail = openFromHomeGrid(2);
    View buy = detail.findViewById(R.id.bug);
    Ui.waitUntil("the agent's buttons", () -> buy.getVisibility() == View.VISIBLE);
    buy.performClick();
    SpecSelectActivity panel = Ui.next(SpecSelectActivity.class);
    // For goods without specs the big spec tabs are hidden and the panel shows a single list.
    assertEquals(View.GONE, panel.findViewById(R.id.big_spec_ll).getVisibility());
    RecyclerView page = (RecyclerView) panel.getSupportFragmentManager().getFragments().get(0).getView()
        .findViewById(R.id.list_view);
    ((TextView) page.getChildAt(0).findViewById(R.id.shopNumTv)).setText("12");
    Ui.click(panel, R.id.confirm);
    Intent order = shadowOf(app).getNextStartedActivity();
    assertEquals(PayOrderActivity.class.getName(), order.getComponent().getClassName());
    // The order parameter carries goods id 3 first and the typed count 12 last, joined by
    // underscores.
    assertEquals("3_0_12", order.getStringExtra("param"));
    // Starting the order also closes the panel.
    assertTrue(panel.isFinishing());
  }

  @Test
  public void buyNowTakesTheTypedCountWhenTheServerSendsNoStock() throws Exception {
    addAgent("2", "1");
    // Blanks goods 3's store_nums, the case this test's name describes as the server sending no
    // stock.
    db.find("goods", "id", "3").put("store_nums", "");
    GoodsDetailActivity detail = openFromHomeGrid(2);
    View buy = detail.findViewById(R.id.bug);
    Ui.waitUntil("the agent's buttons", () -> buy.getVisibility() == View.VISIBLE);
    buy.performClick();
    SpecSelectActivity panel = Ui.next(SpecSelectActivity.class);
    RecyclerView page = (RecyclerView) panel.getSupportFragmentManager().getFragments().get(0).getView()
        .findViewById(R.id.list_view);
    TextView count = (TextView) page.getChildAt(0).findViewById(R.id.shopNumTv);
    count.setText("12");
    // The typed 12 is kept as typed, unlike the capped count in the spec panel test.
    assertEquals("12", count.getText().toString());
    assertEquals("12", Ui.text(panel, R.id.total_num));
    Ui.click(panel, R.id.confirm);
    // The order parameter is the same as when stock is sent.
    assertEquals("3_0_12", shadowOf(app).getNextStartedActivity().getStringExtra("param"));
  }
}
