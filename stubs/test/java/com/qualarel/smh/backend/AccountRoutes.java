package com.qualarel.smh.backend;

/** Endpoints of sign-in, SMS codes, registration and the users table (login area). */
final class AccountRoutes implements Routes {
  @Override
  public void register(Router router, Db db) {
  }
}
