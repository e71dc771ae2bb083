package com.qualarel.smh.client.function.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.mine.MineSteps;
import com.qualarel.smh.client.views.PayPasswordDialog;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What a user and the system do in the purchase screens, as the tests need it. */
final class Steps {
  private Steps() {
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

  /**
   * Drags a finger leftwards across this row of the list, as far as its delete area is wide;
   * returns that width.
   */
  static int swipeOpen(RecyclerView list, View row) {
    int width = ((ViewGroup) row).getChildAt(1).getLayoutParams().width;
    float y = row.getTop() + row.getHeight() / 2f;
    float from = list.getWidth() - 10;
    long t = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
    for (int i = 1; i <= 4; i++) {
      list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
          from - width * i / 4f, y, 0));
    }
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from - width, y, 0));
    return width;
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

  static int count(ListView list) {
    return MineSteps.rows(list) == null ? 0 : MineSteps.rows(list).getCount();
  }

  /** Types the pay password into the shown password dialog, one box at a time. */
  static void typePassword(String pin) {
    Dialog d = MineSteps.dialog(PayPasswordDialog.class);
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
