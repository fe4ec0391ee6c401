/*
 * Drives NetworkUtils through a shadow ConnectivityManager. It replaces the Wi-Fi and mobile
 * NetworkInfo entries step by step, so each check sees a different set of connections.
 */
package com.galrivio.util;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

  /**
   * Builds a NetworkInfo whose detailed state follows connected, with subtype 0 and separate
   * availability and connected flags. This lets a test make a network connected yet unavailable.
   */
  private static NetworkInfo info(int type, boolean connected, boolean available) {
    return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
        type, 0, available, connected);
  }

  @Test
  public void wifiMobileAndNoConnection() {
    Context context = RuntimeEnvironment.getApplication();
    ShadowConnectivityManager cm = shadowOf((ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE));
    cm.setNetworkInfo(TYPE_WIFI, info(TYPE_WIFI, true, true));
    cm.setNetworkInfo(TYPE_MOBILE, info(TYPE_MOBILE, true, true));
    // With both networks connected and available, Wi-Fi is the one reported.
    assertTrue(NetworkUtils.isWifi(context));

    cm.setNetworkInfo(TYPE_WIFI, info(TYPE_WIFI, false, true));
    // With Wi-Fi now disconnected and mobile still connected, the mobile check passes.
    assertTrue(NetworkUtils.isMobile(context));

    // A connected mobile network that isn't available doesn't count.
    cm.setNetworkInfo(TYPE_MOBILE, info(TYPE_MOBILE, true, false));
    assertTrue(NetworkUtils.isDisconnected(context));
  }
}
