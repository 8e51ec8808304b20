/*
 * Exercises the Sdkhuawei channel's purchase, restore, consume and price jobs under Robolectric,
 * with IapClient and HmsStub answering billing and account calls and StubServer acting as the
 * order server. start() builds a new activity, takes the channel from SdkMgr and binds the order,
 * extend-function and SKU listeners to lists that the tests read. Calling start() again in a test
 * models a relaunch with the saved order file SdkHuaweiOrderInfo still on disk. Purchase outcomes
 * are set with IapClient.answerNextPurchase before an order and with hms.* system properties that
 * tearDown clears. Jobs that must not answer are checked after settle().
 */
package com.netease.ntunisdk;

import static com.netease.ntunisdk.SdkhuaweiTest.await;
import static com.netease.ntunisdk.SdkhuaweiTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.huawei.hms.iap.IapClient;
import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.hms.HmsStub;
import stubs.server.StubServer;

/** The channel's pay jobs through the game activity and SdkMgr, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkhuaweiPayTest {
    /**
     * Orders reported to the order listener, in the order they arrive; checkOrder reads them by
     * index.
     */
    final List<OrderInfo> orders = new ArrayList<>();
    final List<String> ext = new ArrayList<>();
    /**
     * One entry per SKU query answer, each entry being the list of details that query returned.
     */
    final List<List<SkuDetailsInfo>> skus = new ArrayList<>();
    MessiahNativeActivity act;
    Sdkhuawei ch;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        HmsStub.reset();
        // Both static holders are reset, along with starting the server, before the first start(),
        // so every test begins from the same account and billing state.
        IapClient.reset();
        start(false);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // System properties are process-wide, so hms.* keys set by one test would otherwise steer
        // the next.
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("hms.")).forEach(System::clearProperty);
    }

    /** The game starts (again): a new activity and channel, initialised, banned if asked. */
    void start(boolean banned) throws InterruptedException {
        act = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        // The cast holds only because SdkMgr's channel here is Sdkhuawei; the listeners are
        // rebound each time start() runs.
        ch = (Sdkhuawei) SdkMgr.getInst();
        ch.setOrderListener(orders::add);
        ch.setExtendFuncListener(ext::add);
        ch.setQuerySkuDetailsListener(skus::add);
        // The ban flag is set before ntInit so init already sees it.
        ch.setPropInt("CHANNEL_IS_BAN", banned ? 1 : 0);
        ch.ntInit(c -> { });
        idle();
        Thread.sleep(200); // the saved order list is read on a thread of its own
    }

    /** Lets the threads and the main looper run a while, for jobs that must not answer. */
    static void settle() throws InterruptedException {
        // Runs 25 rounds of idle plus 20 ms, about half a second, to give a wrong answer time to
        // show up.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** The order that ntCheckOrder of a new order for pid reports; goodsType as the game gives it. */
    OrderInfo pay(String pid, Integer goodsType) throws InterruptedException {
        OrderInfo order = new OrderInfo(pid);
        if (goodsType != null) {
            // Goods types are keyed by channel name; the tests use 5 for no_ads and 8 for
            // vip_month.
            order.getChannelGoodsTypes().put("huawei", goodsType);
        }
        return checkOrder(order);
    }

    OrderInfo checkOrder(OrderInfo order) throws InterruptedException {
        // The size is taken before the call, so the first order reported after it is returned even
        // if more follow, as in the owned-product test.
        int before = orders.size();
        ch.ntCheckOrder(order);
        await(() -> orders.size() > before);
        return orders.get(before);
    }

    OrderInfo paid(String pid, Integer goodsType) throws InterruptedException {
        // Queues answer 0 for the next purchase; the assertion requires that it ends with status
        // 2.
        IapClient.answerNextPurchase(0);
        OrderInfo order = pay(pid, goodsType);
        assertEquals(2, order.getOrderStatus());
        return order;
    }

    /** The order ids in the saved order list (SdkHuaweiOrderInfo). */
    @SuppressWarnings("unchecked")
    List<String> saved() throws Exception {
        List<String> ids = new ArrayList<>();
        // The file holds one serialized List of OrderInfo; a missing file yields an empty list.
        File f = new File(act.getFilesDir(), "SdkHuaweiOrderInfo");
        if (f.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                for (OrderInfo o : (List<OrderInfo>) in.readObject()) {
                    ids.add(o.getOrderId());
                }
            }
        }
        return ids;
    }

    @Test
    public void unpaidPurchaseEndsWith3AndStaysInTheSavedList() throws Exception {
        OrderInfo order = pay("gem60", null);
        assertEquals(3, order.getOrderStatus());
        assertNotNull(order.getOrderId());
        // The list is saved in the background, so a read error counts as not yet and the wait goes
        // on.
        await(() -> {
            try {
                return saved().contains(order.getOrderId());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void paidPurchaseCarriesItsProofAndIsConfirmedByTheOrderServer() throws Exception {
        ch.setPropInt("FACE_VERIFY", 1);
        OrderInfo order = paid("gem60", null);
        // The signature is JSON holding the purchase data and its signature; developerPayload ties
        // the purchase to the order id.
        JSONObject signature = new JSONObject(order.getSignature());
        JSONObject data = new JSONObject(signature.getString("inAppPurchaseData"));
        assertEquals(order.getOrderId(), data.getString("developerPayload"));
        assertEquals("gem60", data.getString("productId"));
        assertEquals(IapClient.sign(data.toString()), signature.getString("inAppDataSignature"));
        assertEquals("100000001", ch.getJfQueryOrderlMap(order).get("cid")); // agconnect-services.json
        assertEquals(-1, ch.getPropInt("FACE_VERIFY", 0)); // asked for one purchase only
    }

    @Test
    public void cancelledPurchaseEndsWith11AndLeavesTheSavedList() throws Exception {
        // Answer 60000 makes the purchase end with status 11, after which the order must be gone
        // from the saved list.
        IapClient.answerNextPurchase(60000);
        OrderInfo order = pay("gem60", null);
        assertEquals(11, order.getOrderStatus());
        // The removal from the saved file happens in the background, so the test sleeps before
        // reading it.
        Thread.sleep(300);
        assertFalse(saved().contains(order.getOrderId()));
    }

    @Test
    public void buyingAnOwnedProductRestoresTheOwnedOrderWith10() throws Exception {
        OrderInfo first = paid("no_ads", 5);
        OrderInfo again = new OrderInfo("no_ads");
        again.getChannelGoodsTypes().put("huawei", 5);
        OrderInfo restored = checkOrder(again);
        // Three orders arrive: the first purchase with 2, the owned one restored under the first
        // order's id with 10, and the second order itself with 3.
        assertEquals(first.getOrderId(), restored.getOrderId());
        assertEquals(10, restored.getOrderStatus());
        settle();
        assertEquals(3, orders.size()); // the second order itself fails
        assertEquals(again.getOrderId() + " 3", orders.get(2).getOrderId() + " " + orders.get(2).getOrderStatus());
    }

    @Test
    public void currencyCheckFetchesThePriceAndSendsItsCurrency() throws Exception {
        ch.setPropStr("HW_CHECK_CURRENCY", "1");
        OrderInfo order = pay("gem60_usd", null);
        assertNotNull(order.getOrderId()); // the order was created after the price came
        // With the currency check on, the price is fetched first and its currency is sent as
        // client_cny; with no purchase answer queued the order still ends with 3.
        assertEquals("USD", ch.getJfPaylMap(order).get("client_cny"));
        assertEquals(3, order.getOrderStatus());
    }

    @Test
    public void guestIsRefusedWithoutAnOrderAnswer() throws Exception {
        ch.ntExtendFunc("{\"methodId\":\"guestLogin\"}");
        // guestLogin answers asynchronously, so the order is placed only once the guest state is
        // set.
        await(() -> ch.guestService.isGuestLogin());
        ch.ntCheckOrder(new OrderInfo("gem60"));
        await(() -> ext.stream().anyMatch(e -> e.contains("guestNotAllow")));
        settle();
        assertTrue(orders.isEmpty());
    }

    @Test
    public void easeAccountOrderGoesToTheToUniCashier() throws Exception {
        ch.setPropInt("IS_EASE_ACCOUNT", 1);
        ch.setPropStr("PAY_CHANNEL", "netease_h5");
        OrderInfo order = new OrderInfo("gem60");
        ch.ntCheckOrder(order);
        // Waits for the web view, the order id and a loaded URL carrying sn=<id>, since the order
        // id is set only after creation.
        await(() -> NgWebView.getInst().getWebView() != null && order.getOrderId() != null
                && shadowOf(NgWebView.getInst().getWebView()).getLastLoadedUrl().contains("sn=" + order.getOrderId()));
        assertEquals("netease_h5", order.getOrderChannel());
        settle();
        assertTrue(orders.isEmpty()); // the cashier page answers, not the billing
    }

    @Test
    public void querySkuDetailsAnswersThePriceTypesProducts() throws Exception {
        ch.ntQuerySkuDetails("0", Arrays.asList("gem60", "no_ads", "gem300"));
        await(() -> !skus.isEmpty());
        // Three ids are asked for and two details come back; priceAmountMicros is the price ×
        // 1,000,000, so ¥6.00 is 6000000.
        assertEquals(2, skus.get(0).size());
        SkuDetailsInfo gem = skus.get(0).get(0);
        assertEquals("gem60 0 ¥6.00 6000000 CNY", gem.productId + " " + gem.type + " " + gem.price + " "
                + gem.priceAmountMicros + " " + gem.currency);
        ch.ntQuerySkuDetails("x", new ArrayList<>()); // no ids: the store fails, an empty list comes
        await(() -> skus.size() == 2);
        assertTrue(skus.get(1).isEmpty());

        ch.ntExtendFunc("{\"methodId\":\"querySkuDetails\",\"skus\":\"gem60|gem300;no_ads\"}");
        // The extend-function form answers through the extend listener, with the store's raw
        // product list as a JSON string in result.
        await(() -> ext.size() == 1);
        JSONArray raw = new JSONArray(new JSONObject(ext.get(0)).getString("result"));
        assertEquals(1, raw.length()); // "|" first: "gem300;no_ads" is one unknown id
        assertEquals("gem60", raw.getJSONObject(0).getString("productNo"));
        ch.ntExtendFunc("{\"methodId\":\"querySkuDetails\",\"skus\":\"vip_month;no_ads\",\"priceType\":2}");
        await(() -> ext.size() == 2);
        raw = new JSONArray(new JSONObject(ext.get(1)).getString("result"));
        assertEquals("[\"vip_month\"]", "[\"" + raw.getJSONObject(0).getString("productNo") + "\"]");
        // 25000000 micros is a price of 25.00.
        assertEquals(25000000L, raw.getJSONObject(0).getLong("microsPrice"));
    }

    @Test
    public void queryInventoryAfterARestartRestoresEachPriceTypeFromTheSavedList() throws Exception {
        // Three purchases of different goods types, gem60 with count 2, all land in the saved list
        // before the restart.
        OrderInfo gem = new OrderInfo("gem60");
        gem.setCount(2);
        IapClient.answerNextPurchase(0);
        assertEquals(2, checkOrder(gem).getOrderStatus());
        paid("no_ads", 5);
        paid("vip_month", 8);
        await(() -> {
            try {
                return saved().size() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        orders.clear();
        // The restart reloads the saved list, so ntQueryInventory restores each order with status
        // 10 and keeps its saved count.
        start(false);
        ch.ntQueryInventory();
        await(() -> orders.size() == 3);
        for (OrderInfo o : orders) {
            assertEquals(10, o.getOrderStatus());
        }
        assertEquals(2, orders.stream().filter(o -> o.getProductId().equals("gem60")).findFirst().get().getCount());
    }

    @Test
    public void ownedPurchaseWithoutASavedOrderIsRebuiltFromThePurchase() throws Exception {
        OrderInfo gem = paid("gem60", null);
        Thread.sleep(300);
        // With the saved file gone, the order can be restored only from the purchase itself, and
        // it comes back with the same id and signature.
        assertTrue(new File(act.getFilesDir(), "SdkHuaweiOrderInfo").delete());
        orders.clear();
        start(false);
        ch.ntQueryInventory();
        await(() -> orders.size() == 1);
        OrderInfo rebuilt = orders.get(0);
        assertEquals(gem.getOrderId(), rebuilt.getOrderId());
        assertEquals(10, rebuilt.getOrderStatus());
        assertEquals(gem.getSignature(), rebuilt.getSignature());
    }

    @Test
    public void consumeFreesTheConsumableAndDropsItsSavedOrder() throws Exception {
        OrderInfo gem = paid("gem60", null);
        // After consume the order leaves the saved list, inventory reports nothing and a new gem60
        // purchase is placed again.
        ch.ntConsume(gem);
        settle();
        assertFalse(saved().contains(gem.getOrderId()));
        orders.clear();
        ch.ntQueryInventory();
        settle();
        assertTrue(orders.isEmpty());
        assertEquals(3, pay("gem60", null).getOrderStatus()); // bought anew, not owned
    }

    @Test
    public void bannedChannelRefusesEachPayJob() throws Exception {
        OrderInfo gem = paid("gem60", null);
        orders.clear();
        // After a banned restart a queued paid answer still ends with 3, the SKU query answers
        // empty, and inventory and consume report nothing.
        start(true);
        IapClient.answerNextPurchase(0);
        assertEquals(3, pay("gem300", null).getOrderStatus());
        ch.ntQuerySkuDetails("0", Arrays.asList("gem60"));
        await(() -> !skus.isEmpty());
        assertTrue(skus.get(0).isEmpty());
        ch.ntQueryInventory();
        ch.ntConsume(gem);
        settle();
        assertEquals(1, orders.size());
        start(false);
        orders.clear();
        ch.ntQueryInventory();
        // The unbanned restart still finds gem60 owned, which proves the banned consume did
        // nothing.
        await(() -> orders.size() == 1); // still owned: the banned consume did nothing
    }

    @Test
    public void signedOutAccountSignsInOnThePayPageFirst() throws Exception {
        // The property is set before HmsStub.reset so the account starts signed out; paying signs
        // it in on the pay page and the purchase succeeds.
        System.setProperty("hms.account.signedIn", "false");
        HmsStub.reset();
        IapClient.answerNextPurchase(0);
        assertEquals(2, pay("gem60", null).getOrderStatus());
        assertTrue(HmsStub.isSignedIn());
    }

    @Test
    public void storeErrorsFailTheOrder() throws Exception {
        // Each failure in turn fails the order with 3: a failed sign-in page, a failed environment
        // check, then an unknown product once signed in.
        System.setProperty("hms.account.signedIn", "false");
        System.setProperty("hms.fail.signInPage", "2012");
        HmsStub.reset();
        assertEquals(3, pay("gem60", null).getOrderStatus()); // sign-in page cancelled
        assertFalse(HmsStub.isSignedIn());
        System.setProperty("hms.fail.isEnvReady", "60054");
        assertEquals(3, pay("gem60", null).getOrderStatus()); // region without billing
        System.clearProperty("hms.fail.isEnvReady");
        System.setProperty("hms.account.signedIn", "true");
        HmsStub.reset();
        assertEquals(3, pay("no_such_product", null).getOrderStatus());
    }
}
