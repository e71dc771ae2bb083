package com.qualarel.smh.client.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.tabhome.TabHomeActivity;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What a buyer, a supplier and the system do in the mine screens, as the tests need it. */
public final class MineSteps {
  private MineSteps() {
  }

  /** Adds buyer 1002's orders 901..906 (and their logistics steps) to the stand-in. */
  public static void fixtureOrders() throws Exception {
    try (InputStream in = MineSteps.class.getResourceAsStream("/mine/orders.json")) {
      JSONObject fixture = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
      for (Iterator<String> tables = fixture.keys(); tables.hasNext(); ) {
        String table = tables.next();
        JSONArray rows = fixture.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
          Backend.get().db.insert(table, rows.getJSONObject(i));
        }
      }
    }
  }

  /** The home tabs, then the fourth (mine) tab, whose screen the host starts. */
  public static MineActivity mineTab() {
    TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    TabHost host = home.getTabHost();
    host.setCurrentTab(3);
    Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
    return Ui.open(MineActivity.class, tab);
  }

  public static JSONObject order(String id) {
    return Backend.get().db.find("orders", "id", id);
  }

  /** The list of a pager fragment, once its rows arrived. */
  public static RecyclerView list(final Fragment page, final int minRows) {
    Ui.waitUntil("order rows", () -> page.getView() != null
        && ((RecyclerView) page.getView().findViewById(R.id.order_recycle)).getAdapter() != null
        && ((RecyclerView) page.getView().findViewById(R.id.order_recycle)).getAdapter()
            .getItemCount() >= minRows);
    return (RecyclerView) page.getView().findViewById(R.id.order_recycle);
  }

  /** Row at this position, as the list's adapter makes and binds it. */
  @SuppressWarnings("unchecked")
  public static View row(RecyclerView list, int position) {
    RecyclerView.Adapter adapter = list.getAdapter();
    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
    adapter.bindViewHolder(holder, position);
    return holder.itemView;
  }

  /** Position of the row of this kind (0 head, 1 goods, 2 foot) of the n-th order shown. */
  public static int position(RecyclerView list, int order, int kind) {
    int seen = -1;
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      int type = list.getAdapter().getItemViewType(i);
      if (type == 0) {
        seen++;
      }
      if (seen == order && type == kind) {
        return i;
      }
    }
    throw new AssertionError("no row of kind " + kind + " for order " + order);
  }

  /** Number of orders (head rows) in the list. */
  public static int orders(RecyclerView list) {
    int n = 0;
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      if (list.getAdapter().getItemViewType(i) == 0) {
        n++;
      }
    }
    return n;
  }

  /** The adapter of a list's own rows (without the header and footer views it adds). */
  public static ListAdapter rows(ListView list) {
    ListAdapter adapter = list.getAdapter();
    return adapter instanceof HeaderViewListAdapter
        ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
  }

  /** Row of a plain list, as its adapter makes it. */
  public static View item(ListView list, int position) {
    return rows(list).getView(position, null, list);
  }

  public static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  public static void click(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The dialog of this type on screen. */
  public static Dialog dialog(Class<? extends Dialog> type) {
    Dialog found = null;
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (type.isInstance(d) && d.isShowing()) {
        found = d;
      }
    }
    assertNotNull("no " + type.getSimpleName() + " shown", found);
    return found;
  }

  /** Hands a finished activity's result to the activity that started it for a result. */
  public static void returnResult(Activity caller, Activity finished) {
    assertEquals(true, finished.isFinishing());
    Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
    shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
        shadowOf(finished).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The view under root that shows exactly this text, or null. */
  public static View find(View root, String text) {
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
      return root;
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      View found = find(((ViewGroup) root).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
