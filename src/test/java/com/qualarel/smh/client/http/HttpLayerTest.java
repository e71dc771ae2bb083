/*
 * Exercises the app's HTTP layer against the in-process Backend. setUp registers three probe
 * routes on its router and builds the Probe service through ServiceFactory, so calls go through
 * the app's own client setup. Tests execute calls synchronously to read what reached the server:
 * the added parameters, the signature outcome and cookies. Other tests enqueue a call with a
 * recording DialogCallback, or subscribe with an ObserverCallback, to see which hooks fire for
 * each status. The last test loads images through ImageLoader. Hooks append to the shared events
 * list, which run and subscribe clear before each call and then poll until an ending entry
 * appears.
 */
package com.qualarel.smh.client.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.backend.Reply;
import com.qualarel.smh.backend.Req;
import com.qualarel.smh.backend.Router;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The HTTP layer as the app joins it: services from ServiceFactory (ApiClient's common parameters
 * and signature, the converters, the Rx adapter) against the backend stand-in, the callbacks'
 * routing by status, and ImageLoader's fetches.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

  /** Endpoints of this test's own routes, declared the way the app declares its services. */
  interface Probe {
    /**
     * The echo route replies with the form fields it received, so a test sees the client's added
     * parameters next to its own.
     */
    @FormUrlEncoded
    @POST("/probe/echo")
    Call<ResultBean> echo(@FieldMap Map<String, String> body);

    /**
     * The "s" field becomes the reply's status; for example "0" gives status "0" with info "info
     * 0".
     */
    @FormUrlEncoded
    @POST("/probe/status")
    Call<ResultBean> status(@FieldMap Map<String, String> body);

    /**
     * Same route through the Rx call adapter, which returns an Observable instead of a Call.
     */
    @FormUrlEncoded
    @POST("/probe/status")
    Observable<ResultBean> statusRx(@FieldMap Map<String, String> body);

    /**
     * The reply carries the Cookie header the server got, and a non-empty "set" field makes the
     * route set sid to that value.
     */
    @FormUrlEncoded
    @POST("/probe/cookie")
    Call<ResultBean> cookie(@FieldMap Map<String, String> body);

    /** The same route on another of the app's hosts. */
    @FormUrlEncoded
    @POST("https://www.mall.example/probe/cookie")
    Call<ResultBean> cookieElsewhere(@FieldMap Map<String, String> body);

    /** A host the hosts file does not know. */
    @FormUrlEncoded
    @POST("https://nohost.example/probe/status")
    Call<ResultBean> unreachable(@FieldMap Map<String, String> body);

    /**
     * Rx variant of the unreachable call, used for the observer's error path.
     */
    @FormUrlEncoded
    @POST("https://nohost.example/probe/status")
    Observable<ResultBean> unreachableRx(@FieldMap Map<String, String> body);
  }

  /**
   * Hook names in call order. run and subscribe clear it first, and the waits poll it for an
   * ending entry.
   */
  private final List<String> events = new ArrayList<>();
  private Backend backend;
  private Probe probe;
  /**
   * Hosts the loading dialog and supplies the network time-out text.
   */
  private Activity activity;

  @Before
  public void setUp() {
    backend = Backend.get();
    backend.reset();
    // Echoes the request's parameters as data, so what the client sent can be read back from the
    // body.
    backend.router.on("/probe/echo", new Router.Handler() {
      @Override
      public Reply handle(Req req) {
        return Reply.ok(new JSONObject(req.params));
      }
    });
    backend.router.on("/probe/status", new Router.Handler() {
      @Override
      public Reply handle(Req req) throws Exception {
        // Status and info both come from "s": the status is s and the info is "info " + s, with a
        // fixed url in the data.
        return Reply.envelope(req.p("s"), "info " + req.p("s"), "200",
            new JSONObject().put("url", "https://www.shop-app.example/img/x.png"));
      }
    });
    backend.router.on("/probe/cookie", new Router.Handler() {
      @Override
      public Reply handle(Req req) throws Exception {
        // String.valueOf turns a missing Cookie header into the text "null", which the cross-host
        // check compares against. Set-Cookie is added only when "set" is non-empty, so a call can
        // report a cookie without changing it.
        Reply reply = Reply.ok(new JSONObject().put("cookie", String.valueOf(req.header("Cookie"))));
        return req.p("set").isEmpty() ? reply : reply.withHeader("Set-Cookie", "sid=" + req.p("set"));
      }
    });
    probe = ServiceFactory.createService(Probe.class);
    // setup() takes the activity through create, start and resume, so a DialogCallback can show
    // its dialog there.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @Test
  public void serviceCallCarriesCommonParamsAndSignature() throws Exception {
    // The space in "x y" checks that form encoding brings the value back unchanged.
    Map<String, String> body = new HashMap<>();
    body.put("b", "x y");
    body.put("a", "1");
    ResultBean first = probe.echo(body).execute().body();
    // "1": the stand-in found didisign to be RequestSigner's digest of what ApiClient signs
    assertEquals(first.getInfo(), "1", first.getStatus());
    JSONObject sent = new JSONObject(first.getJsonStr()).getJSONObject("data");
    // These are fields the client adds to each call: platform, appid and userid, which is "0" when
    // the caller gave none.
    assertEquals("android", sent.getString("platform"));
    assertEquals("1", sent.getString("appid"));
    assertEquals("0", sent.getString("userid"));
    assertEquals("x y", sent.getString("b"));

    // A changed body must still pass the signature check, and a userid the caller supplies must
    // survive.
    body.put("a", "2");
    body.put("userid", "1001");
    ResultBean second = probe.echo(body).execute().body();
    assertEquals(second.getInfo(), "1", second.getStatus());
    JSONObject sent2 = new JSONObject(second.getJsonStr()).getJSONObject("data");
    assertEquals("a userid of the caller's is kept", "1001", sent2.getString("userid"));
  }

  @Test
  public void cookiesFollowTheLatestSetCookieAndStayWithTheirHost() throws Exception {
    // Each call reports the cookie it sent, then may set a new one. Call 1 sets sid=a; call 2
    // sends sid=a and sets sid=b; call 3 sends sid=b and sets nothing. The other host gets no
    // Cookie header at all.
    Map<String, String> body = new HashMap<>();
    body.put("set", "a");
    probe.cookie(body).execute();
    body.put("set", "b");
    assertEquals("sid=a", cookieSent(probe.cookie(body)));
    body.put("set", "");
    assertEquals("sid=b", cookieSent(probe.cookie(body)));
    assertEquals("null", cookieSent(probe.cookieElsewhere(body)));
  }

  private static String cookieSent(Call<ResultBean> call) throws Exception {
    // Executes synchronously and returns the cookie value the cookie route echoed.
    return new JSONObject(call.execute().body().getJsonStr()).getJSONObject("data").getString("cookie");
  }

  @Test
  public void dialogCallbackRoutesByStatusAndShowsLoading() {
    // A Recorder built with the activity and true shows the loading dialog, and the dialog is
    // dismissed after success and finish.
    run(probe.status(status("1")), new Recorder(activity, true));
    assertEquals("[success info 1, finish]", events.toString());
    assertFalse("loading dialog dismissed", ShadowDialog.getLatestDialog().isShowing());

    // Both "0" and "9" go to onFail, with or without a dialog.
    run(probe.status(status("0")), new Recorder(activity, true));
    assertEquals("[fail info 0, finish]", events.toString());
    run(probe.status(status("9")), new Recorder(activity, false));
    assertEquals("[fail info 9, finish]", events.toString());

    // "-2" goes to onDataError. The no-argument Recorder has no activity and shows no dialog.
    run(probe.status(status("-2")), new Recorder());
    assertEquals("[dataError info -2, finish]", events.toString());

    // An unknown host gives onNetworkError, then onFail with the app's time-out text, then
    // onFinish.
    run(probe.unreachable(status("1")), new Recorder(activity, false));
    assertEquals("[networkError, fail " + activity.getString(R.string.network_time_out)
        + ", finish]", events.toString());
  }

  @Test
  public void observerCallbackRoutesByStatus() {
    // The observer ends success and fail the same way as the dialog callback. A network error,
    // though, gives networkError and fail with no finish.
    subscribe(probe.statusRx(status("1")));
    assertEquals("[success info 1, finish]", events.toString());
    subscribe(probe.statusRx(status("0")));
    assertEquals("[fail info 0, finish]", events.toString());
    subscribe(probe.unreachableRx(status("1")));
    assertEquals("[networkError, fail " + activity.getString(R.string.network_time_out) + "]",
        events.toString());
  }

  @Test
  public void imageLoaderShowsStandInImagesAndCaptchas() {
    // waitFor passes only on a drawable Glide decoded, so the placeholder set while loading does
    // not count.
    ImageView logo = new ImageView(activity);
    ImageLoader.loadWithPlaceholder(activity, "https://www.shop-app.example/img/logo-1.png", logo,
        R.drawable.smdd_place_120, R.drawable.smdd_place_120);
    waitFor(logo);

    ImageView captcha = new ImageView(activity);
    String url = "https://www.shop-app.example/gold/public/verify?index=";
    // The captcha URL with index 1 goes through loadNoCache, and the image must still arrive.
    ImageLoader.loadNoCache(activity, url + 1, captcha, R.drawable.smdd_place_120,
        R.drawable.smdd_place_120);
    waitFor(captcha);
  }

  /**
   * A form body whose single field "s" picks the reply status on the status route.
   */
  private static Map<String, String> status(String s) {
    Map<String, String> body = new HashMap<>();
    body.put("s", s);
    return body;
  }

  private void run(Call<ResultBean> call, Recorder callback) {
    events.clear();
    // The dialog is checked before enqueue because DialogCallback shows it when constructed, not
    // when the call starts.
    if (callback.withDialog) {
      assertTrue("loading dialog shown", ShadowDialog.getLatestDialog().isShowing());
    }
    // enqueue returns at once, and the wait polls until an ending hook is recorded.
    call.enqueue(callback);
    waitUntilFinished();
  }

  private void subscribe(Observable<ResultBean> call) {
    events.clear();
    // The request runs on an io thread, and the hooks are delivered on the main thread.
    call.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ObserverCallback<ResultBean>(activity, false) {
          @Override
          public void onSuccess(ResultBean resultBean) {
            events.add("success " + resultBean.getInfo());
          }

          @Override
          public void onFail(ResultBean resultBean) {
            events.add("fail " + resultBean.getInfo());
          }

          @Override
          public void onNetworkError() {
            events.add("networkError");
          }

          @Override
          public void onFinish() {
            events.add("finish");
          }
        });
    // an error ends the stream without onFinish
    waitUntil("finish", "fail " + activity.getString(R.string.network_time_out));
  }

  private void waitUntilFinished() {
    // Dialog callbacks end with onFinish on the error path too, as the unreachable case shows, so
    // "finish" alone ends the wait.
    waitUntil("finish", "finish");
  }

  private void waitUntil(String end, String errorEnd) {
    // Stops at whichever comes first, the normal end or the error end.
    Ui.waitUntil("the call ended", () -> events.contains(end) || events.contains(errorEnd));
  }

  private static void waitFor(ImageView view) {
    Ui.waitUntil("image arrived", () -> view.getDrawable() instanceof GlideDrawable);
  }

  /** Writes down which of the callback's hooks ran, in order. */
  private class Recorder extends DialogCallback<ResultBean> {
    /**
     * Whether the constructor asked for a loading dialog; run checks for the dialog only then.
     */
    final boolean withDialog;

    Recorder() {
      // With no context, this callback shows no dialog.
      super();
      withDialog = false;
    }

    Recorder(Activity context, boolean showProgress) {
      super(context, showProgress);
      withDialog = showProgress;
    }

    @Override
    public void onSuccess(ResultBean resultBean) {
      events.add("success " + resultBean.getInfo());
    }

    @Override
    public void onFail(ResultBean resultBean) {
      events.add("fail " + resultBean.getInfo());
    }

    @Override
    public void onDataError(ResultBean bean) {
      events.add("dataError " + bean.getInfo());
    }

    @Override
    public void onNetworkError() {
      events.add("networkError");
    }

    @Override
    public void onFinish() {
      events.add("finish");
    }
  }
}
