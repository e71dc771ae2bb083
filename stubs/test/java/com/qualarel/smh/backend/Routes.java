// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

/** One area's endpoints: registers its handlers on the router. */
interface Routes {
  void register(Router router, Db db);
}
