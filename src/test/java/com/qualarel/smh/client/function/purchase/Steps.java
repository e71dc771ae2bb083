package com.qualarel.smh.client.function.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.views.PayPasswordDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user and the system do in the purchase screens, as the tests need it. */
final class Steps {
  private Steps() {
  }

  /** Lets the main looper (and its clock) run until the condition holds, as replies arrive. */
  static void await(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      if (condition.call()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(5);
    }
  }

  /** Waits for the app to start an activity of this type, then starts it as the system would. */
  static <T extends Activity> T next(final Class<T> type) throws Exception {
    return nextController(type).get();
  }

  static <T extends Activity> ActivityController<T> nextController(final Class<T> type) throws Exception {
    await(type.getSimpleName() + " started",
        () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  static <T extends Activity> T open(Class<T> type, Intent intent) {
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** Hands the result of a finished activity back to the one that started it for a result. */
  static void returnResult(Activity caller, Activity finished) {
    assertEquals(true, finished.isFinishing());
    Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
    shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
        shadowOf(finished).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A user's pause before tapping the same button again (the app ignores taps within 1 s). */
  static void pause() throws InterruptedException {
    Thread.sleep(1100);
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  static void type(View field, String text) {
    ((EditText) field).setText(text);
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void click(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  static String toast() {
    return ShadowToast.shownToastCount() == 0 ? null
        : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_normal_tips))
            .getText().toString();
  }

  /** The row views of a recycler list, laid out on the (tall) test screen. */
  static View row(RecyclerView list, int position) {
    shadowOf(Looper.getMainLooper()).idle();
    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
    assertNotNull("row " + position + " not shown", holder);
    return holder.itemView;
  }

  /** The position of the first row whose view holds this text in the view with this id. */
  static int find(RecyclerView list, int id, String text) {
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      TextView view = (TextView) row(list, i).findViewById(id);
      if (view != null && text.equals(view.getText().toString())) {
        return i;
      }
    }
    throw new AssertionError("no row shows " + text);
  }

  /** The list's own adapter, without the header and footer a pull list adds. */
  static ListAdapter adapter(ListView list) {
    ListAdapter adapter = list.getAdapter();
    return adapter instanceof HeaderViewListAdapter
        ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
  }

  static int count(ListView list) {
    return adapter(list) == null ? 0 : adapter(list).getCount();
  }

  /** A row of a list, as the list's adapter makes it. */
  static View item(ListView list, int position) {
    return adapter(list).getView(position, null, list);
  }

  static Dialog dialog(Class<? extends Dialog> type) {
    Dialog found = null;
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (type.isInstance(d) && d.isShowing()) {
        found = d;
      }
    }
    assertNotNull("no " + type.getSimpleName() + " shown", found);
    return found;
  }

  /** Whether every request the screens started has been answered (no loading dialog left up). */
  static boolean settled() {
    return Ui.settled();
  }

  /** Types the pay password into the shown password dialog, one box at a time. */
  static void typePassword(String pin) {
    Dialog d = dialog(PayPasswordDialog.class);
    int[] boxes = {R.id.ed1, R.id.ed2, R.id.ed3, R.id.ed4, R.id.ed5, R.id.ed6};
    for (char c : pin.toCharArray()) {
      for (int id : boxes) {
        EditText box = (EditText) d.findViewById(id);
        if (box.isEnabled()) {
          box.requestFocus();
          box.setText(String.valueOf(c));
          break;
        }
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static JSONObject row(String table, String field, String value) {
    return Backend.get().db.find(table, field, value);
  }
}
