package com.qualarel.smh.client;

import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.qualarel.smh.client.function.login.LoginActivity;
import com.qualarel.smh.client.function.login.SecondLoginActivity;
import com.qualarel.smh.client.function.purchase.PayActivity;
import com.qualarel.smh.client.tabhome.TabData;
import com.qualarel.smh.client.xmpp.manager.MessageDispatcher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test host: Robolectric takes this class ("Test" + the manifest's application class) as the
 * app's Application in every test. It is the app's own ClientApplication; after each test it
 * drops what the ended test left in the statics that all tests of one sandbox share, where a
 * new start of the app would begin afresh: the activity stack, the support library's
 * LocalBroadcastManager (it would hand broadcasts to the first test's Application), Glide loads
 * whose answer the host threw away with the test's main looper (they would hold every later
 * load of the same image), the selected tab, the login token, the login screens' flags, and the
 * screens of the ended test still listening for payment results and push messages.
 */
public class TestClientApplication extends ClientApplication implements TestLifecycleApplication {

  /** The device's part: its external storage is mounted. */
  @Override
  public void beforeTest(Method method) {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  @Override
  public void prepareTest(Object test) {
  }

  @Override
  public void afterTest(Method method) {
    try {
      ActivityStack.getInstance().finishAll();
      TabData.getInstance(this).setCurrentTab(0);
      ClientApplication.loginToken = "";
      LoginActivity.returnToHome = false;
      LoginActivity.finishAfterLogin = false;
      SecondLoginActivity.autoLoginExpired = false;
      SecondLoginActivity.goHomeAfterLogin = false;
      PayActivity.activeCallbacks.clear();
      field(MessageDispatcher.class, "instance").set(null, null);
      field(LocalBroadcastManager.class, "mInstance").set(null, null);
      if (Glide.isSetup()) {
        Object engine = field(Glide.class, "engine").get(Glide.get(this));
        ((Map<?, ?>) field(engine.getClass(), "jobs").get(engine)).clear();
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Field field(Class<?> type, String name) throws NoSuchFieldException {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }
}
