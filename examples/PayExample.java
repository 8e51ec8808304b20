/*
 * Drives the shop calls on the current SDK instance with listeners of its own, which replace the
 * earlier ones, and records every callback in one list. waitFor(n) waits until n callbacks have
 * come in total, so each step raises n by one. The restore count subtracts the three callbacks of
 * the earlier steps.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the game's shop does on the Huawei channel: product queries, a purchase in currency-check
 * mode and the restore of owned purchases. The billing stand-in answers unpaid, so the purchase
 * ends with status 3 and nothing is owned. The stand-in servers must be running.
 */
public class PayExample {
  private static final List<String> events = new ArrayList<>();

  public static void run() throws Exception {
    GamerInterface sdk = SdkMgr.getInst();
    // Without a started SDK layer there is nothing to call, so the example returns.
    if (sdk == null) {
      return;
    }
    sdk.setOrderListener(order -> event("pay orderCheckDone: " + order));
    sdk.setExtendFuncListener(json -> event("pay extendFuncCall: " + json));
    sdk.setQuerySkuDetailsListener(list -> event("pay querySkuDetails: " + list));

    sdk.ntQuerySkuDetails("1", Arrays.asList("no_ads", "gem60"));
    waitFor(1, 3000);
    sdk.ntExtendFunc("{\"methodId\":\"querySkuDetails\",\"skus\":\"gem60;gem300\",\"priceType\":0}");
    waitFor(2, 3000);

    // Set only around this order and reset to 0 after it, so the other calls run without the
    // currency check.
    sdk.setPropStr("HW_CHECK_CURRENCY", "1");
    OrderInfo order = new OrderInfo("gem60_usd");
    sdk.ntCheckOrder(order);
    waitFor(3, 5000);
    System.out.println("pay: order " + order.getOrderId() + " status " + order.getOrderStatus()
        + ", client_cny sent: " + ((SdkBase) sdk).getJfPaylMap(order).get("client_cny"));
    sdk.setPropStr("HW_CHECK_CURRENCY", "0");

    sdk.ntQueryInventory();
    waitFor(4, 1000);
    // If the earlier steps gave one callback each and the inventory query gave one more, this
    // prints 4 - 3 = 1.
    System.out.println("pay: owned purchases restored: " + (events.size() - 3));
  }

  private static synchronized void event(String what) {
    System.out.println(what);
    events.add(what);
  }

  /** Lets the SDK's threads and the main looper run until n callbacks came (at most ms). */
  private static void waitFor(int n, long ms) throws InterruptedException {
    // Counts callbacks of any kind, and returns silently when ms pass first.
    long end = System.currentTimeMillis() + ms;
    while (events.size() < n && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }
}
