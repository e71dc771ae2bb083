/*
 * Robolectric tests for the shipping-address screens against an in-process backend: the list
 * opened the way the personal info screen opens it, adding with a four-level region picker,
 * editing, copying and deleting. Before each test the backend is reset, user 1001 is logged in,
 * and the test waits until the region data is loaded. Each picker screen starts the next level
 * when a row is picked, and the results are handed back innermost first through returnResult.
 * Checks cover button states, toasts, list rows and the addresses table rows for user 1001.
 */
package com.qualarel.smh.client.function.purchase;

import static com.qualarel.smh.client.function.purchase.Steps.await;
import static com.qualarel.smh.client.function.purchase.Steps.click;
import static com.qualarel.smh.client.function.mine.MineSteps.dialog;
import static com.qualarel.smh.client.function.mine.MineSteps.item;
import static com.qualarel.smh.client.function.purchase.Steps.next;
import static com.qualarel.smh.client.function.purchase.Steps.open;
import static com.qualarel.smh.client.function.mine.MineSteps.returnResult;
import static com.qualarel.smh.client.function.purchase.Steps.text;
import static com.qualarel.smh.client.function.purchase.Steps.toast;
import static com.qualarel.smh.client.function.purchase.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.views.AccountRemindDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Shipping addresses: the list (as the personal info screen opens it), add, edit, copy, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AddressTest {

  @Before
  public void reset() throws Exception {
    Backend.get().reset();
    TestLogin.login();
    // The region pickers list names from ClientApplication.cityData, which fills asynchronously,
    // so no test may open a picker before it is non-empty.
    await("region data read", () -> ClientApplication.cityData.length() > 0);
  }

  @Test
  public void addingAnAddressChecksTheFieldsAndPicksFourRegionLevels() throws Exception {
    PersonalAddressManagement manage = openList();
    click(manage.findViewById(R.id.personal_address_management_list_new_addr));
    PersonalAddShippingAddress add = next(PersonalAddShippingAddress.class);
    // The save button starts disabled while the form is empty.
    assertFalse(add.findViewById(R.id.personal_add_shipping_address_save).isEnabled());

    click(add.findViewById(R.id.personal_add_shipping_address_now_ll));
    AddManagement provinces = next(AddManagement.class);
    pick(provinces, R.id.pitem, "北京市");
    AddCity cities = next(AddCity.class);
    pick(cities, R.id.clist, "北京市");
    AddDistrict districts = next(AddDistrict.class);
    pick(districts, R.id.clist, "东城区");
    AddressForth towns = next(AddressForth.class);
    ListView townList = (ListView) towns.findViewById(R.id.clist);
    // The town list loads asynchronously, so the test waits for its three rows before picking.
    await("towns", () -> Steps.count(townList) == 3);
    pick(towns, R.id.clist, "景山街道");
    // Results go back innermost first, towns to districts to cities to provinces to the form, so
    // each level can pass its choice up one step.
    returnResult(districts, towns);
    returnResult(cities, districts);
    returnResult(provinces, cities);
    returnResult(add, provinces);
    assertEquals("北京市 北京市 东城区 景山街道", text(add, R.id.personal_add_shipping_address_now_tv).trim());
    // reopening the picker and backing out keeps the area picked
    click(add.findViewById(R.id.personal_add_shipping_address_now_ll));
    AddManagement again = next(AddManagement.class);
    again.onBackPressed();
    returnResult(add, again);

    type(add.findViewById(R.id.personal_add_shipping_address_nickname_ed), "李四");
    type(add.findViewById(R.id.personal_add_shipping_address_phone_ed), "1390000");
    type(add.findViewById(R.id.personal_add_shipping_address_info_ed), "景山前街4号院");
    // Save is enabled once every field holds text, even with the invalid seven-digit phone, so
    // that error only appears as a toast on save.
    assertTrue(add.findViewById(R.id.personal_add_shipping_address_save).isEnabled());
    click(add.findViewById(R.id.personal_add_shipping_address_save));
    assertEquals("请输入正确的手机号码", toast());
    // The phone is fixed in the same step as the one-character name, so the 2-15 character name
    // rule is the only check left to fail.
    type(add.findViewById(R.id.personal_add_shipping_address_nickname_ed), "李");
    type(add.findViewById(R.id.personal_add_shipping_address_phone_ed), "13900000009");
    click(add.findViewById(R.id.personal_add_shipping_address_save));
    assertEquals("收货人姓名为2-15个字", toast());
    type(add.findViewById(R.id.personal_add_shipping_address_nickname_ed), "李四");
    click(add.findViewById(R.id.personal_add_shipping_address_save));
    await("saved", add::isFinishing);

    returnResult(manage, add);
    ListView list = (ListView) manage.findViewById(R.id.personal_address_management_list);
    // The list reloads with two rows: the seeded address plus the new one.
    await("list reloaded", () -> Steps.count(list) == 2);
    // Index 1 is the new row. It stores the town code, the region names joined without spaces
    // followed by the detail, and default "0".
    JSONObject saved = Backend.get().db.where("addresses", "userid", "1001").get(1);
    assertEquals("110101002", saved.optString("town"));
    assertEquals("北京市北京市东城区景山街道景山前街4号院", saved.optString("address"));
    assertEquals("0", saved.optString("default"));
    assertEquals(saved.optString("address"),
        text(item(list, 1), R.id.personal_address_management_list_item_default_addr));
  }

  @Test
  public void editingCopyingAndDeletingAddresses() throws Exception {
    PersonalAddressManagement manage = openList();
    ListView list = (ListView) manage.findViewById(R.id.personal_address_management_list);
    // The seeded first address shows the default marker.
    assertEquals(View.VISIBLE,
        item(list, 0).findViewById(R.id.personal_address_management_list_item_moren).getVisibility());

    click(item(list, 0).findViewById(R.id.personal_address_management_list_item_edit_addr));
    PersonalEditShippingAddress edit = next(PersonalEditShippingAddress.class);
    assertEquals("张三", text(edit, R.id.personal_add_shipping_address_nickname_ed));
    click(edit.findViewById(R.id.personal_add_shipping_address_now_ll));
    AddManagement provinces = next(AddManagement.class);
    pick(provinces, R.id.pitem, "广东省");
    AddCity cities = next(AddCity.class);
    pick(cities, R.id.clist, "东莞市");
    // Only province and city are picked before returning, so the saved row gets the new city code
    // and an empty area.
    returnResult(provinces, cities);
    returnResult(edit, provinces);
    assertEquals("广东省 东莞市", text(edit, R.id.personal_add_shipping_address_now_tv).trim());
    click(edit.findViewById(R.id.personal_add_shipping_address_save));
    await("saved", edit::isFinishing);
    JSONObject first = Steps.row("addresses", "id", "1");
    assertEquals("441900", first.optString("city"));
    assertEquals("", first.optString("area"));
    // The stored address is rebuilt from the new region names plus the detail the row already had.
    assertEquals("广东省东莞市长安街1号院", first.optString("address"));

    returnResult(manage, edit);
    // Copy opens the same edit screen, but saving it adds a row. The list then has two rows with
    // the copy first.
    click(item(list, 0).findViewById(R.id.personal_address_management_list_item_copy_addr));
    PersonalEditShippingAddress copy = next(PersonalEditShippingAddress.class);
    type(copy.findViewById(R.id.personal_add_shipping_address_nickname_ed), "王");
    click(copy.findViewById(R.id.personal_add_shipping_address_save));
    assertEquals("收货人姓名为2-15个字", toast());
    type(copy.findViewById(R.id.personal_add_shipping_address_nickname_ed), "王五");
    click(copy.findViewById(R.id.personal_add_shipping_address_save));
    await("copied", copy::isFinishing);
    returnResult(manage, copy);
    await("two addresses", () -> Steps.count(list) == 2);
    assertEquals("王五", text(item(list, 0), R.id.personal_address_management_list_item_nickname));

    // Deleting item 1, the original address, needs the confirm dialog's sure button.
    click(item(list, 1).findViewById(R.id.personal_address_management_list_item_del_addr));
    click(dialog(AccountRemindDialog.class).findViewById(R.id.sure));
    await("deleted", () -> Steps.count(list) == 1);
    assertEquals("删除成功", toast());
    List<JSONObject> left = Backend.get().db.where("addresses", "userid", "1001");
    assertEquals("王五", left.get(0).optString("contact"));
    // Only the copy is left, and it is now marked default "1".
    assertEquals("1", left.get(0).optString("default"));
  }

  /** The address list as the personal info screen opens it (from = 3). */
  private static PersonalAddressManagement openList() throws Exception {
    // from = 3 is the value the personal info screen passes. The helper waits until the list shows
    // at least one row before handing the screen back.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalAddressManagement.class);
    intent.putExtra("from", 3);
    PersonalAddressManagement manage = open(PersonalAddressManagement.class, intent);
    ListView list = (ListView) manage.findViewById(R.id.personal_address_management_list);
    await("addresses", () -> Steps.count(list) > 0);
    return manage;
  }

  /** Taps the row of a region list that shows this name. */
  private static void pick(Activity screen, int listId, String name) {
    // Rows are scanned in order by their province_name text. The tap goes to the row's llname
    // view, not the row itself. A name that is not listed fails the test with an AssertionError.
    ListView list = (ListView) screen.findViewById(listId);
    for (int i = 0; i < Steps.count(list); i++) {
      View row = item(list, i);
      if (name.equals(text(row, R.id.province_name))) {
        click(row.findViewById(R.id.llname));
        return;
      }
    }
    throw new AssertionError(name + " not listed");
  }
}
