/*
 * Runs a supplier's jobs from the mine tab as user 2001, owner of supplier 1, over the same seeded
 * orders the buyer tests use. setUp logs in, opens the supplier home through the mine tab and
 * keeps it in a field, so every test starts from that home. The tests carry one cash-on-delivery
 * order through repricing, confirming, preparing, shipping and collecting. They also handle a paid
 * order in its detail; filter, sort, page and search agents; delete an agent type; edit the bank
 * details and withdraw; and share the invite code. Backend rows read after each step show that the
 * client's request landed.
 */
package com.qualarel.smh.client.function.mine;

import static com.qualarel.smh.client.function.mine.MineSteps.click;
import static com.qualarel.smh.client.function.mine.MineSteps.dialog;
import static com.qualarel.smh.client.function.mine.MineSteps.item;
import static com.qualarel.smh.client.function.mine.MineSteps.order;
import static com.qualarel.smh.client.function.mine.MineSteps.position;
import static com.qualarel.smh.client.function.mine.MineSteps.row;
import static com.qualarel.smh.client.function.mine.MineSteps.rows;
import static com.qualarel.smh.client.function.mine.MineSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.mine.order.MyLogistics;
import com.qualarel.smh.client.function.mine.order.OrderDetailsActivity;
import com.qualarel.smh.client.function.mine.order.PriceEditDialog;
import com.qualarel.smh.client.function.mine.order.SupplierOrder;
import com.qualarel.smh.client.function.mine.supplier.AddAgentActivity;
import com.qualarel.smh.client.function.mine.supplier.AgentDetailActivity;
import com.qualarel.smh.client.function.mine.supplier.AgentManageActivity;
import com.qualarel.smh.client.function.mine.supplier.AgentTypeManageActivity;
import com.qualarel.smh.client.function.mine.supplier.MyAccountActivity;
import com.qualarel.smh.client.function.mine.supplier.MySupplier;
import com.qualarel.smh.client.function.mine.supplier.MySuppliserCommand;
import com.qualarel.smh.client.function.mine.supplier.ShopWithDrawActivity;
import com.qualarel.smh.client.function.mine.supplier.SupplierCommandSharp;
import com.qualarel.smh.client.function.mine.supplier.SupplierEditInfo;
import com.qualarel.smh.client.function.mine.supplier.SupplierInfo;
import com.qualarel.smh.client.function.purse.SelectorBankActivity;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.ScanInputDialog;
import com.qualarel.smh.client.zbar.CaptureActivity;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The supplier side, from the mine tab as supplier 1's owner (user 2001) with buyer
 * 1002's orders 901, 902, 903, 905, 906 and two agents.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplierJobsTest {
  /**
   * The supplier home, reached in setUp once its company name has loaded. Tests tap its entries
   * and return to it.
   */
  private MySupplier home;

  @Before
  public void setUp() throws Exception {
    Backend.start();
    Backend.get().reset();
    MineSteps.fixtureOrders();
    TestLogin.login("13900001001");
    final MineActivity mine = MineSteps.mineTab();
    // The supplier entry is tapped only after the profile has loaded; for a buyer profile that tap
    // gives a toast instead of a screen.
    Ui.waitUntil("profile", () -> "supplier1".equals(Ui.text(mine, R.id.personal_main_name)));
    Ui.click(mine, R.id.personal_main_rl_supplier);
    home = Ui.next(MySupplier.class);
    Ui.waitUntil("supplier home", () -> "华东五金批发".equals(Ui.text(home, R.id.company_name)));
  }

  /**
   * Looked up again on each call, so checks see the supplier row as it stands after the client's
   * saves.
   */
  private static JSONObject supplier() {
    return Backend.get().db.find("suppliers", "id", "1");
  }

  @Test
  public void supplierHomeShowsCountsAndOpensItsEntries() {
    GridView grid = (GridView) home.findViewById(R.id.order_gride);
    // This supplier sees five of the buyer's orders and none of them completed, hence the zero in
    // the last label.
    String[] labels = {"待付款(2)", "待发货(1)", "待确认收货(1)", "已完成(0)"};
    for (int i = 0; i < labels.length; i++) {
      assertEquals(labels[i], text(grid.getAdapter().getView(i, null, grid), R.id.tv_name));
    }
    // Cell 1 opens the order pager at index 1, the cell position unchanged; the buyer grid adds
    // one.
    grid.performItemClick(grid, 1, 1);
    SupplierOrder orders = Ui.next(SupplierOrder.class);
    assertEquals(1, orders.getIntent().getIntExtra("index", -1));
    Ui.click(home, R.id.rl_my_agent);
    assertEquals("1", Ui.next(AgentManageActivity.class).getIntent().getStringExtra("supplier_id"));
    Ui.click(home, R.id.supplier_info);
    Ui.next(SupplierInfo.class);
  }

  @Test
  public void aCashOnDeliveryOrderIsRepricedConfirmedPreparedShippedAndCollected() throws Exception {
    Ui.click(home, R.id.rl_all_order);
    SupplierOrder orders = Ui.next(SupplierOrder.class);
    // Waits for at least 15 rows: three row kinds for each of the five orders this supplier sees.
    final RecyclerView all = MineSteps.list(orders.allFragment, 15);
    assertEquals(5, MineSteps.orders(all));
    // newest first: 906 (cash on delivery), 903, 902, 901, 905
    View foot = row(all, position(all, 0, 2));
    // The first order, 906, is cash on delivery and unpaid, so its foot shows the unpaid marker
    // and the reprice button.
    assertEquals(View.VISIBLE, foot.findViewById(R.id.no_payed).getVisibility());

    click(foot.findViewById(R.id.modify_price));
    PriceEditDialog price = (PriceEditDialog) dialog(PriceEditDialog.class);
    ((EditText) price.findViewById(R.id.edit)).setText("380");
    click(price.findViewById(R.id.sure));
    // The typed 380 comes back from the backend as 380.00.
    Ui.waitUntil("repriced", () -> "380.00".equals(order("906").optString("order_total")));

    // Each step builds the foot row anew with row(). A row made earlier keeps the buttons it was
    // bound with and would not show the next action.
    click(row(all, position(all, 0, 2)).findViewById(R.id.confirm));
    click(dialog(AccountRemindDialog.class).findViewById(R.id.sure));
    Ui.waitUntil("confirmed", () -> View.VISIBLE
        == row(all, position(all, 0, 2)).findViewById(R.id.ready_goods).getVisibility());
    click(row(all, position(all, 0, 2)).findViewById(R.id.ready_goods));
    Ui.waitUntil("prepared", () -> View.VISIBLE
        == row(all, position(all, 0, 2)).findViewById(R.id.out_goods).getVisibility());

    // The express dialog's scan button opens CaptureActivity. The code is entered in its code
    // field and confirmed there, and the dialog then loads two carrier choices.
    click(row(all, position(all, 0, 2)).findViewById(R.id.out_goods));
    ScanInputDialog express = (ScanInputDialog) dialog(ScanInputDialog.class);
    click(express.findViewById(R.id.bt_scan));
    CaptureActivity scanner = Ui.next(CaptureActivity.class);
    ((EditText) scanner.findViewById(CaptureActivity.ID_CODE)).setText("712345678902");
    click(scanner.findViewById(CaptureActivity.ID_CONFIRM));
    final ListView companies = (ListView) express.findViewById(R.id.lv_list);
    Ui.waitUntil("companies", () -> companies.getAdapter() != null && companies.getAdapter().getCount() == 2);
    companies.getAdapter().getView(0, null, companies);
    click(express.findViewById(R.id.bt_sure));
    Ui.waitUntil("shipped", () -> View.VISIBLE
        == row(all, position(all, 0, 2)).findViewById(R.id.get_money).getVisibility());
    // The code entered on the scan screen is saved on 906 as delivery_code.
    assertEquals("3", order("906").optString("aid"));
    assertEquals("2", order("906").optString("express_id"));
    assertEquals("712345678902", order("906").optString("delivery_code"));
    click(row(all, position(all, 0, 2)).findViewById(R.id.logistics));
    final MyLogistics track = Ui.next(MyLogistics.class);
    Ui.waitUntil("traces", () -> ((ListView) track.findViewById(R.id.logistics_list)).getAdapter() != null
        && rows((ListView) track.findViewById(R.id.logistics_list)).getCount() == 3);
    assertEquals("中通快递", Ui.text(track, R.id.logistic_name));
    assertEquals("货到付款", Ui.text(track, R.id.logistic_pay));
    // Collecting the money marks 906 done and paid. The income booked for the supplier is the
    // repriced 380.00, not the earlier price.
    click(row(all, position(all, 0, 2)).findViewById(R.id.get_money));
    click(dialog(AccountRemindDialog.class).findViewById(R.id.sure));
    // the stand-in books the income after it marks the order done
    Ui.waitUntil("collected", () -> "3".equals(order("906").optString("status"))
        && Backend.get().db.find("supplier_income", "id", "3") != null);
    assertEquals("1", order("906").optString("pay_status"));
    assertEquals("380.00", Backend.get().db.find("supplier_income", "id", "3").optString("account"));
  }

  @Test
  public void aPaidOrderIsHandledInItsDetailAndTheListFollows() throws Exception {
    Ui.click(home, R.id.rl_all_order);
    SupplierOrder orders = Ui.next(SupplierOrder.class);
    final RecyclerView all = MineSteps.list(orders.allFragment, 15);
    // Order index 2 is 902 (906, 903, 902, 901, 905). Its goods row opens the detail for a result,
    // and the peeked intent stays queued for returnResult.
    click(row(all, position(all, 2, 1)).findViewById(R.id.rl_mid));
    final OrderDetailsActivity detail = Ui.open(OrderDetailsActivity.class,
        shadowOf(orders).peekNextStartedActivityForResult().intent);
    Ui.waitUntil("detail", () -> "待发货".equals(Ui.text(detail, R.id.purchase_order_detail_state)));
    assertEquals("李四", Ui.text(detail, R.id.purchase_order_detail_user_name));
    assertEquals("共3件商品", Ui.text(detail, R.id.purchase_order_detail_number));
    assertEquals(View.GONE, detail.findViewById(R.id.modify_price).getVisibility());

    Ui.click(detail, R.id.confirm);
    click(dialog(AccountRemindDialog.class).findViewById(R.id.sure));
    Ui.waitUntil("confirmed", () -> detail.findViewById(R.id.ready_goods).getVisibility() == View.VISIBLE);
    Ui.click(detail, R.id.ready_goods);
    Ui.waitUntil("prepared", () -> detail.findViewById(R.id.out_goods).getVisibility() == View.VISIBLE);
    // Here the waybill is typed into the dialog's input. The first press of bt_sure sends it and
    // brings up the two carriers; the second press confirms the carrier.
    Ui.click(detail, R.id.out_goods);
    ScanInputDialog express = (ScanInputDialog) dialog(ScanInputDialog.class);
    ((EditText) express.findViewById(R.id.et_input)).setText("SF9876543210");
    click(express.findViewById(R.id.bt_sure));
    final ListView companies = (ListView) express.findViewById(R.id.lv_list);
    Ui.waitUntil("companies", () -> companies.getAdapter() != null && companies.getAdapter().getCount() == 2);
    companies.getAdapter().getView(0, null, companies);
    click(express.findViewById(R.id.bt_sure));
    // Shipping sets the backend status to 2 and shows the delivery block in the detail.
    Ui.waitUntil("shipped", () -> "待收货".equals(Ui.text(detail, R.id.purchase_order_detail_state)));
    assertEquals("2", order("902").optString("status"));
    assertEquals(View.VISIBLE, detail.findViewById(R.id.purchase_order_detail_delivery_ll).getVisibility());

    // Back finishes the detail; once its result reaches the pager, 902's head shows the shipped
    // status.
    detail.onBackPressed();
    MineSteps.returnResult(orders, detail);
    assertEquals("待收货", text(row(all, position(all, 2, 0)), R.id.status));
  }

  @Test
  public void agentsAreFilteredSortedSearchedAndOpened() {
    Ui.click(home, R.id.rl_my_agent);
    final AgentManageActivity agents = Ui.next(AgentManageActivity.class);
    final ListView list = (ListView) agents.findViewById(R.id.agent_manage_list);
    // Two agents exist for supplier 1 before any filter.
    Ui.waitUntil("agents", () -> rows(list).getCount() == 2);

    Ui.click(agents, R.id.purchase_layout);
    // the screen drops a tap while its last request is out: wait for the answer, not for a row
    // that the list may show already
    Ui.waitUntil("by amount, ascending", () -> Ui.settled()
        && "buyer1".equals(text(item(list, 0), R.id.agent_name)));
    // A second tap on the same header reverses the order, so the agent with the larger amount,
    // 514.00, comes first.
    Ui.click(agents, R.id.purchase_layout);
    Ui.waitUntil("descending", () -> "buyer2".equals(text(item(list, 0), R.id.agent_name)));
    assertEquals("￥514.00", text(item(list, 0), R.id.agent_price));

    // A search narrows the list to one agent, and an empty search brings both back.
    search(agents, "buyer1");
    Ui.waitUntil("search", () -> rows(list).getCount() == 1);
    search(agents, "");
    Ui.waitUntil("all again", () -> rows(list).getCount() == 2);

    // The type popup lists agent types. Choosing the third entry filters the list to its one agent
    // and writes the type name into the header.
    Ui.click(agents, R.id.gold_agent_layout);
    PopupWindow brands = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView choices = (ListView) brands.getContentView().findViewById(R.id.listview);
    assertEquals("银牌代理", text(item(choices, 2), R.id.text));
    choices.performItemClick(item(choices, 2), 2, 2);
    Ui.waitUntil("filtered", () -> rows(list).getCount() == 1);
    assertEquals("银牌代理", Ui.text(agents, R.id.gold_agent_tv));

    // ListView positions count header views, so the first own row sits at the header count; its id
    // is 0.
    list.performItemClick(item(list, 0), list.getHeaderViewsCount(), 0);
    final AgentDetailActivity detail = Ui.next(AgentDetailActivity.class);
    Ui.waitUntil("agent", () -> "buyer2".equals(Ui.text(detail, R.id.agent_detail_name)));
    assertEquals("银牌代理", Ui.text(detail, R.id.agent_detail_type));
    assertEquals("￥514.00", Ui.text(detail, R.id.agent_detail_purchase));
    assertEquals("13800000002", Ui.text(detail, R.id.agent_detail_phone));
  }

  @Test
  public void aSearchAfterLoadingMoreAgentsStartsAtTheFirstPage() throws Exception {
    // Ten more agents for supplier 1 bring the total to 12. The first page stops at 10, and the
    // footer loads the other two.
    for (int i = 1; i <= 10; i++) {
      Backend.get().db.insert("distributors", new JSONObject().put("userid", String.valueOf(3000 + i))
          .put("supplier_id", "1").put("status", "1").put("type_id", "1")
          .put("addtime", "2024-07-01 10:00:00"));
    }
    Ui.click(home, R.id.rl_my_agent);
    final AgentManageActivity agents = Ui.next(AgentManageActivity.class);
    final ListView list = (ListView) agents.findViewById(R.id.agent_manage_list);
    Ui.waitUntil("first page", () -> rows(list).getCount() == 10);
    // the "load more" footer
    click(((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0));
    Ui.waitUntil("second page", () -> rows(list).getCount() == 12);

    // The search must replace all twelve loaded rows with the one match, not add it to the pages
    // already shown.
    search(agents, "buyer1");
    Ui.waitUntil("search", () -> rows(list).getCount() == 1);
    assertEquals("buyer1", text(item(list, 0), R.id.agent_name));
  }

  /** Types into the agent search box and presses enter, as a user does. */
  private static void search(AgentManageActivity agents, String query) {
    EditText search = (EditText) agents.findViewById(R.id.research_goods);
    search.requestFocus();
    // the host's record of the focused view, which Robolectric keeps apart from the views
    shadowOf(agents).setCurrentFocus(search);
    search.setText(query);
    // Sends only the key-down of enter; no key-up follows.
    search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
  }

  @Test
  public void agentTypesAreListedAndOneIsSwipedAway() {
    // The add-agent form opens the type manager from its type field. The test then opens the
    // manager again from the home entry to work with its list.
    AddAgentActivity form = Ui.open(AddAgentActivity.class, new Intent(home, AddAgentActivity.class));
    Ui.click(form, R.id.agent_type);
    Ui.next(AgentTypeManageActivity.class);

    Ui.click(home, R.id.rl_agent_type);
    final AgentTypeManageActivity types = Ui.next(AgentTypeManageActivity.class);
    final RecyclerView list = (RecyclerView) types.findViewById(R.id.agent_type_list);
    // The list starts with two types, and the first has one agent.
    Ui.waitUntil("types", () -> list.getAdapter().getItemCount() == 2);
    View gold = row(list, 0);
    assertEquals("金牌代理", text(gold, R.id.agent_type));
    assertEquals("含1个代理商", text(gold, R.id.agent_number));
    // Deleting the first type removes it from the backend. Its agent, user 1001, stays, but that
    // agent's type_id is cleared.
    click(gold.findViewById(R.id.tv_delete));
    Ui.waitUntil("deleted", () -> list.getAdapter().getItemCount() == 1);
    assertNull(Backend.get().db.find("agent_types", "id", "1"));
    assertEquals("", Backend.get().db.find("distributors", "userid", "1001").optString("type_id"));
  }

  @Test
  public void supplierInfoEditsAreSavedOnBackAndTheAccountWithdraws() throws Exception {
    Ui.click(home, R.id.rl_my_account);
    final MyAccountActivity account = Ui.next(MyAccountActivity.class);
    // The account shows 820.50 available to withdraw and 514.00 taken in.
    Ui.waitUntil("account", () -> "820.50".equals(Ui.text(account, R.id.account_extract_money_tv)));
    assertEquals("514.00", Ui.text(account, R.id.account_enter_money_tv));
    // With no bank card bound, withdrawing shows a reminder, and confirming it leads to the
    // supplier info screen.
    Ui.click(account, R.id.account_extract_money_rl);
    AccountRemindDialog remind = (AccountRemindDialog) dialog(AccountRemindDialog.class);
    assertEquals("你还未绑定银行卡，暂不能提现", MineSteps.text(remind.findViewById(R.id.content).getRootView(), R.id.content));
    click(remind.findViewById(R.id.sure));

    final SupplierInfo info = Ui.next(SupplierInfo.class);
    Ui.waitUntil("info", () -> "华东五金批发".equals(Ui.text(info, R.id.supplier_name)));
    // Three rows are edited through SupplierEditInfo, then a bank is picked in
    // SelectorBankActivity. Each of these screens returns its value as an activity result.
    edit(info, R.id.rl_supplier_introduce, "五金工具批发当天发货");
    edit(info, R.id.rl_open_number, "6222020200112233");
    edit(info, R.id.rl_open_personal, "张经理");
    Ui.click(info, R.id.rl_open_account);
    final SelectorBankActivity banks = Ui.open(SelectorBankActivity.class,
        shadowOf(info).peekNextStartedActivityForResult().intent);
    final ListView bankList = (ListView) banks.findViewById(R.id.listView);
    Ui.waitUntil("banks", () -> bankList.getAdapter() != null && bankList.getAdapter().getCount() > 0);
    // Picks the first bank with a null view, then hands the bank screen's result to the info
    // screen.
    bankList.performItemClick(null, 0, 0);
    MineSteps.returnResult(info, banks);
    // The 16-digit account number shows as its first four digits followed by twelve asterisks.
    assertEquals("6222************", Ui.text(info, R.id.open_account_number));
    // Nothing reaches the backend until back is pressed. Then the account number, description,
    // holder name and bank id are all saved, and the bank id is that of the bank whose name the
    // screen shows.
    info.onBackPressed();
    Ui.waitUntil("saved", () -> "6222020200112233".equals(supplier().optString("bankaccount")));
    assertEquals("五金工具批发当天发货", supplier().optString("desc"));
    assertEquals("张经理", supplier().optString("accountname"));
    assertEquals(Backend.get().db.find("banks", "name", Ui.text(info, R.id.open_account_name))
        .optString("bid"), supplier().optString("bid"));

    Ui.advance(1500);
    Ui.click(home, R.id.rl_my_account);
    final MyAccountActivity bound = Ui.next(MyAccountActivity.class);
    Ui.waitUntil("bound account", () -> "820.50".equals(Ui.text(bound, R.id.account_extract_money_tv)));
    Ui.click(bound, R.id.account_extract_money_rl);
    final ShopWithDrawActivity withdraw = Ui.next(ShopWithDrawActivity.class);
    // The bound card appears by its last four digits, 2233.
    assertEquals("尾号2233", Ui.text(withdraw, R.id.shop_with_draw_crash_account_num));
    // 900 exceeds the 820.50 balance and is refused at once with a toast. 100 is accepted, the
    // screen finishes, and the account screen reloads to 820.50 − 100 = 720.50.
    Ui.type(withdraw, R.id.shop_with_draw_crash, "900");
    Ui.click(withdraw, R.id.shop_with_draw_sure);
    assertEquals("店铺余额不足", Ui.toast());
    Ui.type(withdraw, R.id.shop_with_draw_crash, "100");
    Ui.click(withdraw, R.id.shop_with_draw_sure);
    Ui.waitUntil("withdrawn", withdraw::isFinishing);
    MineSteps.returnResult(bound, withdraw);
    Ui.waitUntil("balance", () -> "720.50".equals(Ui.text(bound, R.id.account_extract_money_tv)));
  }

  /** Opens a SupplierInfo row's editor, types the new text and hands it back. */
  private static void edit(SupplierInfo info, int row, String text) {
    // The editor must finish on save, because MineSteps.returnResult asserts that it is finishing
    // before handing its result to the info screen.
    Ui.click(info, row);
    SupplierEditInfo editor = Ui.open(SupplierEditInfo.class,
        shadowOf(info).peekNextStartedActivityForResult().intent);
    Ui.type(editor, R.id.act_me_edit_nickname, text);
    Ui.click(editor, R.id.act_me_edit_btn);
    MineSteps.returnResult(info, editor);
  }

  @Test
  public void theShareCodeFollowsTheChosenAgentTypeAndIsShared() {
    final MySuppliserCommand command = openCommand();
    // The default type's code starts with A and ends with 9.
    Ui.waitUntil("code", () -> "A".equals(Ui.text(command, R.id.numb1)));
    assertEquals("9", Ui.text(command, R.id.numb6));
    // Picking the second type in the popup and confirming loads that type's code, which starts
    // with B.
    Ui.click(command, R.id.supplier_command_tv_set);
    View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    ListView types = (ListView) picker.findViewById(R.id.supplier_command_listView);
    click(item(types, 1).findViewById(R.id.supplier_command_pop_rl));
    item(types, 1);
    click(picker.findViewById(R.id.sure));
    Ui.waitUntil("other code", () -> "B".equals(Ui.text(command, R.id.numb1)));
    assertEquals("银牌代理", Ui.text(command, R.id.supplier_command_tv_type));

    click(((ViewGroup) command.findViewById(R.id.layout_right)).getChildAt(0));
    SupplierCommandSharp sharp = Ui.next(SupplierCommandSharp.class);
    // The share screen shows all six characters, spaced out, in a single view.
    assertEquals("B  3  Q  8  T  5", Ui.text(sharp, R.id.numb1));
    // A WeChat client is registered with ShareSDK before the tap. The share is judged by a toast
    // ending in the success text.
    ShareSDK.installClient(Wechat.NAME, "wx-user");
    Ui.click(sharp, R.id.weiXinLL);
    Ui.waitUntil("shared", () -> Ui.toast() != null && Ui.toast().endsWith("分享成功"));
  }

  /** Taps the share-code row once the agent types (loaded on resume) are in. */
  private MySuppliserCommand openCommand() {
    // The tap repeats on every poll until an activity start is recorded, because taps made before
    // the agent types load on resume start nothing. Peeking leaves that start for Ui.next.
    Ui.waitUntil("agent types", () -> {
      home.findViewById(R.id.rl_command).performClick();
      return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    });
    return Ui.next(MySuppliserCommand.class);
  }
}
