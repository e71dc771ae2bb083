/*
 * Checks the home tab against the seeded Backend tables, the in-app web page, and the forced
 * upgrade through NewVersionService, all under Robolectric on a 400 by 1600 dp screen so the
 * banners, logo grid and goods list can all be shown at once. Counts and values on screen are
 * compared with Backend db tables, and the activities and services the app starts are read from
 * the application's shadow. setUp only resets the backend and signs no one in.
 */
package com.qualarel.smh.client.function.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.backend.HomeRoutes;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.CommonWebViewServer;
import com.qualarel.smh.client.function.download.NewVersionService;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.supplier.SupplierHomeActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import okio.Okio;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The home tab, the in-app web page and the forced upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HomeTabTest {
  /**
   * The same application whose shadow queues started activities and services.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    Backend.get().reset();
  }

  private IndexActivity openHome() {
    IndexActivity home = Ui.open(IndexActivity.class, new Intent(app, IndexActivity.class));
    final ListView list = (ListView) home.findViewById(R.id.index_list);
    // Goods have arrived once the adapter holds more items than its header and footer views.
    Ui.waitUntil("goods", () -> list.getAdapter().getCount()
        > list.getHeaderViewsCount() + list.getFooterViewsCount());
    // isShown needs the view and every ancestor visible, so these waits also cover the logo and
    // banner sections being laid out before they are clicked.
    Ui.waitUntil("logos", () -> home.findViewById(R.id.index_logo_tv).isShown());
    Ui.waitUntil("banners", () -> home.findViewById(R.id.index_banner).isShown());
    return home;
  }

  private Intent started() {
    // Each call takes the next queued intent off the shadow's queue, so successive calls see
    // successive starts.
    Intent intent = shadowOf(app).getNextStartedActivity();
    return intent;
  }

  @Test
  public void theHomeTabShowsBannersLogosAndGoodsThatOpenTheirScreens() throws Exception {
    IndexActivity home = openHome();
    ListView list = (ListView) home.findViewById(R.id.index_list);
    ViewGroup logos = (ViewGroup) home.findViewById(R.id.index_logo_grid);
    ViewPager banners = (ViewPager) home.findViewById(R.id.index_banner);
    // The logo grid gets one child per suppliers row.
    assertEquals(Backend.get().db.table("suppliers").size(), logos.getChildCount());
    // four seeded goods, two a row
    int goods = Backend.get().db.table("goods").size();
    // With two goods a row, odd counts round up: 4 goods give (4+1)/2 = 2 rows, and 5 would give
    // 3.
    assertEquals((goods + 1) / 2, list.getAdapter().getCount() - list.getHeaderViewsCount()
        - list.getFooterViewsCount());

    banners.getChildAt(0).performClick();
    Intent page = started();
    assertEquals(CommonWebViewServer.class.getName(), page.getComponent().getClassName());
    // The expected url is read from the banners row at the pager's current item, the page that was
    // tapped.
    JSONObject first = Backend.get().db.table("banners").get(banners.getCurrentItem());
    assertEquals(first.getString("url"), page.getStringExtra("url"));

    // The second logo should open the second supplier's shop, carrying "2".
    logos.getChildAt(1).performClick();
    Intent shop = started();
    assertEquals(SupplierHomeActivity.class.getName(), shop.getComponent().getClassName());
    assertEquals("2", shop.getStringExtra(""));

    // getChildAt counts only visible children, so the first goods row sits at the header count
    // minus the first visible position.
    View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    // The first row's left cell shows the first goods row's name.
    assertEquals(Backend.get().db.table("goods").get(0).getString("name"),
        ((TextView) row.findViewById(R.id.left_content)).getText().toString());
    // The right cell opens a goods detail too.
    row.findViewById(R.id.right_ll).performClick();
    Intent detail = started();
    assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
  }

  @Test
  public void theWebPageShowsTheGivenTitleAndUrl() {
    String url = "https://www.goldmall.example/Gold/index/bannerPage?id=1";
    CommonWebViewServer page = Ui.open(CommonWebViewServer.class,
        new Intent(app, CommonWebViewServer.class).putExtra("title", "活动").putExtra("url", url));
    assertEquals("活动", Ui.text(page, R.id.title_center_text));
    WebView web = (WebView) page.findViewById(R.id.webView);
    assertEquals(url, shadowOf(web).getLastLoadedUrl());
    // The web view's user agent gets the app's suffix appended.
    assertTrue(web.getSettings().getUserAgentString().endsWith(" shenmadidi/shenmadidi"));
  }

  @Test
  public void aTooOldVersionMustUpgradeAndTheApkLands() throws Exception {
    // Raising the minimum version to 2.0 makes the installed app too old, so the home screen must
    // force an upgrade.
    Backend.get().db.table("versions").get(0).put("min", "2.0");
    Ui.open(IndexActivity.class, new Intent(app, IndexActivity.class));
    // The version check answers asynchronously, so this waits for the dialog to be up.
    Ui.waitUntil("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.upgrade_now),
        ((TextView) dialog.findViewById(R.id.sure)).getText().toString());
    // Back leaves the dialog showing, so the user cannot skip the upgrade.
    dialog.onBackPressed();
    assertTrue(dialog.isShowing());
    // The confirm button starts the download service instead of an activity.
    dialog.findViewById(R.id.sure).performClick();

    Intent start = shadowOf(app).getNextStartedService();
    assertEquals(NewVersionService.class.getName(), start.getComponent().getClassName());
    String url = start.getStringExtra("url");
    assertEquals(Backend.get().db.table("versions").get(0).getString("url"), url);
    assertEquals("4", start.getStringExtra("threadCound"));
    File apk = new File(start.getStringExtra("path"));
    // The apk path lies inside the directory passed as mdir, named 1client.apk.
    assertEquals(new File(start.getStringExtra("mdir")), apk.getParentFile());
    assertEquals("1client.apk", apk.getName());

    ServiceController<NewVersionService> service =
        Robolectric.buildService(NewVersionService.class, start).create().startCommand(0, 1);
    // The download flag is set as soon as the command runs, and cleared when the download ends.
    assertTrue(ClientApplication.getInstance().isDownloading());
    Ui.waitUntil("the download", () -> !ClientApplication.getInstance().isDownloading());
    // The file on disk holds exactly the bytes the backend serves as the apk.
    assertArrayEquals(HomeRoutes.apk(), Files.readAllBytes(apk.toPath()));
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the file through the intent's content
    // uri.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    // Reading the intent's uri through the content resolver must give the same bytes as the file.
    try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
      assertArrayEquals(HomeRoutes.apk(), Okio.buffer(Okio.source(in)).readByteArray());
    }
    // Destroying the service ends its lifecycle before the next test.
    service.destroy();
  }

  @Test
  public void aFailedDownloadLeavesNoFile() throws Exception {
    // Sets up the service by hand with a url the backend has no file for.
    File dir = new File(app.getCacheDir(), "versions");
    File apk = new File(dir, "1missing.apk");
    Intent start = new Intent(app, NewVersionService.class)
        .putExtra("url", "https://www.shop-host.example/download/missing.apk")
        .putExtra("path", apk.getPath()).putExtra("threadCound", "4")
        .putExtra("mdir", dir.getPath());
    Robolectric.buildService(NewVersionService.class, start).create().startCommand(0, 1);
    Ui.waitUntil("the download", () -> !ClientApplication.getInstance().isDownloading());
    // After the failed download no partial file is left at the path and no installer is started.
    assertFalse(apk.exists());
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
