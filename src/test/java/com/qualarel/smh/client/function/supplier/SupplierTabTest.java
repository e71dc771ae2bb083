/*
 * Drives the supplier screens under Robolectric against the in-process Backend, whose Db each test
 * edits before it opens a screen. A test opens an activity with Ui.open, then polls with
 * Ui.waitUntil until an asynchronous load has filled a list or a field. It clicks views and reads
 * the next started Intent to check where the app navigated and which supplier id it passed in the
 * "" extra. The helpers unwrap the header adapter, map adapter rows to on-screen children and
 * search the view tree for text, and pullDown fakes the pull gesture that restarts paging. setUp
 * resets the backend before each test and keeps its Db for the test to seed.
 */
package com.qualarel.smh.client.function.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.backend.Db;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.index.GoodsDetailActivity;
import com.qualarel.smh.client.function.login.LoginActivity;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.supplier.adapter.SupplierListAdapter;
import com.qualarel.smh.client.zbar.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The supplier tab: logo wall, my suppliers, adding one, its info, shop and company pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SupplierTabTest {
  /**
   * The application whose shadow records started activities and popup windows; next() and
   * popupAfter read that record.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private Db db;

  @Before
  public void setUp() {
    // The reset comes first and db is read after it, so db is the database the screens query
    // during this test.
    Backend.get().reset();
    db = Backend.get().db;
  }

  /** The next activity of this app that it started (not a system one), or null. */
  private Intent next() {
    // The shadow queues every started activity, including a permission request a screen makes, so
    // those are skipped to reach the real target. The loop stops on null once the queue is empty,
    // and callers then get null because nothing else was started.
    Intent next = shadowOf(app).getNextStartedActivity();
    while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
      next = shadowOf(app).getNextStartedActivity();
    }
    return next;
  }

  private static ListAdapter rows(ListView list) {
    // The list has header or footer views, so its adapter is a HeaderViewListAdapter. The wrapped
    // adapter counts only data rows, and that is what the counts of 3, 10, 12 and 20 below refer
    // to. A list with no header or footer would fail this cast.
    return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
  }

  /** The on-screen view of adapter row n (headers not counted). */
  private static View row(ListView list, int n) {
    // Children are numbered from the first visible position, and headers come first. For example,
    // one header, no scrolling and n = 2 give child 1 + 2 - 0 = 3. A row that is not laid out
    // gives null.
    return list.getChildAt(list.getHeaderViewsCount() + n - list.getFirstVisiblePosition());
  }

  /**
   * Searches depth-first, in child order, against the whole text. The first exact match wins, and
   * null means no view carries that text. The footer and its loading text are found this way
   * because no id is used for them here.
   */
  private static TextView findText(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void pullDown(ListView list) {
    long t = SystemClock.uptimeMillis();
    // All three events share the down time t, so the list treats them as one gesture: a press near
    // the top, a 390 px drag downward and a release where the drag ended. The list answers this
    // motion by reloading its first page.
    list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
    list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
    list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
  }

  private SupplierActivity openTab() {
    return Ui.open(SupplierActivity.class, new Intent(app, SupplierActivity.class));
  }

  @Test
  public void loggedOutTheTabShowsTheAddHeaderAndTheLogoWall() {
    // No login has happened, so the tab shows the add header and three rows of the logo wall.
    SupplierActivity tab = openTab();
    final ListView list = (ListView) tab.findViewById(R.id.supplier_list);
    Ui.waitUntil("the logo wall", () -> rows(list).getCount() == 3);
    assertNotNull(list.findViewById(R.id.add_tv));
    View last = row(list, 2);
    // The last row has its right cell hidden, while row 0's right cell can be clicked below.
    assertEquals(View.INVISIBLE, last.findViewById(R.id.right_ll).getVisibility());
    assertEquals("北方日用百货", ((TextView) row(list, 1).findViewById(R.id.left_content))
        .getText().toString());

    // Clicking a logo opens that supplier's shop with supplier id "2" in the "" extra.
    row(list, 0).findViewById(R.id.right_ll).performClick();
    Intent shop = next();
    assertEquals(SupplierHomeActivity.class.getName(), shop.getComponent().getClassName());
    assertEquals("2", shop.getStringExtra(""));
    // While logged out, the add header leads to the login screen rather than the add screen.
    Ui.click(tab, R.id.add);
    assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
  }

  @Test
  public void loggedInTheTabPagesMySuppliersWithGoodsPreviews() throws Exception {
    // Logs in as the account whose links are stored under userid 1001, the same user addSuppliers
    // links to.
    TestLogin.login();
    SupplierActivity tab = openTab();
    final ListView list = (ListView) tab.findViewById(R.id.supplier_list);
    Ui.waitUntil("my suppliers", () -> rows(list).getCount() == 1);
    View first = row(list, 0);
    assertEquals("华东五金批发", ((TextView) first.findViewById(R.id.supplier_name)).getText()
        .toString());
    // The row shows the supplier's sales and its goods count, and its preview grid has one child
    // per goods item, two here.
    assertEquals("销售165", ((TextView) first.findViewById(R.id.sale)).getText().toString());
    assertEquals("共2件商品", ((TextView) first.findViewById(R.id.total)).getText().toString());
    ViewGroup previews = (ViewGroup) first.findViewById(R.id.gridView);
    assertEquals(2, previews.getChildCount());
    // A preview opens the goods detail, and the row's "into" view opens the shop with supplier id
    // "1".
    previews.getChildAt(1).findViewById(R.id.good_ll).performClick();
    Intent detail = next();
    assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
    first.findViewById(R.id.into).performClick();
    assertEquals("1", next().getStringExtra(""));

    // eleven more: a page holds ten, the footer loads the rest, a pull starts over
    addSuppliers(0, 11);
    // Ids 100 to 110 join the existing link, which makes 12 in all. The pull reloads page 1 with
    // ten rows, the footer click appends the other two, and a second pull drops back to ten.
    pullDown(list);
    Ui.waitUntil("page 1", () -> rows(list).getCount() == 10);
    findText(list, "查看更多").performClick();
    Ui.waitUntil("page 2", () -> rows(list).getCount() == 12);
    pullDown(list);
    Ui.waitUntil("page 1 again", () -> rows(list).getCount() == 10);

    // twenty in all: the empty third page keeps the twenty and ends the paging
    addSuppliers(11, 19);
    // Ids 111 to 118 bring the total to 20, so page 2 fills the list to 20 and page 3 comes back
    // empty.
    findText(list, "查看更多").performClick();
    Ui.waitUntil("page 2", () -> rows(list).getCount() == 20);
    findText(list, "查看更多").performClick();
    // The loading text disappears once page 3 has answered. The rows stay at 20 and the same
    // adapter class remains, while the footer is hidden.
    Ui.waitUntil("page 3", () -> findText(list, "正在加载...") == null);
    assertEquals(20, rows(list).getCount());
    assertTrue(rows(list) instanceof SupplierListAdapter);
    assertEquals(View.GONE, findText(list, "查看更多").getVisibility());
  }

  /**
   * Adds suppliers for i from `from` (inclusive) to `to` (exclusive). Each gets id 100 + i, a
   * numbered name and an empty mobile list, plus a distributor row linking it to user 1001 with
   * status "1". For example, addSuppliers(0, 11) writes ids 100 to 110.
   */
  private void addSuppliers(int from, int to) throws Exception {
    for (int i = from; i < to; i++) {
      JSONObject supplier = new JSONObject().put("id", String.valueOf(100 + i))
          .put("suppliername", "供应商" + i).put("mobile", new org.json.JSONArray());
      db.insert("suppliers", supplier);
      db.insert("distributors", new JSONObject().put("userid", "1001")
          .put("supplier_id", supplier.getString("id")).put("status", "1"));
    }
  }

  @Test
  public void aUserWithoutSuppliersSeesTheAddHeaderAndLogoWall() {
    // Removes every distributor link of user 1002 before logging in by phone, and the tab then
    // shows the logo wall. Because the user is logged in this time, the add header opens the add
    // screen rather than the login screen.
    db.delete("distributors", "userid", "1002");
    TestLogin.login("13800000002");
    SupplierActivity tab = openTab();
    final ListView list = (ListView) tab.findViewById(R.id.supplier_list);
    Ui.waitUntil("the logo wall", () -> rows(list).getCount() == 3
        && list.findViewById(R.id.add_tv) != null);
    Ui.click(tab, R.id.add);
    assertEquals(SupplierAddActivity.class.getName(), next().getComponent().getClassName());
  }

  /** The app's buttons drop a second click within a second (SafeClickListener). */
  private static void clickGap() throws InterruptedException {
    // 1100 ms puts the next click just past the one-second window.
    Thread.sleep(1100);
  }

  private PopupWindow popupAfter(Runnable action) {
    // The popup that was showing before the action is remembered, so a stale popup from an earlier
    // step is not taken for the new one.
    final PopupWindow before = shadowOf(app).getLatestPopupWindow();
    action.run();
    Ui.waitUntil("the supplier popup", () -> shadowOf(app).getLatestPopupWindow() != before
        && shadowOf(app).getLatestPopupWindow().isShowing());
    final PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    // The details may fill in after the popup shows, so the popup is returned only once its name
    // field has text.
    Ui.waitUntil("its details", () -> ((TextView) popup.getContentView()
        .findViewById(R.id.name)).length() > 0);
    return popup;
  }

  @Test
  public void addingBySupplierCodeOrScanKeepsTheSupplierInMyList() throws Exception {
    TestLogin.login();
    final SupplierAddActivity add =
        Ui.open(SupplierAddActivity.class, new Intent(app, SupplierAddActivity.class));
    // An unknown invite code gives an error toast and no popup at all.
    Ui.type(add, R.id.password_ed, "NOSUCH");
    Ui.click(add, R.id.confirm);
    Ui.waitForToast("供应商邀请码不存在");
    assertNull(shadowOf(app).getLatestPopupWindow());

    Ui.type(add, R.id.password_ed, "SUP1002");
    // Confirm was clicked just before this, so the gap keeps this second click from being dropped.
    clickGap();
    PopupWindow popup = popupAfter(() -> Ui.click(add, R.id.confirm));
    assertEquals("南方建材供应", ((TextView) popup.getContentView().findViewById(R.id.name))
        .getText().toString());
    // Adding from the popup files an application: the popup closes and a link to supplier 2 is
    // stored with status "0". If several links match, the loop keeps the last one.
    popup.getContentView().findViewById(R.id.add).performClick();
    Ui.waitForToast("已提交申请");
    assertFalse(popup.isShowing());
    JSONObject link = null;
    for (JSONObject row : db.where("distributors", "userid", "1001")) {
      if ("2".equals(row.optString("supplier_id"))) {
        link = row;
      }
    }
    assertEquals("0", link.getString("status"));

    // scanning asks for the camera first; the scanned code opens the popup, "detail" the info page
    Ui.click(add, R.id.password_img);
    // Without the camera grant, the scan icon only requests the permission, with request code
    // 1005. next() skips that permission intent, so it returns null because no activity was
    // started.
    assertEquals(1005, shadowOf(add).getLastRequestedPermission().requestCode);
    assertNull(next());
    // After the grant and another click gap, the same icon opens the scanner. A code typed and
    // confirmed there opens the same kind of popup, this time for supplier 3.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    clickGap();
    Ui.click(add, R.id.password_img);
    final CaptureActivity scan = Ui.next(CaptureActivity.class);
    Ui.type(scan, CaptureActivity.ID_CODE, "SUP1003");
    popup = popupAfter(() -> Ui.click(scan, CaptureActivity.ID_CONFIRM));
    // The popup's detail view opens the info page for supplier "3".
    popup.getContentView().findViewById(R.id.detail).performClick();
    Intent info = next();
    assertEquals(SupplierInfoActivity.class.getName(), info.getComponent().getClassName());
    assertEquals("3", info.getStringExtra(""));

    // When the tab is reopened, it lists two suppliers for this user.
    SupplierActivity tab = openTab();
    final ListView list = (ListView) tab.findViewById(R.id.supplier_list);
    Ui.waitUntil("my two suppliers", () -> rows(list).getCount() == 2);
  }

  @Test
  public void theInfoPageShowsTheSupplierAndLeadsToItsShop() {
    TestLogin.login();
    SupplierInfoActivity info = Ui.open(SupplierInfoActivity.class,
        new Intent(app, SupplierInfoActivity.class).putExtra("", "1"));
    // The page loads supplier 1 asynchronously, so the name field having text is the sign that the
    // fields are filled.
    Ui.waitUntil("the details", () -> Ui.text(info, R.id.name).length() > 0);
    assertEquals("华东五金批发", Ui.text(info, R.id.name));
    assertEquals("批发", Ui.text(info, R.id.model));
    assertEquals("五金工具", Ui.text(info, R.id.project));
    assertEquals("张经理", Ui.text(info, R.id.user_name));
    assertEquals("13900001001", Ui.text(info, R.id.phone));
    // User 1001 is already linked to this supplier, so add only reports that with a toast, and
    // home opens the shop.
    Ui.click(info, R.id.add);
    Ui.waitForToast("已添加过该供应商");
    Ui.click(info, R.id.home);
    assertEquals(SupplierHomeActivity.class.getName(), next().getComponent().getClassName());
  }

  @Test
  public void theShopShowsItsGoodsAndTheAgentApplication() throws Exception {
    // Logs in by phone. For this account the shop's state button offers the agent application and
    // is enabled.
    TestLogin.login("13800000002");
    // the first entry is empty: contact dials the first number there is
    db.find("suppliers", "id", "2").put("mobile", new org.json.JSONArray().put("").put("13900001002"));
    SupplierHomeActivity shop = Ui.open(SupplierHomeActivity.class,
        new Intent(app, SupplierHomeActivity.class).putExtra("", "2"));
    // Waits on the title as the sign that the header has loaded.
    Ui.waitUntil("the header", () -> Ui.text(shop, R.id.title_tv).length() > 0);
    assertEquals("南方建材供应", Ui.text(shop, R.id.name));
    TextView state = (TextView) shop.findViewById(R.id.state);
    assertEquals("申请为代理商", state.getText().toString());
    assertTrue(state.isEnabled());
    // The shop page has four tabs. Its goods list holds one row, whose left cell opens the goods
    // detail.
    assertEquals(4, ((TabLayout) shop.findViewById(R.id.home_tab)).getTabCount());
    final ListView goods = (ListView) shop.findViewById(R.id.home_list);
    Ui.waitUntil("its goods", () -> rows(goods).getCount() == 1);
    assertEquals("普通硅酸盐水泥 50kg", ((TextView) row(goods, 0).findViewById(R.id.left_content))
        .getText().toString());
    row(goods, 0).findViewById(R.id.left_ll).performClick();
    assertEquals(GoodsDetailActivity.class.getName(), next().getComponent().getClassName());

    // ACTION_DIAL only opens the dialler with the number filled in; it places no call.
    Ui.click(shop, R.id.contact_ll);
    Intent dial = next();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:13900001002", dial.getDataString());
    // The introduction row opens the company page for the same supplier id.
    Ui.click(shop, R.id.introduce_ll);
    Intent company = next();
    assertEquals(CompanyInfoActivity.class.getName(), company.getComponent().getClassName());
    assertEquals("2", company.getStringExtra(""));

    // Applying shows a toast. On a fresh shop page the state button stays visible but is now
    // disabled.
    state.performClick();
    Ui.waitForToast("已提交申请");
    SupplierHomeActivity again = Ui.open(SupplierHomeActivity.class,
        new Intent(app, SupplierHomeActivity.class).putExtra("", "2"));
    Ui.waitUntil("the header", () -> Ui.text(again, R.id.title_tv).length() > 0);
    assertFalse(again.findViewById(R.id.state).isEnabled());
    assertEquals(View.VISIBLE, again.findViewById(R.id.state).getVisibility());
  }

  @Test
  public void companyInfoShowsTheFieldsAndCallsTheFirstNumber() throws Exception {
    // No login happens here, and the company page still loads. Supplier 1's mobile list gets an
    // empty first entry, so the contact row must take the second number.
    db.find("suppliers", "id", "1").put("mobile", new org.json.JSONArray().put("").put("13900001001"));
    CompanyInfoActivity company = Ui.open(CompanyInfoActivity.class,
        new Intent(app, CompanyInfoActivity.class).putExtra("", "1"));
    Ui.waitUntil("the fields", () -> Ui.text(company, R.id.name).length() > 0);
    assertEquals("上海市浦东新区五金城1号", Ui.text(company, R.id.address));
    assertEquals("华东五金批发，主营五金工具，全国发货。", Ui.text(company, R.id.introduction));
    assertEquals("13900001001", Ui.text(company, R.id.phone));
    Ui.click(company, R.id.contact_ll);
    assertEquals("tel:13900001001", next().getDataString());
  }
}
