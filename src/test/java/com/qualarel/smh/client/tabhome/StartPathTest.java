/*
 * Robolectric tests that drive the app's first screens and check which activity each step starts.
 * Each test resets the shared Backend and the static welcome info, opens screens through the Ui
 * helpers, and moves the scheduler clock with Ui.advance so that delayed starts and pager work
 * run. Started activities are read back from the application shadow's queue through nextStarted,
 * which consumes what it reads. State outside the activities carries across steps within a test:
 * the saved version name, the saved password, the login token and TabData's current tab.
 */
package com.qualarel.smh.client.tabhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.download.ForDownloadActivity;
import com.qualarel.smh.client.function.index.IndexActivity;
import com.qualarel.smh.client.function.login.ForgetPwdFirstActivity;
import com.qualarel.smh.client.function.login.LoginActivity;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.login.VerifyLoginActivity;
import com.qualarel.smh.client.function.purchase.PurchaseActivity;
import com.qualarel.smh.client.http.test.TestHttpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/** The start path: splash, guide, main tabs, double back, and the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
  /**
   * These are granted before the splash opens; the denial test also passes them back, paired one
   * to one with its two grant results.
   */
  private static final String[] STORAGE = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
  /**
   * The shadow of this application records every activity start in a queue that nextStarted and
   * the tests consume.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // The backend data is cleared so that session counts and logins begin from the seeded state.
    Backend.get().reset();
    // welcomeInfo is a static field, so without clearing it the version-check wait could pass on a
    // value left over from an earlier test.
    WelcomeActivity.welcomeInfo = null;
  }

  private static Intent launcher() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
  }

  /** The class of the next activity of this app that it started (not started here), or null. */
  private String nextStarted() {
    // getNextStartedActivity removes each intent it returns, so intents without a component are
    // dropped, and a later call sees only starts made after this one.
    for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
        next = shadowOf(app).getNextStartedActivity()) {
      if (next.getComponent() != null) {
        return next.getComponent().getClassName();
      }
    }
    return null;
  }

  @Test
  public void firstStartChecksTheVersionThenOpensTheGuide() {
    // With the permission already granted, the splash goes straight on to its version check
    // instead of asking.
    shadowOf(app).grantPermissions(STORAGE);
    WelcomeActivity welcome = Ui.open(WelcomeActivity.class, launcher());
    // The version check does not finish synchronously, so the test waits until it has filled the
    // welcome info.
    Ui.waitUntil("version check", () -> WelcomeActivity.getWelcomeInfo() != null);
    assertEquals("1.0", WelcomeActivity.getWelcomeInfo().getTitle());
    // The clock moves past the splash delay so that its delayed start runs.
    Ui.advance(3100);
    // No version name is saved yet, so this start is a first start and opens the guide marked as
    // the welcome guide.
    GuideNewActivity guide = Ui.next(GuideNewActivity.class);
    assertTrue(guide.getIntent().getBooleanExtra("is_welcome", false));
    assertTrue(welcome.isFinishing());
    // The splash records the current version name; the test of later starts saves the same value
    // by hand to skip the guide.
    assertEquals(ClientApplication.getInstance().getAppVersionName(),
        ClientApplication.getInstance().getSavedVersionName());
  }

  @Test
  public void withoutStoragePermissionTheSplashStaysWithAnAlert() {
    WelcomeActivity welcome = Ui.open(WelcomeActivity.class, launcher());
    // With nothing granted, the splash requests the permissions with request code 9.
    assertEquals(9, shadowOf(welcome).getLastRequestedPermission().requestCode);
    welcome.onRequestPermissionsResult(9, STORAGE,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    // The clock moves 4000 ms, more than the 3100 ms that lets a granted start move on, and still
    // nothing opens.
    Ui.advance(4000);
    assertNull(nextStarted());
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test
  public void laterStartsGoToTheTabsAndLogInWithTheSavedPassword() {
    shadowOf(app).grantPermissions(STORAGE);
    // A saved version name equal to the app's own marks the guide as already seen, so the splash
    // goes to the tabs.
    ClientApplication.getInstance().saveVersionName(
        ClientApplication.getInstance().getAppVersionName());
    Ui.open(WelcomeActivity.class, launcher());
    Ui.advance(3100);
    assertEquals(TabHomeActivity.class.getName(), nextStarted());

    TestLogin.login();
    ClientApplication.getInstance().saveLoginPwd(TestLogin.PASSWORD);
    // The token and the session count are captured so that the auto login can be detected: it adds
    // a session row and replaces the token.
    String oldToken = ClientApplication.loginToken;
    int sessions = Backend.get().db.table("sessions").size();
    Ui.open(WelcomeActivity.class, launcher());
    Ui.advance(3100);
    assertEquals(TabHomeActivity.class.getName(), nextStarted());
    Ui.waitUntil("auto login", () -> Backend.get().db.table("sessions").size() > sessions
        && !oldToken.equals(ClientApplication.loginToken));
    // The auto login keeps the saved password rather than clearing it.
    assertEquals(TestLogin.PASSWORD, ClientApplication.getInstance().getLoginPwd());
  }

  private GuideNewActivity openGuide(boolean welcome) {
    Intent intent = new Intent(app, GuideNewActivity.class);
    // Only the welcome guide carries is_welcome; without it the guide opens as a view-only screen.
    if (welcome) {
      intent.putExtra("is_welcome", true);
    }
    return Ui.open(GuideNewActivity.class, intent);
  }

  /** Moves the guide one page on; at the last page a drag that cannot settle anywhere. */
  private static void swipe(GuideNewActivity guide) {
    ViewPager pager = (ViewPager) guide.findViewById(R.id.view_page);
    // For example, with 3 pages the jump happens from pages 0 and 1, and the drag from page 2; the
    // drag moves left by 80% of the pager width and can land on no further page.
    if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
      pager.setCurrentItem(pager.getCurrentItem() + 1, false);
    } else {
      pager.beginFakeDrag();
      pager.fakeDragBy(-pager.getWidth() * 0.8f);
      pager.endFakeDrag();
    }
    // Advancing 100 ms lets the pager's posted layout and page-change work run before the test
    // checks anything.
    Ui.advance(100);
  }

  @Test
  public void theGuideSwipesThreePagesAndOffersTheWaysIn() {
    GuideNewActivity guide = openGuide(true);
    ViewPager pager = (ViewPager) guide.findViewById(R.id.view_page);
    LinearLayout dots = (LinearLayout) guide.findViewById(R.id.guide_dot_ll);
    // The welcome guide hides its title; the view-only guide shows it.
    assertEquals(View.GONE, guide.findViewById(R.id.guide_title).getVisibility());
    assertEquals(3, pager.getAdapter().getCount());
    assertTrue(ClientApplication.getInstance().isBellEnabled());
    swipe(guide);
    swipe(guide);
    // Two swipes move from page 0 to page 2, and only the third dot is selected.
    assertEquals(2, pager.getCurrentItem());
    assertTrue(dots.getChildAt(2).isSelected());
    assertFalse(dots.getChildAt(0).isSelected());
    // Reaching the last page starts nothing; only the over-swipe that follows does.
    assertNull(nextStarted());
    swipe(guide);
    assertEquals(TabHomeActivity.class.getName(), nextStarted());
    assertTrue(guide.isFinishing());

    // Each button gets a fresh guide, because the guide above is already finishing.
    Ui.click(openGuide(true), R.id.guide_login_index);
    assertEquals(TabHomeActivity.class.getName(), nextStarted());
    Ui.click(openGuide(true), R.id.guide_login_pwd);
    assertEquals(LoginActivity.class.getName(), nextStarted());
    Ui.click(openGuide(true), R.id.guide_login_code);
    assertEquals(VerifyLoginActivity.class.getName(), nextStarted());

    // WeChat: without the client a hint; with it, an unknown account goes on to binding a phone
    Ui.click(openGuide(true), R.id.guide_WeChat_login);
    assertEquals(app.getString(R.string.pwdlogin_no_wechat_tip), Ui.toast());
    ShareSDK.installClient(Wechat.NAME, "wx-new-user");
    Ui.click(openGuide(true), R.id.guide_WeChat_login);
    // The WeChat login goes through the backend before it starts a screen, so the test waits with
    // peek, which leaves the intent in the queue for the call below.
    Ui.waitUntil("open login", () -> shadowOf(app).peekNextStartedActivity() != null);
    Intent bind = shadowOf(app).getNextStartedActivity();
    assertEquals(ForgetPwdFirstActivity.class.getName(), bind.getComponent().getClassName());
    // The binding screen is opened with exactly these from and openType extras.
    assertEquals(55, bind.getIntExtra("from", 0));
    assertEquals("wechat", bind.getStringExtra("openType"));
  }

  @Test
  public void theGuideFromAboutIsViewOnly() {
    GuideNewActivity guide = openGuide(false);
    // The view-only guide hides the buttons for the ways in.
    assertEquals(View.GONE, guide.findViewById(R.id.guide_bottom_ll).getVisibility());
    assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_title).getVisibility());
    swipe(guide);
    swipe(guide);
    swipe(guide);
    // Over-swiping the last page finishes the view-only guide without starting any screen.
    assertTrue(guide.isFinishing());
    assertNull(nextStarted());
  }

  @Test
  public void theTabsKeepTheSelectedTab() {
    TabHomeActivity home = Ui.open(TabHomeActivity.class, new Intent(app, TabHomeActivity.class));
    ShadowTabHost tabs = shadowOf(home.getTabHost());
    // Each of the four tags must have a tab spec; the tag is passed as the assertion message.
    for (String tag : new String[] {"index", "supplier", "purchase", "mine"}) {
      assertNotNull(tag, tabs.getSpecByTag(tag));
    }
    // A fresh tab host opens on index, whose content is IndexActivity.
    assertEquals("index", tabs.getCurrentTabSpec().getTag());
    assertEquals(IndexActivity.class.getName(), shadowOf(tabs.getCurrentTabSpec())
        .getContentAsIntent().getComponent().getClassName());

    // Selecting tab 2 is written to TabData, so a second TabHomeActivity opens on the purchase tab
    // instead of index.
    home.getTabHost().setCurrentTab(2);
    assertEquals(2, TabData.getInstance(app).getCurrentTab());
    TabHost again = Ui.open(TabHomeActivity.class, new Intent(app, TabHomeActivity.class))
        .getTabHost();
    assertEquals("purchase", shadowOf(again).getCurrentTabSpec().getTag());
    assertEquals(PurchaseActivity.class.getName(), shadowOf(shadowOf(again).getCurrentTabSpec())
        .getContentAsIntent().getComponent().getClassName());

    TabHomeActivity.start(home);
    Intent start = shadowOf(app).getNextStartedActivity();
    // CLEAR_TOP together with SINGLE_TOP brings back an existing tab host rather than stacking a
    // new one.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
        start.getFlags());
    // start also resets the stored tab to 0, so the next tab host opens on index.
    assertEquals(0, TabData.getInstance(app).getCurrentTab());
  }

  @Test
  public void backTwiceWithinTwoSecondsExits() {
    IndexActivity index = Ui.open(IndexActivity.class, new Intent(app, IndexActivity.class));
    // A second open activity shows that the exit finishes more than the index screen.
    Activity other = openGuide(false);
    // The first press only shows the hint toast; the clock is not moved, so the second press falls
    // inside the two seconds.
    index.onBackPressed();
    assertEquals("再按一次退出程序", Ui.toast());
    assertFalse(index.isFinishing());
    assertNull(nextStarted());
    index.onBackPressed();
    // The second press starts the tab host and finishes both open activities.
    assertEquals(TabHomeActivity.class.getName(), nextStarted());
    assertTrue(index.isFinishing());
    assertTrue(other.isFinishing());
  }

  @Test
  public void screensNothingStartsOpenWhenTheHostStartsThem() {
    Activity placeholder =
        Ui.open(ForDownloadActivity.class, new Intent(app, ForDownloadActivity.class));
    // This screen finishes as soon as it opens.
    assertTrue(placeholder.isFinishing());

    WelcomeGuideActivity oldGuide = Ui.open(WelcomeGuideActivity.class,
        new Intent(app, WelcomeGuideActivity.class).putExtra("isWelcom", true));
    ViewPager pager = (ViewPager) oldGuide.findViewById(R.id.business_viewpager);
    assertEquals(3, pager.getAdapter().getCount());
    // The pager jumps to the last page first so that pages are built there before the jump back to
    // page 0.
    pager.setCurrentItem(2, false);
    Ui.advance(100);
    // the pages a swipe leaves behind are taken out: back at the first, two pages are kept
    pager.setCurrentItem(0, false);
    Ui.advance(100);
    assertEquals(2, pager.getChildCount());
    pager.setCurrentItem(2, false);
    Ui.advance(100);
    // The join button on the last page of the old guide opens the tabs.
    Ui.click(oldGuide, R.id.flJoin);
    assertEquals(TabHomeActivity.class.getName(), nextStarted());

    TestHttpActivity test = Ui.open(TestHttpActivity.class, new Intent(app, TestHttpActivity.class));
    Ui.click(test, R.id.test);
    // The test screen shows the raw HTTP reply as a toast, which is awaited until it holds a
    // status key.
    Ui.waitUntil("the raw reply", () -> Ui.toast() != null && Ui.toast().contains("\"status\""));
  }
}
