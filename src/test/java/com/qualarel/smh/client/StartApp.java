package com.qualarel.smh.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start command (README): the host's part of running the app, and no more. Robolectric has
 * already made the Application from the manifest; this starts the launcher activity the manifest
 * declares, grants what the app asks as a user would, starts each activity the app starts (and a
 * tab host's current tab, which Robolectric's TabHost leaves out), and lets the main looper run.
 * Then it prints the class and the visible texts of the screen reached and writes a PNG of it.
 * The app is launched twice from the launcher, as a user opening it a second time.
 * Not part of the test run (its name matches no test pattern): `mvn test -Dtest=StartApp ...`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void start() throws Exception {
    Backend.start();
    for (int run = 1; run <= 2; run++) {
      Activity screen = launch();
      report(screen, new File("target/start-" + run + ".png"));
    }
  }

  private Activity launch() throws Exception {
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity top = open(intent);
    ShadowActivity.PermissionsRequest answered = null;
    long quietSince = System.currentTimeMillis();
    long end = System.currentTimeMillis() + 60_000;
    while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 5_000) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
      ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
      if (asked != null && asked != answered) {
        answered = asked;
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        quietSince = System.currentTimeMillis();
      }
      Intent next = shadowOf(app).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        top = open(next);
        quietSince = System.currentTimeMillis();
      }
    }
    return top;
  }

  /** Starts an activity as the system would; a tab host also gets its current tab started. */
  private Activity open(Intent intent) throws Exception {
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    if (activity instanceof TabActivity) {
      TabHost host = ((TabActivity) activity).getTabHost();
      ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(host).getCurrentTabSpec());
      Intent tab = spec.getContentAsIntent();
      if (tab != null && tab.getComponent() != null) {
        Activity content = Robolectric.buildActivity(
            Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab)
            .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return content;
      }
    }
    return activity;
  }

  private static void report(Activity screen, File png) throws Exception {
    View root = screen.getWindow().getDecorView();
    List<String> texts = new ArrayList<>();
    collect(root, texts);
    System.out.println("Screen: " + screen.getClass().getName());
    for (String t : texts) {
      System.out.println("  " + t);
    }
    int w = root.getWidth() > 0 ? root.getWidth() : 480;
    int h = root.getHeight() > 0 ? root.getHeight() : 800;
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("PNG: " + png.getAbsolutePath());
  }

  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
