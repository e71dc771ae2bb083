package com.qualarel.smh.client.function.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: drives screens as the host and a user would (starts what the app starts, waits for
 * the stand-in's answers, reads the app's toasts, reads a captcha picture, delivers an SMS).
 */
public final class Ui {
  private Ui() {
  }

  /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
  public static void waitUntil(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Whether every request the screens wait for has been answered (no loading dialog up). */
  public static boolean settled() {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && dialog.findViewById(R.id.dialog_view) != null) {
        return false;
      }
    }
    return true;
  }

  /** Lets this much time pass on the main looper (timers, animations). */
  public static void advance(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Starts, as the system would, the next activity the app started, which must be of this type. */
  public static <T extends Activity> T next(Class<T> type) {
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return open(type, intent);
  }

  public static <T extends Activity> T open(Class<T> type, Intent intent) {
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  public static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  public static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** The text of the app's last toast (its tips view), or null. */
  public static String toast() {
    Toast toast = ShadowToast.getLatestToast();
    if (toast == null || toast.getView() == null) {
      return null;
    }
    View tips = toast.getView().findViewById(R.id.txt_normal_tips);
    return ((TextView) tips).getText().toString();
  }

  public static void waitForToast(final String text) {
    waitUntil("toast " + text, () -> text.equals(toast()));
  }

  /**
   * The code in the captcha picture the app loaded last, as the user reads it off the screen
   * (the stand-in keeps each served picture's code).
   */
  public static String captcha() {
    waitUntil("a captcha picture", () -> !Backend.get().db.table("captcha").isEmpty());
    List<JSONObject> shown = Backend.get().db.table("captcha");
    return shown.get(shown.size() - 1).optString("code");
  }

  /** Delivers a text message from the SMS service as the phone's radio would. */
  public static void receiveSms(String body) {
    Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
    intent.putExtra("pdus", new Object[] {deliverPdu("10690000", body)});
    intent.putExtra("format", "3gpp");
    RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 text). */
  private static byte[] deliverPdu(String from, String body) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(0x00);
    out.write(0x04);
    out.write(from.length());
    out.write(0x81);
    for (int i = 0; i < from.length(); i += 2) {
      int low = from.charAt(i) - '0';
      int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0f;
      out.write((high << 4) | low);
    }
    out.write(0x00);
    out.write(0x08);
    byte[] time = {0x52, 0x10, 0x61, 0x21, 0x43, 0x00, 0x23};
    out.write(time, 0, time.length);
    byte[] text = body.getBytes(Charset.forName("UTF-16BE"));
    out.write(text.length);
    out.write(text, 0, text.length);
    return out.toByteArray();
  }
}
