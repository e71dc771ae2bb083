package com.qualarel.smh.client.function.purse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host: Android calls a receiver that an activity registered with that activity (its
 * context's outer context) as the context of onReceive; the wallet screens' finish receivers cast
 * it to Activity and finish it. Robolectric passes the sender's ContextImpl. Each receiver is
 * registered through a relay that hands it the registering context's outer context, as Android
 * does (WalletSteps sets the outer context as Android's launch does).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class OuterContextReceivers extends ShadowContextImpl {
  private final Map<BroadcastReceiver, BroadcastReceiver> relays = new HashMap<>();
  @RealObject private Context real;

  @Implementation
  @Override
  protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
    final Context outer = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
    BroadcastReceiver relay = relays.get(receiver);
    if (relay == null) {
      relay = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          receiver.onReceive(outer, intent);
        }
      };
      relays.put(receiver, relay);
    }
    return super.registerReceiver(relay, filter);
  }

  @Implementation
  @Override
  protected void unregisterReceiver(BroadcastReceiver receiver) {
    BroadcastReceiver relay = relays.remove(receiver);
    super.unregisterReceiver(relay != null ? relay : receiver);
  }
}
