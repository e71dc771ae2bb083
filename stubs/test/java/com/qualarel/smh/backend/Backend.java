// Stand-in for the app's HTTP backend, which can't be had.
package com.qualarel.smh.backend;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import retrofit2.Retrofit;

/**
 * Stand-in for the app's HTTP backend, which can't be had. It listens with TLS on 127.0.0.1:443
 * under the app's own host names (stubs/hosts, handed to the JVM as jdk.net.hosts.file), so the
 * app's https URLs stay unchanged. Requests are routed by path; each area's Routes class does the
 * real work of its endpoints on the in-memory {@link Db}, seeded from stubs/test/resources/backend.
 */
public final class Backend {
  static final String[] HOSTS = {
      "www.shop.example", "www.mall.example", "www.shop-service.example", "www.shop-host.example",
      "www.mall-service.example", "www.goldmall.example", "www.company.example",
      "test.shop-host.example", "www.shop-app.example", "www.share-site.example",
      "img.share-site.example"};
  /** Seed files, one per area, loaded in this order by {@link #reset()}; a missing one is skipped. */
  static final String[] SEEDS = {"core", "account", "home", "goods", "purchase", "mine",
      "suppliers", "wallet"};

  private static final String RUNNING = "backend.standin.server";
  private static final String KEY_STORE = "backend.standin.keystore";
  private static final char[] PASSWORD = "backend".toCharArray();

  private static Backend instance;
  /** Held so that its level stays set: the server logs every request otherwise. */
  private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

  public final Db db = new Db();
  public final Router router = new Router();
  /** The server this sandbox listens with (null until {@link #listen()}). */
  private MockWebServer server;

  private Backend() {
    new CoreRoutes().register(router, db);
    new AccountRoutes().register(router, db);
    new HomeRoutes().register(router, db);
    new GoodsRoutes().register(router, db);
    new PurchaseRoutes().register(router, db);
    new MineRoutes().register(router, db);
    new SupplierSideRoutes().register(router, db);
    new SupplierRoutes().register(router, db);
    new WalletRoutes().register(router, db);
  }

  /**
   * Starts the stand-in once per JVM (later calls return it as it is) and trusts its certificate.
   * Each Robolectric sandbox loads this class anew, with statics of its own; a sandbox whose server
   * is no longer the one holding the port takes the port over (see {@link #listen()}).
   */
  public static synchronized Backend start() {
    try {
      if (instance == null) {
        retrofitOnMainThread();
        Backend b = new Backend();
        b.reset();
        instance = b;
      }
      if (instance.server == null || System.getProperties().get(RUNNING) != instance.server) {
        instance.listen();
      }
    } catch (Exception e) {
      throw new IllegalStateException("backend stand-in could not start", e);
    }
    return instance;
  }

  /**
   * Retrofit hands the app's callbacks to the main thread, as on a device, only when it sees the VM
   * named "Dalvik"; under Robolectric the JVM has another name and the callbacks would run on
   * OkHttp's threads. So Retrofit's platform is chosen here, once per sandbox, under that name.
   */
  private static void retrofitOnMainThread() {
    if (android.os.Looper.getMainLooper() == null) {
      return; // not hosted by Robolectric
    }
    String vm = System.getProperty("java.vm.name");
    System.setProperty("java.vm.name", "Dalvik");
    try {
      new Retrofit.Builder();
    } finally {
      System.setProperty("java.vm.name", vm);
    }
  }

  public static Backend get() {
    return start();
  }

  /** Drops all state and loads the seed files again. */
  public synchronized void reset() {
    db.clear();
    for (String name : SEEDS) {
      db.loadSeed("backend/seed-" + name + ".json");
    }
  }

  /**
   * Listens on 127.0.0.1:443 over HTTP/1.1 (over HTTP/2 a request carries no Host header). The
   * server holding the port is kept in the system properties, which all sandboxes share: a server
   * of another sandbox is closed first. The certificate is made once per JVM, so that every
   * sandbox's server shows the one that the JVM trusts.
   */
  private void listen() throws Exception {
    SERVER_LOG.setLevel(Level.WARNING);
    Object previous = System.getProperties().get(RUNNING);
    if (previous instanceof Closeable) {
      ((Closeable) previous).close();
    }
    HeldCertificate held = certificate();
    HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
        .heldCertificate(held).build();
    // Another test JVM on this machine may hold the port for a while: wait for it, up to 10 min
    // (a server that failed to start can't be started again, so each try has a new one).
    MockWebServer s;
    for (int tries = 1; ; tries++) {
      s = new MockWebServer();
      s.useHttps(serverCerts.sslSocketFactory(), false);
      s.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
      s.setDispatcher(new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
          return router.dispatch(new Req(request, db)).toResponse();
        }
      });
      try {
        s.start(InetAddress.getByName("127.0.0.1"), 443);
        break;
      } catch (BindException e) {
        if (tries == 600) {
          throw e;
        }
        Thread.sleep(1000);
      }
    }
    server = s;
    System.getProperties().put(RUNNING, s);
  }

  /** The JVM's certificate for the stand-in: made and trusted on first use, then read back. */
  private static HeldCertificate certificate() throws Exception {
    String path = System.getProperty(KEY_STORE);
    if (path != null) {
      KeyStore store = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(path)) {
        store.load(in, PASSWORD);
      }
      X509Certificate cert = (X509Certificate) store.getCertificate("backend");
      PrivateKey key = (PrivateKey) store.getKey("backend", PASSWORD);
      return new HeldCertificate(new KeyPair(cert.getPublicKey(), key), cert);
    }
    HeldCertificate.Builder cert = new HeldCertificate.Builder().commonName("backend stand-in");
    for (String host : HOSTS) {
      cert.addSubjectAlternativeName(host);
    }
    cert.addSubjectAlternativeName("localhost");
    HeldCertificate held = cert.build();
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setKeyEntry("backend", held.keyPair().getPrivate(), PASSWORD,
        new Certificate[] {held.certificate()});
    System.setProperty(KEY_STORE, write(store, "backend-key").getAbsolutePath());
    trust(held);
    return held;
  }

  /** Writes the certificate into a trust store of its own and hands it to the JVM's TLS. */
  private static void trust(HeldCertificate held) throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setCertificateEntry("backend", held.certificate());
    File file = write(store, "backend-trust");
    System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
    System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
  }

  private static File write(KeyStore store, String prefix) throws Exception {
    File file = File.createTempFile(prefix, ".p12");
    file.deleteOnExit();
    try (OutputStream out = new FileOutputStream(file)) {
      store.store(out, PASSWORD);
    }
    return file;
  }
}
