/*
 * Looks up a device advertising identifier at startup and stores it under the MSA_OAID and OAID
 * properties, both on this channel and on the SdkMgr instance. init does the work on a new thread:
 * it asks the HMS AdvertisingIdClient first, and falls back to the MSA SDK through getOaid if that
 * call throws, reports limited ad tracking, or returns FALSE_OAID. The MSA SDK hands its answer to
 * OnSupport, and finishInit(0) is posted to the UI thread without waiting for that callback. A
 * binder path reads the id from the Google Play services advertising id service through
 * AdvertisingConnection and AdvertisingInterface, and a cached package check tells whether Play
 * services and the store app are installed. Login, logout and order methods do nothing.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

public class SdkHmsOaid extends SdkBase implements IIdentifierListener {

    private final static String CHANNEL = "hms_oaid";

    private static final String TAG = "SdkHmsOaid";
    private static final String VERSION = "3.4.79.301";

    /**
     * Set once hasInstalledGooglePlayServices has run, whatever its outcome, so the package
     * lookups happen at most once per instance.
     */
    private boolean mHasCheckedGms = false;
    private boolean mHasInstalledGms = false;

    public SdkHmsOaid(Context ctx) {
        super(ctx);
        setFeature ( "INNER_MODE_SECOND_CHANNEL", true ); // 第二渠道
        setFeature ( "INNER_MODE_NO_PAY", true );	// 无支付
    }

    /**
     * Lets the static AdvertisingInterface reach a live channel instance so it can copy the id
     * into that instance's properties; when this is null or its referent has been collected, only
     * SdkMgr receives the id.
     */
    private static WeakReference<SdkHmsOaid> singleRef = null;

    /**
     * An id equal to this constant is treated like limited ad tracking, so init falls back to the
     * MSA SDK instead of storing it.
     */
    private static final String FALSE_OAID = "00000000-0000-0000-0000-000000000000";

    @Override
    public void init(final OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");

        // The HMS lookup runs off the calling thread, and finishInit is posted back to the UI
        // thread once the lookup or its fallback has returned.
        new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(myCtx);
                    UniSdkUtils.i(TAG, "info id=" + adInfo.getId() + ", isLimitAdTrackingEnabled=" + adInfo.isLimitAdTrackingEnabled());
                    final String adId = adInfo.getId();
                    boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                    // For example, an id with limit tracking false is stored at once, while limit
                    // tracking true, or the sentinel id, sends control to getOaid and stores
                    // nothing here.
                    if (limitAdTracking || FALSE_OAID.equals(adId)) {
                        getOaid();
                    } else {
                        // The same id goes under two keys in two places, SdkMgr and this channel,
                        // matching what OnSupport writes for the MSA path.
                        SdkMgr.getInst().setPropStr("MSA_OAID", adId);
                        setPropStr("MSA_OAID", adId);

                        SdkMgr.getInst().setPropStr("OAID", adId);
                        setPropStr("OAID", adId);
                    }
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "getAdvertisingIdInfo Exception: " + e.toString());
                    getOaid();
                }
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.finishInit(0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the MSA SDK with this object as listener and logs its return code; the id itself
     * arrives only through OnSupport, and any throwable is logged so init still reaches
     * finishInit.
     */
    private void getOaid() {
        try {
            int code = initMsaSdk(myCtx);
            // Each known code is only logged; no branch retries or changes state.
            switch (code) {
                case 1008611:
                    UniSdkUtils.i(TAG, "manufacturer  not support");
                    break;
                case 1008612:
                    UniSdkUtils.i(TAG, "device not support");
                    break;
                case 1008613:
                    UniSdkUtils.i(TAG, "fail to load config");
                    break;
                case 1008614:
                    UniSdkUtils.i(TAG, "result delay(async)");
                    break;
                case 1008615:
                    UniSdkUtils.e(TAG, "call error");
                    break;
                default:
                    UniSdkUtils.i(TAG, "I don't know what the f__k it is. Not support??");
                    break;
            }
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, t.getMessage());
        }


    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /**
     * Returns 0 when InitSdk throws, which getOaid then logs under its default branch.
     */
    private int initMsaSdk(Context context) {
        int code = 0;
        try {
            code = MdidSdkHelper.InitSdk(context, true, this);
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, t.getMessage());
        }
        return code;
    }

    /**
     * Callback from the MSA SDK: when support is reported and a supplier is present, the OAID it
     * returns is stored under both keys without an emptiness check; otherwise nothing is written.
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        try {
            UniSdkUtils.i(TAG, "OnSupport: " + isSupport + "/" + supplier);
            if (!isSupport || supplier == null) {
                UniSdkUtils.i(TAG, "api not support");
                return;
            }

            //OAID
            String oaid = supplier.getOAID();
            UniSdkUtils.i(TAG, "OAID: " + oaid);
            SdkMgr.getInst().setPropStr("MSA_OAID", oaid);
            setPropStr("MSA_OAID", oaid);

            SdkMgr.getInst().setPropStr("OAID", oaid);
            setPropStr("OAID", oaid);

        } catch (Throwable t) {
            UniSdkUtils.e(TAG, t.getMessage());
        }

    }

    @Override
    public void openManager() {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    /**
     * True only if Play services and the store app both resolve through PackageInfo and
     * ApplicationInfo; the first lookup that throws leaves the cached result false.
     */
    private boolean hasInstalledGooglePlayServices() {
        if (!mHasCheckedGms) {
            try {
                PackageManager pm = myCtx.getPackageManager();
                PackageInfo gmsPackage = pm.getPackageInfo("com.google.android.gms", 0);
                UniSdkUtils.i(TAG, "gms pkgInfo: " + gmsPackage);
                ApplicationInfo gmsApp = pm.getApplicationInfo("com.google.android.gms", 0);
                UniSdkUtils.i(TAG, "gms appInfo: " + gmsApp);
                PackageInfo storePackage = pm.getPackageInfo("com.android.vending", 0);
                UniSdkUtils.i(TAG, "store pkgInfo: " + storePackage);
                ApplicationInfo storeApp = pm.getApplicationInfo("com.android.vending", 0);
                UniSdkUtils.i(TAG, "store appInfo: " + storeApp);
                mHasInstalledGms = true;
            } catch (Throwable t) {
                // NameNotFoundException or SecurityException
                UniSdkUtils.w(TAG, "Google Play services is missing.");
            }
            mHasCheckedGms = true;
        }
        return mHasInstalledGms;
    }

    /**
     * Binds to the advertising id service, blocks in getBinder until onServiceConnected delivers
     * the binder, reads the id, and unbinds in finally; it must run off the main thread because
     * the platform delivers connection callbacks there, and the id is stored only inside
     * AdvertisingInterface.getId.
     */
    private void getFromBindService() {
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent(
                "com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            if (myCtx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    new AdvertisingInterface(connection.getBinder()).getId();
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    myCtx.unbindService(connection);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * {@link ServiceConnection} that hands the connected {@link IBinder} to the
     * caller of {@link #getBinder()} through a {@link LinkedBlockingQueue}.
     * The binder can be taken only once.
     */
    private static final class AdvertisingConnection implements ServiceConnection {
        boolean retrieved = false;
        /**
         * Capacity one, so the binder is handed across threads once; take in getBinder waits until
         * onServiceConnected has put it.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder getBinder() throws InterruptedException {
            if (this.retrieved) {
                throw new IllegalStateException();
            }
            this.retrieved = true;
            return this.queue.take();
        }
    }

    /**
     * Reads the advertising id and the limit-ad-tracking flag from the
     * advertising id service binder and stores the id as OAID.
     */
    private static final class AdvertisingInterface implements IInterface {
        private IBinder binder;

        AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        /**
         * Sends transaction 1 to read the id string, then transaction 2 with an extra int 0 to
         * read the limit flag; readException rethrows a remote failure, which is caught, so id may
         * stay null and the flag false.
         */
        void getId() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id = null;
            boolean limitAdTrackingEnabled = false;

            try {
                data.writeInterfaceToken(
                        "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");

                this.binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();

                data.writeInt(0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTrackingEnabled = 0 != reply.readInt();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }

            UniSdkUtils.i(TAG, "id:" + id + " / limit:" + limitAdTrackingEnabled);
            // For example, a non-empty id with limit false is stored under both keys, while an
            // empty id or limit true stores nothing.
            if (!TextUtils.isEmpty(id) && !limitAdTrackingEnabled) {
                SdkMgr.getInst().setPropStr("MSA_OAID", id);
                SdkMgr.getInst().setPropStr("OAID", id);
                // The referent is re-read through get each time rather than kept in a local.
                if (null != singleRef && null != singleRef.get()){
                    singleRef.get().setPropStr("MSA_OAID", id);
                    singleRef.get().setPropStr("OAID", id);
                }
            }
        }
    }
}
