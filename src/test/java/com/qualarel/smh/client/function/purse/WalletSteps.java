package com.qualarel.smh.client.function.purse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.mine.MineActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What a user does in the wallet screens, as the tests need it: tap, type, wait for the reply. */
final class WalletSteps {
  private WalletSteps() {
  }

  /** Lets the main looper (and its clock) run until the condition holds, as replies arrive. */
  static void await(String what, final Callable<Boolean> condition) {
    Ui.waitUntil(what, () -> {
      try {
        return condition.call();
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
  }

  /** Waits until the app starts an activity (a reply that leads on). */
  static void awaitStarted(String what) throws Exception {
    await(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
  }

  /** The activity the app started last, started as the system would. */
  static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
    assertEquals(type.getName(), intent.getComponent().getClassName());
    ActivityController<T> controller = Robolectric.buildActivity(type, intent);
    // as Android's launch does, the activity becomes its context's outer context (see
    // OuterContextReceivers)
    ReflectionHelpers.callInstanceMethod(controller.get().getBaseContext(), "setOuterContext",
        ReflectionHelpers.ClassParameter.from(Context.class, controller.get()));
    controller.setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  static <T extends Activity> T next(Class<T> type) {
    return nextController(type).get();
  }

  /** The mine tab, then its wallet entry: the wallet home. */
  static PurseNewActivity openWallet() throws Exception {
    MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    mine.findViewById(R.id.personal_main_rl_purse).performClick();
    final PurseNewActivity home = next(PurseNewActivity.class);
    await("wallet totals", () -> text(home, R.id.purse_change).length() > 0);
    return home;
  }

  /** Types the digits one box at a time into the box that takes them. */
  static void typePin(Activity a, String pin) {
    int[] boxes = {R.id.ed1, R.id.ed2, R.id.ed3, R.id.ed4, R.id.ed5, R.id.ed6};
    for (char c : pin.toCharArray()) {
      View focus = a.getCurrentFocus();
      if (!(focus instanceof EditText) || !focus.isEnabled()) {
        // the user taps the box that is open for input
        for (int id : boxes) {
          if (a.findViewById(id).isEnabled()) {
            a.findViewById(id).requestFocus();
            focus = a.findViewById(id);
            break;
          }
        }
      }
      ((EditText) focus).setText(String.valueOf(c));
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Rows of a list, without the list's own header and footer. */
  static int rows(ListView list) {
    ListAdapter adapter = list.getAdapter();
    if (adapter instanceof HeaderViewListAdapter) {
      adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }
    return adapter == null ? 0 : adapter.getCount();
  }

  /** Taps the list's "load more" footer. */
  static void loadMore(ListView list) {
    ListAdapter adapter = list.getAdapter();
    View footer = adapter.getView(adapter.getCount() - 1, null, list);
    ((ViewGroup) footer).getChildAt(0).performClick();
  }

  static Dialog shownDialog() {
    Dialog d = ShadowDialog.getLatestDialog();
    assertNotNull("no dialog", d);
    return d;
  }

  /** A text of the dialog shown last ("" when it has no such view, as the loading one). */
  static String dialogText(int id) {
    View view = shownDialog().findViewById(id);
    return view instanceof TextView ? ((TextView) view).getText().toString() : "";
  }

  /** The text of the toast shown last (the app's TipsToast or a plain one). */
  static String toastText() {
    View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
    View tips = view == null ? null : view.findViewById(R.id.txt_normal_tips);
    return tips instanceof TextView ? ((TextView) tips).getText().toString()
        : ShadowToast.getTextOfLatestToast();
  }

  static JSONObject wallet(String userid) {
    return Backend.get().db.find("wallets", "userid", userid);
  }
}
