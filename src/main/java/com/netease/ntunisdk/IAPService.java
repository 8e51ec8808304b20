/*
 * Drives in-app purchases through the IAP client for a host SDK object: a payment starts with an
 * environment check, moves on to a purchase intent whose payment screen returns through
 * sdkOnActivityResult, and ends by setting a numeric status on the OrderInfo and handing it to the
 * host's checkOrderDone. Pending orders live in orderInfoList, which is loaded from and written to
 * a serialized file in the app's files directory on background threads, so that owned purchases
 * found later can be matched to them by the order id sent as developer payload. Purchase data and
 * signatures are kept per order id in two maps and are also packed into each order's signature
 * JSON, which later lookups and consumption fall back on. mOrder holds the single order in flight
 * across the activity round trips. Product price and currency queries run separately and report
 * back through the host.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAPService {
    private static final String TAG = "UniSDK huawei";

    /**
     * Request codes given to startResolutionForResult; sdkOnActivityResult tells the sign-in
     * screen's result from the payment screen's by them, so they must differ from each other and
     * from any other request code the host activity uses.
     */
    private static final int PAY_LOGIN_REQUESTCODE = 936;
    private static final int PAY_REQUESTCODE = 935;

    /**
     * Orders started or recovered here and not yet consumed or cancelled. The list is replaced as
     * a whole by the file contents when init's thread finishes, and it is written back to disk
     * after every add or remove.
     */
    private List<OrderInfo> orderInfoList = new ArrayList<>();

    private Context myCtx;
    private HuaweiBase sdk;

    /**
     * Raw purchase JSON and its signature, keyed by order id (the developer payload). Both are
     * filled on a successful payment result and for owned purchases with no matching order, and
     * are read first by getJfQueryOrderlMap and consumeOwnedPurchase before those fall back on the
     * order's signature JSON.
     */
    private Map<String, String> appPurchaseDataMap = new HashMap<>();
    private Map<String, String> appDataSignatureMap = new HashMap<>();

    /**
     * Currency per product id, filled by ntCheckOrder and read by getClientCnyByOrder.
     */
    private Map<String, String> currencyMap = new HashMap<>();
    /**
     * The order in flight between isEnvReady and the activity results. It is set before either
     * resolution screen opens, because sdkOnActivityResult receives no order and acts on this
     * field alone.
     */
    private OrderInfo mOrder;



    /**
     * myCtx is cast to Activity in several IAP calls, so it has to be the host activity rather
     * than an application context.
     */
    public IAPService(Context context, HuaweiBase instance) {
        myCtx = context;
        sdk = instance;
    }

    /**
     * Loads the persisted order list off the main thread. Until that thread finishes,
     * orderInfoList is the empty list from the field, and the assignment replaces whatever list is
     * there at that moment.
     */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                orderInfoList = readObjectOrderInfo();
            }
        }).start();
    }

    /**
     * 检验设备IAP环境，
     *
     * @param orderInfo 充值信息
     */
    public void isEnvReady(final OrderInfo orderInfo) {
        // Entry point of a payment. Only a successful environment check leads to
        // createPurchaseIntent; every failure branch below either opens the sign-in screen or
        // finishes the order with status 3.
        Task<IsEnvReadyResult> task = Iap.getIapClient((Activity) myCtx).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                UniSdkUtils.d(TAG, "isEnvReady onSuccess");
                // Stored before createPurchaseIntent so that the later payment-screen result can
                // find this order.
                mOrder = orderInfo;
                savePayClientLog("hw_envSuccess", "isEnvReady", "onSuccess", null, 0, orderInfo);
                createPurchaseIntent(orderInfo);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only IAP API exceptions carry a status code to branch on; any other exception
                // takes the last branch.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // 60050 is the one code treated as recoverable here. When the status carries a
                    // resolution, the sign-in screen opens and the flow resumes in
                    // sdkOnActivityResult under PAY_LOGIN_REQUESTCODE.
                    if (status.getStatusCode() == 60050) {
                        // 用户未登录；
                        if (status.hasResolution()) {
                            try {
                                // 当用户未登陆时，调用startResolutionForResult接口拉起获取授权页面
                                mOrder = orderInfo;
                                // mOrder must already be set at this point, because on return code
                                // 0 the result handler retries createPurchaseIntent with it.
                                savePayClientLog(null, "isEnvReady", "onFailure", status.getStatusMessage(), 60050, orderInfo);
                                status.startResolutionForResult((Activity) myCtx, PAY_LOGIN_REQUESTCODE);
                            } catch (IntentSender.SendIntentException exp) {
                                // A failed launch ends the order with status 3 at once. Each
                                // failure branch in this listener logs its own hw_step tag
                                // (hwpaye_21 to hwpaye_25), so the log shows which branch ended
                                // the order.
                                orderInfo.setOrderStatus(3);
                                sdk.checkOrderDone(orderInfo);
                                savePayClientLog(null, "isEnvReady", "hwpaye_21", status.getStatusMessage(), status.getStatusCode(), orderInfo);
                            }
                        } else {
                            // 用户未登录
                            orderInfo.setOrderStatus(3);
                            sdk.checkOrderDone(orderInfo);
                            savePayClientLog(null, "isEnvReady", "hwpaye_22", status.getStatusMessage(), status.getStatusCode(), orderInfo);
                        }
                    } else if (status.getStatusCode() == 60054) {
                        // 该华为帐号暂不提供HUAWEI IAP服务
                        UniSdkUtils.e(TAG, "The current region does not support HUAWEI IAP.");
                        orderInfo.setOrderStatus(3);
                        sdk.checkOrderDone(orderInfo);
                        savePayClientLog(null, "isEnvReady", "hwpaye_23", status.getStatusMessage(), status.getStatusCode(), orderInfo);
                    } else {
                        orderInfo.setOrderStatus(3);
                        sdk.checkOrderDone(orderInfo);
                        savePayClientLog(null, "isEnvReady", "hwpaye_24", status.getStatusMessage(), status.getStatusCode(), orderInfo);
                    }
                } else {
                    //  其他外部错误
                    orderInfo.setOrderStatus(3);
                    sdk.checkOrderDone(orderInfo);
                    savePayClientLog(null, "isEnvReady", "hwpaye_25", null, 0, orderInfo);
                }
            }
        });
    }

    /**
     * Builds a small JSON record and passes it, with the order, to the host's saveClientLog. opt
     * defaults to hw_pay_error when empty, so calls with a null opt are logged as errors. func,
     * hw_step and raw_msg are added only when non-empty, and raw_code only when non-zero. Example:
     * (null, "isEnvReady", "hwpaye_25", null, 0, o) yields
     * {"opt":"hw_pay_error","func":"isEnvReady","hw_step":"hwpaye_25"}. orderInfo may be null and
     * is passed on as is.
     */
    public void savePayClientLog(String opt, String func, String step, String raw_msg, int raw_code,
                                 OrderInfo orderInfo) {
        JSONObject map = new JSONObject();
        try {
            map.putOpt("opt", TextUtils.isEmpty(opt) ? "hw_pay_error" : opt);
            if (!TextUtils.isEmpty(func)) {
                map.putOpt("func", func);
            }
            if (!TextUtils.isEmpty(step)) {
                map.putOpt("hw_step", step);
            }
            if (!TextUtils.isEmpty(raw_msg)) {
                map.putOpt("raw_msg", raw_msg);
            }
            if (raw_code != 0) {
                map.putOpt("raw_code", raw_code);
            }
        } catch (Exception e) {
        }

        // If a JSON error was caught above, the record holds only the keys added before it, and it
        // is still logged.
        String msg = map.toString();
        sdk.saveClientLog(orderInfo, msg);
    }

    /**
     * 创建购买请求
     *
     * @param orderInfo 交易信息
     */
    private void createPurchaseIntent(final OrderInfo orderInfo) {
        // Guards the call from sdkOnActivityResult, which passes mOrder after a sign-in.
        if (orderInfo == null) {
            return;
        }
        // The order is recorded and persisted before the request is sent. If the payment completes
        // but its result is lost, obtainOwnedPurchases can then match the purchase to this order
        // by order id.
        orderInfoList.add(orderInfo);
        saveOrderInfoListAsync();

        // 0, 1 or 2 according to the order's goods type for this channel; see getPriceType.
        int priceType = getPriceType(orderInfo);
        PurchaseIntentReq req = new PurchaseIntentReq();
        // The channel-specific product id from getSdkPids wins, and the generic product id is used
        // only when this channel has no entry. getClientCnyByOrder resolves the id the same way.
        String pid = (String) orderInfo.getSdkPids().get(sdk.getChannel());
        if (TextUtils.isEmpty(pid)) {
            pid = orderInfo.getProductId();
        }
        UniSdkUtils.d(TAG, "createPurchaseIntent,pid = " + pid + ",priceType = " + priceType);

        req.setProductId(pid);
        req.setPriceType(priceType);
        // 开发者透传参数，传入订单ID，支付完成后随购买数据返回
        req.setDeveloperPayload(orderInfo.getOrderId());

        //开启活体监测
        if (sdk != null && sdk.getPropInt("FACE_VERIFY", -1) == 1 ) {
            // FACE_VERIFY works as a one-shot flag. It is reset to -1 right after being applied,
            // so only this purchase request carries the live-detection reserved info.
            req.setReservedInfor("{\"riskControlInfo\": {\"liveDetectFlag\": true}}");
            sdk.setPropInt("FACE_VERIFY", -1);
        }

        savePayClientLog("hw_createPurchaseIntent", null, "start", null, 0, orderInfo);
        // 调用创建商品购买请求的接口
        Task<PurchaseIntentResult> task = Iap.getIapClient(myCtx).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                UniSdkUtils.d(TAG, "createPurchaseIntent onSuccess");
                savePayClientLog("hw_createPurchaseIntent", null, "onSuccess", null, 0, orderInfo);
                // Success here only means the intent was created; the payment outcome arrives
                // later through sdkOnActivityResult.
                handlePurchaseIntentOnSuccess(result, orderInfo);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("createPurchaseIntent", e);
                savePayClientLog(null, "createPurchaseIntent", "onFailure", HuaweiSDKUtil.getApiMsg(e), HuaweiSDKUtil.getApiStatusCode(e), orderInfo);
                handlePurchaseIntentOnFailure(e, orderInfo);
            }
        });
    }

    /**
     * 处理创建商品购买请求成功回调
     */
    private void handlePurchaseIntentOnSuccess(PurchaseIntentResult result, OrderInfo order) {
        // The status must carry a resolution to open the payment screen. Without one, or if
        // opening it fails, the order ends at once with status 3.
        Status status = result.getStatus();
        if (status.hasResolution()) {
            try {
                // The result comes back to sdkOnActivityResult under PAY_REQUESTCODE, where mOrder
                // (set in isEnvReady) identifies the order.
                status.startResolutionForResult((Activity) myCtx, PAY_REQUESTCODE);
            } catch (IntentSender.SendIntentException exp) {
                // 拉起支付页面失败
                order.setOrderStatus(3);
                sdk.checkOrderDone(order);
                savePayClientLog(null, "startIAP", "hwpaye_31", status.getStatusMessage(), status.getStatusCode(), order);
            }
        } else {
            // 拉起支付页面失败
            order.setOrderStatus(3);
            sdk.checkOrderDone(order);
            savePayClientLog(null, "startIAP", "hwpaye_32", status.getStatusMessage(), status.getStatusCode(), order);
        }
    }

    /**
     * Decides whether a failed intent creation gets a recovery lookup. The order passed in has
     * already been added to orderInfoList and persisted by createPurchaseIntent.
     */
    private void handlePurchaseIntentOnFailure(Exception e, OrderInfo order) {
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            int returnCode = apiException.getStatusCode();
            // These codes do not finish the order here. The owned-purchase lookup finishes it with
            // status 10 if a matching paid purchase is found, else with status 3; every other code
            // finishes it with status 3.
            if (returnCode == -1 || returnCode == 60005 || returnCode == 60051) {
                // 查询已拥有的商品并补单
                obtainOwnedPurchases(getPriceType(order), order);
            } else {
                order.setOrderStatus(3);
                sdk.checkOrderDone(order);
            }
        } else {
            // 支付异常
            order.setOrderStatus(3);
            sdk.checkOrderDone(order);
        }
    }

    /**
     * 查询用户所有会员和非消耗型商品
     *
     * @param order the order whose purchase failed, or null; finished with status 3 unless a paid
     *              purchase finished it with 10
     */
    public void obtainOwnedPurchases(final int priceType, final OrderInfo order) {
        // Can be called during a payment, with the pending order, or on its own with a null order,
        // in which case it only reports purchases it finds.
        UniSdkUtils.d(TAG, "obtainOwnedPurchases,priceType = " + priceType);
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        // Only owned purchases of the given price type are returned, so the type must match the
        // one the order was bought with.
        Task<OwnedPurchasesResult> task = Iap.getIapClient(myCtx).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                UniSdkUtils.d(TAG, "obtainOwnedPurchases onSuccess");
                // 获取用户所有会员和非消耗型商品
                if (result != null && result.getInAppPurchaseDataList() != null && result.getInAppSignature() != null) {
                    int size = result.getInAppPurchaseDataList().size();
                    UniSdkUtils.d(TAG, "InAppPurchaseDataList size = " + size);
                    if (size > 0) {
                        // The purchase count is logged in the raw_code field, with no order
                        // attached.
                        savePayClientLog("hw_obtainOwnedPurchases", "onSuccess", "hwpaye_32", null, size, null);
                    }
                    // The data list and the signature list are read at the same index, so entry i
                    // of each belongs to the same purchase.
                    for (int i = 0; i < size; i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppDataSignature = result.getInAppSignature().get(i);
                        try {
                            // Parsing and handling share one try block, so a bad entry is skipped
                            // and the remaining entries are still processed.
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            String developerPayload = inAppPurchaseDataBean.getDeveloperPayload();
                            int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                            // Only purchaseState 0 is handled; entries in any other state are
                            // skipped without a callback.
                            if (purchaseState == 0) {
                                // A payload that matches a stored order finishes that order with
                                // status 10 and its purchase JSON. A payload that matches none is
                                // cached in the maps and turned into a new OrderInfo by
                                // makeOrderInfo, so a paid purchase with no local order is still
                                // reported.
                                OrderInfo orderInfo = findOrderByPurchase(inAppPurchaseDataBean);
                                if (orderInfo != null) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("inAppPurchaseData", inAppPurchaseData);
                                    jsonObject.put("inAppDataSignature", inAppDataSignature);
                                    orderInfo.setSignature(jsonObject.toString());
                                    orderInfo.setOrderStatus(10);
                                    sdk.checkOrderDone(orderInfo);
                                } else {
                                    //保存purchaseData和signature到一个map，用于检验时互通
                                    appPurchaseDataMap.put(developerPayload, inAppPurchaseData);
                                    appDataSignatureMap.put(developerPayload, inAppDataSignature);
                                    makeOrderInfo(inAppPurchaseDataBean, inAppPurchaseData, inAppDataSignature);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // The order argument may be the very object matched in the loop. A status of 10
                // set there keeps it from being overwritten with 3.
                if (order != null && order.getOrderStatus() != 10) {
                    order.setOrderStatus(3);
                    sdk.checkOrderDone(order);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("obtainOwnedPurchases", e);
                savePayClientLog(null, "obtainOwnedPurchases", "onFailure", HuaweiSDKUtil.getApiMsg(e), HuaweiSDKUtil.getApiStatusCode(e), null);
                // A failed lookup also ends the pending order with status 3; with a null order it
                // only logs.
                if (order != null) {
                    order.setOrderStatus(3);
                    sdk.checkOrderDone(order);
                }
            }
        });
    }

    /**
     * Builds an order for a paid purchase that matched no stored order. The product id and order
     * id come from the purchase data, the status is 10, and the signature JSON uses the same two
     * keys as elsewhere, so getJfQueryOrderlMap and consumeOwnedPurchase can read it. The order is
     * added and persisted before checkOrderDone, so a later consume can find it in the list by
     * order id.
     */
    private void makeOrderInfo(InAppPurchaseData inAppPurchaseDataBean, String inAppPurchaseData, String inAppDataSignature) {
        String pid = inAppPurchaseDataBean.getProductId();
        String orderId = inAppPurchaseDataBean.getDeveloperPayload();
        OrderInfo orderInfo = new OrderInfo(pid);
        orderInfo.setOrderId(orderId);
        orderInfo.setOrderStatus(10);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("inAppPurchaseData", inAppPurchaseData);
            jsonObject.put("inAppDataSignature", inAppDataSignature);
            orderInfo.setSignature(jsonObject.toString());
        } catch (Exception e) {
        }
        orderInfoList.add(orderInfo);
        saveOrderInfoListAsync();
        sdk.checkOrderDone(orderInfo);
    }

    /**
     * Replaces the file with the whole list on each call. readObjectOrderInfo takes the same lock
     * on the class object, so reads and writes from this class do not interleave.
     */
    private void writeObjectOrderInfo() {
        synchronized (IAPService.class) {
            UniSdkUtils.d(TAG, "writeObject, OrderInfo count:" + orderInfoList.size());
            String fileName = "SdkHuaweiOrderInfo";
            FileOutputStream fileOut = null;
            ObjectOutputStream out = null;
            try {
                String saveDir = myCtx.getApplicationContext().getFilesDir().getAbsolutePath();
                File f = new File(saveDir);
                if (!f.exists()) {
                    UniSdkUtils.d(TAG, saveDir + " not exists");
                    f.mkdirs();
                }
                String filename = saveDir + File.separator + fileName;
                fileOut = new FileOutputStream(filename);

                out = new ObjectOutputStream(fileOut);

                // A copy is written so the stream holds a plain ArrayList taken while the lock is
                // held. Any exception is only printed.
                out.writeObject(new ArrayList<>(orderInfoList));

                // Forces the written bytes to storage before the stream is closed.
                fileOut.getFD().sync();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call starts its own thread. The writes wait on the class lock in writeObjectOrderInfo,
     * and each one writes the list as it stands when its thread gets the lock.
     */
    private void saveOrderInfoListAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeObjectOrderInfo();
            }
        }).start();
    }

    /**
     * Returns an empty list when the file is missing, empty of an object, or fails to read, so the
     * caller always gets a non-null list.
     */
    private List<OrderInfo> readObjectOrderInfo() {
        synchronized (IAPService.class) {
            List<OrderInfo> tmpOrderInfoList = new ArrayList<OrderInfo>();

            FileInputStream fileIn = null;
            ObjectInputStream in = null;
            try {
                String filename = myCtx.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "SdkHuaweiOrderInfo";

                File file = new File(filename);
                if (!file.exists()) {
                    UniSdkUtils.d(TAG, filename + " not exists");
                } else {
                    fileIn = new FileInputStream(file);

                    in = new ObjectInputStream(fileIn);

                    Object o = in.readObject();
                    if (o != null) {
                        // Unchecked cast to the ArrayList written by writeObjectOrderInfo. Any
                        // other object type throws here and falls to the catch, which leaves the
                        // empty list in place.
                        tmpOrderInfoList = (ArrayList<OrderInfo>) o;
                        UniSdkUtils.d(TAG, "OrderInfo read success");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the object stream also closes the file stream beneath it; the file
                    // stream is closed on its own only when the object stream was never created.
                    if (in != null) {
                        in.close();
                    } else if (fileIn != null) {
                        fileIn.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            UniSdkUtils.d(TAG, "history OrderInfo:");
            UniSdkUtils.d(TAG, "OrderInfo Count: " + tmpOrderInfoList.size());
            for (OrderInfo orderInfo : tmpOrderInfoList) {
                UniSdkUtils.d(TAG, "OrderInfo:" + orderInfo.toString());
            }

            return tmpOrderInfoList;
        }
    }

    /**
     * Linear search comparing the purchase's developer payload, which createPurchaseIntent set to
     * the order id, against each stored order id. Returns the first match, or null when the list
     * is empty or nothing matches.
     */
    private OrderInfo findOrderByPurchase(InAppPurchaseData inAppPurchaseDataBean) {
        String developerPayload = inAppPurchaseDataBean.getDeveloperPayload();
        if (orderInfoList != null && orderInfoList.size() > 0) {
            for (OrderInfo tmpOrderInfo : orderInfoList) {
                if (developerPayload.equals(tmpOrderInfo.getOrderId())) {
                    return tmpOrderInfo;
                }
            }
        }
        return null;
    }

    /**
     * 获取 inAppPurchaseData 和 inAppDataSignature
     */
    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        // The two maps are tried first. When either value is empty, both are taken from the
        // order's signature JSON instead, as happens after a restart when the maps start empty.
        // Keys missing from that JSON come back as empty strings.
        String orderId = orderInfo.getOrderId();
        try {
            String inAppPurchaseData = appPurchaseDataMap.get(orderId);
            String inAppDataSignature = appDataSignatureMap.get(orderId);
            if (TextUtils.isEmpty(inAppPurchaseData) || TextUtils.isEmpty(inAppDataSignature)) {
                String signature = orderInfo.getSignature();
                JSONObject json = new JSONObject(signature);
                inAppPurchaseData = json.optString("inAppPurchaseData");
                inAppDataSignature = json.optString("inAppDataSignature");
            }
            Map<String, String> jfQueryOrderInfoMap = new HashMap<>();
            jfQueryOrderInfoMap.put("inAppPurchaseData", inAppPurchaseData);
            jfQueryOrderInfoMap.put("inAppDataSignature", inAppDataSignature);
            return jfQueryOrderInfoMap;
        } catch (Exception e) {
            savePayClientLog(null, "getJfQueryOrderlMap", null, null, 0, orderInfo);
        }
        return null;
    }

    /**
     * Must be forwarded from the host activity's onActivityResult; other request codes are ignored
     * and resultCode is never read. Both branches act only on mOrder, so a result applies to
     * whichever order was last stored there.
     */
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAY_LOGIN_REQUESTCODE) {
            // 处理onFailure中调用status.startResolutionForResult拉起华为登录页面返回的结果
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            String rawMsg = IapClientHelper.parseRespMessageFromIntent(data);
            UniSdkUtils.d(TAG, "onActivityResult, returnCode: " + returnCode);
            // Code 0 means sign-in succeeded. The same order is then retried from the
            // purchase-intent step, without repeating the environment check.
            if (returnCode == 0) {
                createPurchaseIntent(mOrder);
            } else {
                // 登录失败，推送支付失败
                if (mOrder != null) {
                    mOrder.setOrderStatus(3);
                    sdk.checkOrderDone(mOrder);
                    savePayClientLog(null, "onActivityResult", "hwpaye_09", rawMsg, returnCode, mOrder);
                }
            }
        } else if (requestCode == PAY_REQUESTCODE) {
            // 处理拉起支付页面返回的结果
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            String rawMsg = IapClientHelper.parseRespMessageFromIntent(data);
            // Every payment-screen result is logged once with its raw code before any checks run.
            savePayClientLog("hwpaycallback", "onActivityResult", "hwpaycallback", rawMsg, returnCode, mOrder);
            if (data == null) {
                UniSdkUtils.d(TAG, "data is null");
                savePayClientLog(null, "onActivityResult", "hwpaye_11", rawMsg, returnCode, mOrder);
                if (mOrder != null) {
                    mOrder.setOrderStatus(3);
                    sdk.checkOrderDone(mOrder);
                }
                return;
            }
            // Purchase data and signature are read from the intent. A parse failure leaves the
            // bean null, which matters only in the success case.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(myCtx).parsePurchaseResultInfoFromIntent(data);
            String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
            InAppPurchaseData inAppPurchaseDataBean = null;
            try {
                inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            } catch (Exception e) {
                savePayClientLog(null, "onActivityResult", "hwpaye_12", rawMsg, returnCode, mOrder);
            }
            if (inAppPurchaseDataBean == null) {
                UniSdkUtils.d(TAG, "purchase is null");
                savePayClientLog(null, "onActivityResult", "hwpaye_13", rawMsg, returnCode, mOrder);
            }
            // The switch uses the return code from PurchaseResultInfo, while the logs carry the
            // one parsed by IapClientHelper.
            int code = purchaseResultInfo.getReturnCode();
            UniSdkUtils.d(TAG, "code:" + code);
            switch (code) {
                // Success is accepted only when an order is in flight, the purchase data parses,
                // its developer payload equals the order id, and both data and signature are
                // non-empty. Any failed check ends the order with status 3, except a missing
                // order, which only logs.
                case 0:
                    // 支付成功
                    if (mOrder == null) {
                        savePayClientLog(null, "onActivityResult", "hwpaye_15", rawMsg, returnCode, null);
                        return;
                    }
                    if (inAppPurchaseDataBean == null) {
                        savePayClientLog(null, "onActivityResult", "hwpaye_14", rawMsg, returnCode, mOrder);
                        mOrder.setOrderStatus(3);
                        sdk.checkOrderDone(mOrder);
                        return;
                    }
                    if (!mOrder.getOrderId().equals(inAppPurchaseDataBean.getDeveloperPayload())) {
                        savePayClientLog(null, "onActivityResult", "hwpaye_16", rawMsg, returnCode, mOrder);
                        if (mOrder != null) {
                            mOrder.setOrderStatus(3);
                            sdk.checkOrderDone(mOrder);
                        }
                        return;
                    }

                    String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
                    if (TextUtils.isEmpty(inAppPurchaseData) || TextUtils.isEmpty(inAppDataSignature)) {
                        savePayClientLog(null, "onActivityResult", "hwpaye_17", rawMsg, returnCode, mOrder);
                        if (mOrder != null) {
                            mOrder.setOrderStatus(3);
                            sdk.checkOrderDone(mOrder);
                        }
                        return;
                    }
                    // Kept both in the maps and in the signature JSON, so getJfQueryOrderlMap and
                    // consumeOwnedPurchase can find the data by order id either way.
                    appPurchaseDataMap.put(mOrder.getOrderId(), inAppPurchaseData);
                    appDataSignatureMap.put(mOrder.getOrderId(), inAppDataSignature);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("inAppPurchaseData", inAppPurchaseData);
                        jsonObject.put("inAppDataSignature", inAppDataSignature);
                        mOrder.setSignature(jsonObject.toString());
                    } catch (Exception e) {
                    }
                    // The order stays in orderInfoList at status 2; it is removed only when
                    // consumeOwnedPurchase succeeds for it.
                    mOrder.setOrderStatus(2);
                    sdk.checkOrderDone(mOrder);
                    break;
                case 60000:
                    // 用户取消支付
                    if (mOrder != null) {
                        // A cancelled order ends with status 11 and is dropped from the persisted
                        // list. mOrder is cleared only when the order was found in the list.
                        mOrder.setOrderStatus(11);
                        sdk.checkOrderDone(mOrder);
                        savePayClientLog(null, "onActivityResult", "hwpay_cancel", rawMsg, returnCode, mOrder);

                        if (orderInfoList != null && orderInfoList.contains(mOrder)) {
                            orderInfoList.remove(mOrder);
                            saveOrderInfoListAsync();
                            mOrder = null;
                        }
                    }
                    break;
                // As with a failed intent creation, these codes hand mOrder to
                // obtainOwnedPurchases instead of finishing it here.
                case -1:
                    // 支付失败
                case 60005:
                case 60051:
                    //  商品已拥有，不能重复购买
                    obtainOwnedPurchases(getPriceType(mOrder), mOrder);
                    break;
                // Any other code leaves mOrder unfinished, and checkOrderDone is not called.
                default:
                    break;
            }
        }
    }

    /**
     * 查询相关商品计价点信息
     *
     * @param priceType         0：消耗型商品  1: 非消耗型商品  2:订阅型商品
     * @param productIds        计价点列表
     * @param queryProductRawID true：以JSON通过extendFuncCall回调，false：回调SkuDetailsInfo列表
     */
    public void obtainProductInfo(int priceType, List<String> productIds, final boolean queryProductRawID) {
        // Declared final so both listeners can hand it to querySkuDetailsDone; on failure it is
        // still empty.
        final List<SkuDetailsInfo> skuDetailsInfoList = new ArrayList<>();
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIds);
        Task<ProductInfoResult> task = Iap.getIapClient(myCtx).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                List<ProductInfo> productList = result.getProductInfoList();
                JSONArray jsonArray = new JSONArray();
                // In raw mode each product becomes a JSON object with productNo, microsPrice,
                // price, currency, productName and productDesc. In list mode it becomes a
                // SkuDetailsInfo carrying the price type and micro price as strings.
                for (int i = 0; i < productList.size(); i++) {
                    ProductInfo prod = productList.get(i);
                    if (queryProductRawID) {
                        String productNo = prod.getProductId();
                        long microsPrice = prod.getMicrosPrice();
                        String price = prod.getPrice();
                        String currency = prod.getCurrency();
                        String productName = prod.getProductName();
                        String productDesc = prod.getProductDesc();
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("productNo", productNo);
                            obj.put("microsPrice", microsPrice);
                            obj.put("price", price);
                            obj.put("currency", currency);
                            obj.put("productName", productName);
                            obj.put("productDesc", productDesc);

                            // Putting at index i keeps the array in product order. If building one
                            // object throws, its slot is filled with null once a later index is
                            // put.
                            jsonArray.put(i, obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        SkuDetailsInfo skuDetailsInfo = new SkuDetailsInfo(prod.getProductId(), String.valueOf(prod.getPriceType()), prod.getPrice(),
                                String.valueOf(prod.getMicrosPrice()), prod.getCurrency(), prod.getProductName(), prod.getProductDesc());
                        skuDetailsInfoList.add(skuDetailsInfo);
                    }
                }
                if (queryProductRawID) {
                    querySkuDetailsCallback(jsonArray.toString());
                } else {
                    sdk.querySkuDetailsDone(skuDetailsInfoList);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("obtainProductInfo", e);
                savePayClientLog(null, "obtainProductInfo", "onFailure", HuaweiSDKUtil.getApiMsg(e), HuaweiSDKUtil.getApiStatusCode(e), null);
                // Raw mode reports failure as an empty result string and list mode as an empty
                // list, so the host gets a callback either way.
                if (queryProductRawID) {
                    querySkuDetailsCallback("");
                } else {
                    sdk.querySkuDetailsDone(skuDetailsInfoList);
                }
            }
        });
    }

    /**
     * Wraps the result as {"methodId":"querySkuDetails","result":msg} and passes the string to the
     * host's extendFuncCall. The product array arrives as a string value, not as a nested array.
     */
    private void querySkuDetailsCallback(String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("methodId", "querySkuDetails");
            obj.put("result", msg);

            sdk.extendFuncCall(obj.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 消耗一个消耗型商品
     */
    public void consumeOwnedPurchase(final OrderInfo orderInfo) {
        // Purchase data is looked up in this order: the in-memory map, the passed order's
        // signature JSON, then the signature of the stored order with the same id. The first
        // non-empty one is used.
        String inAppPurchaseData = appPurchaseDataMap.get(orderInfo.getOrderId());
        if (TextUtils.isEmpty(inAppPurchaseData)) {
            String signature = orderInfo.getSignature();
            if (TextUtils.isEmpty(signature)) {
                if (orderInfoList != null && orderInfoList.size() > 0) {
                    OrderInfo tmpOrderInfo = null;
                    for (OrderInfo item : orderInfoList) {
                        if (orderInfo.getOrderId().equals(item.getOrderId())) {
                            tmpOrderInfo = item;
                            break;
                        }
                    }
                    if (tmpOrderInfo != null) {
                        signature = tmpOrderInfo.getSignature();
                    }
                }
            }
            // With no signature found anywhere, nothing is consumed and only a log entry is
            // written.
            if (TextUtils.isEmpty(signature)) {
                savePayClientLog(null, "consume", "signatureNull", null, 0, orderInfo);
                return;
            }

            try {
                inAppPurchaseData = new JSONObject(signature).optString("inAppPurchaseData");
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(inAppPurchaseData)) {
            savePayClientLog(null, "consume", "inAppPurchaseDataNull", null, 0, orderInfo);
            return;
        }

        // If the data fails to parse, the token stays empty and the consume request is still sent
        // with it.
        String purchaseToken = "";
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        } catch (Exception e) {
        }

        UniSdkUtils.d(TAG, "consumeOwnedPurchase purchaseToken : " + purchaseToken);
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient((Activity) myCtx).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                UniSdkUtils.d(TAG, "consumeOwnedPurchase onSuccess");
                // Only a successful consume drops the matching order from the list and rewrites
                // the file. A failed consume leaves the order there, so it can still be found by
                // order id.
                if (orderInfoList.size() > 0) {
                    OrderInfo tmpOrderInfo = null;
                    for (OrderInfo item : orderInfoList) {
                        if (!TextUtils.isEmpty(item.getOrderId()) && item.getOrderId().equals(orderInfo.getOrderId())) {
                            tmpOrderInfo = item;
                            break;
                        }
                    }
                    if (tmpOrderInfo != null) {
                        orderInfoList.remove(tmpOrderInfo);
                        saveOrderInfoListAsync();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("consumeOwnedPurchase", e);
                savePayClientLog(null, "consumeOwnedPurchase", "onFailure", HuaweiSDKUtil.getApiMsg(e), HuaweiSDKUtil.getApiStatusCode(e), null);
            }
        });
    }

    /**
     * @param orderInfo 根据渠道商品类型获取priceType【0：消耗型（默认） 1：非消耗型 2：订阅型】
     */
    public int getPriceType(OrderInfo orderInfo) {
        // Maps the order's goods type for the current channel to an IAP price type: 5 gives 1, 8
        // gives 2, and any other value, a missing entry or a null map gives 0. For example,
        // channelGoodsTypes {channel: 5} gives 1, and a null order also gives 0.
        if (orderInfo == null) {
            return 0;
        }
        int priceType = 0;
        Map<String, Integer> channelGoodsTypes = orderInfo.getChannelGoodsTypes();
        if (channelGoodsTypes != null) {
            if ((channelGoodsTypes.get(sdk.getChannel()) != null) && (5 == channelGoodsTypes.get(sdk.getChannel()))) {
                priceType = 1; //5==NON_CONSUMABLE
            } else if ((channelGoodsTypes.get(sdk.getChannel()) != null) && (8 == channelGoodsTypes.get(sdk.getChannel()))) {
                priceType = 2; //8==SUBSCRIPTION
            }
        }
        return priceType;
    }

    /**
     * Clears only in-memory state. The order file on disk is kept, so init reloads it next time.
     */
    public void exit() {
        appPurchaseDataMap.clear();
        appDataSignatureMap.clear();
        orderInfoList.clear();
        currencyMap.clear();
    }

    /**
     * 查询商品的pair（id，currency）
     */
    public void ntCheckOrder(final OrderInfo orderInfo, final String pid) {
        // When the currency for pid is already cached, the host's superCheckOrder runs at once.
        // Otherwise a single-product query runs first, and superCheckOrder follows it on both
        // success and failure, so the check goes on even when the currency stays unknown.
        UniSdkUtils.d(TAG, "begin ntCheckOrder ... ");

        if (currencyMap.containsKey(pid)) {
            sdk.superCheckOrder(orderInfo);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> skus = new ArrayList<String>();

                    skus.add(pid);

                    ProductInfoReq req = new ProductInfoReq();
                    // The query uses the order's price type, so the product is looked up under the
                    // same type it is sold with.
                    int priceType = getPriceType(orderInfo);
                    req.setPriceType(priceType);
                    req.setProductIds(skus);
                    UniSdkUtils.d(TAG, "obtainProductInfo,skus = " + pid + ", price = " + priceType);
                    Task<ProductInfoResult> task = Iap.getIapClient(myCtx).obtainProductInfo(req);
                    task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                        @Override
                        public void onSuccess(ProductInfoResult result) {
                            if (result != null) {
                                List<ProductInfo> productList = result.getProductInfoList();
                                if (productList != null && productList.size() > 0) {
                                    ProductInfo productInfo = result.getProductInfoList().get(0);
                                    // Only the first product returned is cached, under the pid
                                    // argument. getClientCnyByOrder looks it up by its own
                                    // resolved pid, so callers must pass that same id here.
                                    currencyMap.put(pid, productInfo.getCurrency());
                                    UniSdkUtils.d(TAG, String.format("obtainProductInfo onSuccess <%s : %s>", pid, productInfo.getCurrency()));
                                }
                            }
                            sdk.superCheckOrder(orderInfo);

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            HuaweiSDKUtil.printException("obtainProductInfo", e);
                            sdk.superCheckOrder(orderInfo);
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * 获取商品的货币类型
     */
    public String getClientCnyByOrder(OrderInfo orderInfo) {
        // Resolves the product id the same way createPurchaseIntent does and returns the cached
        // currency, or null when ntCheckOrder has stored none for that id.
        String productID = (String) orderInfo.getSdkPids().get(sdk.getChannel());
        if (TextUtils.isEmpty(productID)) {
            productID = orderInfo.getProductId();
        }

        return currencyMap.get(productID);
    }

}
