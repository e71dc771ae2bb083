package com.qualarel.smh.backend;

/** Endpoints of the home tab: banners, commodities, version check (start path). */
final class HomeRoutes implements Routes {
  @Override
  public void register(Router router, Db db) {
  }
}
