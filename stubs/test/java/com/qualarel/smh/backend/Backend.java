package com.qualarel.smh.backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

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

  private static Backend instance;
  /** Held so that its level stays set: the server logs every request otherwise. */
  private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

  public final Db db = new Db();
  public final Router router = new Router();
  private final MockWebServer server = new MockWebServer();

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

  /** Starts the stand-in once per JVM (later calls return it as it is) and trusts its certificate. */
  public static synchronized Backend start() {
    if (instance == null) {
      try {
        Backend b = new Backend();
        b.reset();
        b.listen();
        instance = b;
      } catch (Exception e) {
        throw new IllegalStateException("backend stand-in could not start", e);
      }
    }
    return instance;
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

  private void listen() throws Exception {
    SERVER_LOG.setLevel(Level.WARNING);
    HeldCertificate.Builder cert = new HeldCertificate.Builder().commonName("backend stand-in");
    for (String host : HOSTS) {
      cert.addSubjectAlternativeName(host);
    }
    cert.addSubjectAlternativeName("localhost");
    HeldCertificate held = cert.build();
    trust(held);
    HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
        .heldCertificate(held).build();
    server.useHttps(serverCerts.sslSocketFactory(), false);
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        return router.dispatch(new Req(request, db)).toResponse();
      }
    });
    server.start(InetAddress.getByName("127.0.0.1"), 443);
  }

  /** Writes the certificate into a trust store of its own and hands it to the JVM's TLS. */
  private static void trust(HeldCertificate held) throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setCertificateEntry("backend", held.certificate());
    File file = File.createTempFile("backend-trust", ".p12");
    file.deleteOnExit();
    try (OutputStream out = new FileOutputStream(file)) {
      store.store(out, "backend".toCharArray());
    }
    System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
    System.setProperty("javax.net.ssl.trustStorePassword", "backend");
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
  }
}
