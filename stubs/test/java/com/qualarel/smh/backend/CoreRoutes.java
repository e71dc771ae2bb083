package com.qualarel.smh.backend;

/** Endpoints of images, the captcha, the agreement page, the APK file (HTTP layer). */
final class CoreRoutes implements Routes {
  @Override
  public void register(Router router, Db db) {
  }
}
