/*
 * Resolves one task's domain by running an HTTP-based lookup and, when the task's httpDnsOnly is
 * "false", a system DNS lookup alongside it, then merges both outcomes into one code for the
 * task's callback. call() starts a watchdog timer and the optional DNS thread, then picks a server
 * list from the AnyCast config by the task's oversea flag and hands its head to exec. exec uses
 * the HTTPDNS service when oversea is "0" and a DNS-over-HTTPS query otherwise; a failed DoH
 * answer falls back to HTTPDNS, and a failed HTTPDNS reply moves on to the next server. Each
 * branch reports through onCallBack, which sums branch codes and calls onResult once the expected
 * number has arrived; the timer may call onResult first. mResult, mHttpdnsCode and the finish
 * counter are shared between threads and guarded by the object lock.
 */
package com.netease.ntunisdk.httpdns;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;
import com.netease.ntunisdk.httpdns.net.DohRequest;
import com.netease.ntunisdk.httpdns.net.NetHttpdnsRequest;
import com.netease.ntunisdk.httpdns.net.NetProxy;
import com.netease.ntunisdk.httpdns.net.NetRequest;
import com.netease.ntunisdk.httpdns.net.NetResponseHandler;
import com.netease.ntunisdk.httpdns.utils.LogUtil;
import com.netease.ntunisdk.httpdns.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance serves one task; setmParentTask must be called before call(), since nearly every
 * method reads the task without a null check.
 */
public class Call implements Callable<Integer> {

    public final static String TAG = "Call";

    /**
     * Supplies domain, timeout in seconds, oversea flag, httpDnsOnly switch, credentials and the
     * final callback.
     */
    private Task mParentTask = null;

    /**
     * Candidate servers; the head is the one in use, and the handler removes it on a non-200 reply
     * before trying the next.
     */
    private ArrayList<String> httpdnsIps;

    /**
     * Collects the domain, system DNS addresses and the HTTP lookup answer, and is handed to the
     * task callback.
     */
    private Result mResult = new Result();

    /**
     * Number of branches reported since the last onResult, which resets it to 0.
     */
    private int mHasFinishCount = 0;

    /**
     * Running sum of branch codes: system DNS gives 1000 (found) or 10000 (none), HTTP lookup
     * gives 10 (ok) or 100 (failed), so each decimal position records one branch, e.g. 1000 + 10 =
     * 1010.
     */
    private int mHttpdnsCode = 0;

    /**
     * Set only by the watchdog; once true, onCallBack stores the final code but no longer calls
     * onResult.
     */
    private boolean mIsTimeout = false;

    private boolean mIsCallBack = false;

    private boolean mFinish = false;

    private Timer mTimer;

    /**
     * Watchdog run on the Timer thread after the task timeout; takes the same lock as onCallBack,
     * and if nothing has been reported yet it reports whatever partial sum exists.
     */
    TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            synchronized (Call.this) {
                LogUtil.i("Call [mTask] start");
                if (!mIsCallBack) {
                    LogUtil.i("Call [mTask] 任务超时，回调");
                    mIsTimeout = true;
                    onResult();
                } else {
                    LogUtil.i("Call [mTask] 任务未超时");
                }
            }
        }
    };
    /**
     * Returns 1 if setup throws and 0 otherwise, without waiting; results arrive later through
     * onCallBack on other threads.
     */
    @Override
    public Integer call() throws Exception {
        try {
            LogUtil.i("Call [call] 执行任务");
            LogUtil.i("Call [call] timeout = " + mParentTask.getmTimeout());
            mTimer = new Timer();
            // The task timeout is in seconds, so 5 becomes a 5000 ms delay.
            mTimer.schedule(mTask, mParentTask.getmTimeout() * 1000);
            LogUtil.i("thread id=" + Thread.currentThread().getId() + ", taskId=" + mParentTask.getmTaskId());
            LogUtil.i("Call [call] mParentTask=" + mParentTask.toString());
            mResult.addDomain(mParentTask.getmDomain());
            // This thread does work only when httpDnsOnly is exactly "false"; in any other case it
            // ends at once and onCallBack expects a single report.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    String httpDnsOnly = mParentTask.getmHttpDnsOnly();
                    LogUtil.i("Call [call] httpDnsOnly="+httpDnsOnly);
                    JSONObject localDns = new JSONObject();
                    if(!TextUtils.isEmpty(httpDnsOnly) &&  httpDnsOnly.equals("false")){
                        LogUtil.i("Call [call] 执行dns解析 start");
                        ArrayList<String> dnsIpsList = Utils.dns(mParentTask.getmDomain());

                        JSONArray dnsIpArray = new JSONArray();
                        if (dnsIpsList != null && dnsIpsList.size() > 0) {
                            LogUtil.i("Call [call] 执行dns解析 dnsIpsList=" + dnsIpsList.toString());
                            for (int i = 0; i < dnsIpsList.size(); i++) {
                                dnsIpArray.put(dnsIpsList.get(i));
                            }
                        }

                        // addrs is added only when at least one address came back; its presence
                        // decides 1000 versus 10000 below.
                        if (dnsIpArray.length() > 0) {
                            try {
                                localDns.put("addrs", dnsIpArray);
                            } catch (JSONException e) {
                                LogUtil.i("Call [call] 执行dns解析 JSONException=" + e.toString());
                                e.printStackTrace();
                            }
                        }

                        // The DNS entry is added even when empty, so the result always carries it
                        // in this mode.
                        mResult.addDnsIps(localDns);

                        mResult.setmDomain(mParentTask.getmDomain());
                        mResult.setmTaskId(mParentTask.getmTaskId());
                        mResult.setmCall(Call.this);
                        if (localDns.has("addrs")) {
                            // dns positive
                            onCallBack(1000);
                        } else {
                            // dns negative
                            onCallBack(10000);
                        }
                    }
                }
            });
            t.setName("dnsThread");
            t.start();
            LogUtil.i("Call [call] httpdnsThread start");
            httpdnsIps = new ArrayList<>();
            LogUtil.i("Call [call] use configContent");
            String configContent = AnyCastProxy.getInstance().getConfigContent();
            if (!TextUtils.isEmpty(configContent)) {
                try {
                    JSONObject configJson = new JSONObject(configContent);
                    LogUtil.i("Call [call] configJson="+configJson.toString() + ", HttpDNSProxy.getInstance().getmArea()=" + mParentTask.getmOversea());
                    // An empty oversea flag leaves the server list empty; "0" reads the "mainland"
                    // array and any other value the "oversea" array.
                    if(!TextUtils.isEmpty(mParentTask.getmOversea())){
                        if("0".equals(mParentTask.getmOversea())){
                            if (configJson.has("mainland")) {
                                JSONArray mainLandArray = configJson.optJSONArray("mainland");
                                if (mainLandArray != null && mainLandArray.length() > 0){
                                    for (int i = 0; i < mainLandArray.length(); i++) {
                                        httpdnsIps.add(mainLandArray.optString(i));
                                    }
                                }
                            }
                        }else{
                            if (configJson.has("oversea")) {
                                JSONArray overSeaArray = configJson.optJSONArray("oversea");
                                if (overSeaArray != null && overSeaArray.length() > 0){
                                    for (int i = 0; i < overSeaArray.length(); i++) {
                                        httpdnsIps.add(overSeaArray.optString(i));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed config is only logged; the empty list then leads to the failure
                    // report below.
                    LogUtil.i("Call [call] Exception=" + e);
                }
            }

            // No servers means the HTTP branch reports failure 100 at once and the next block
            // skips exec.
            if (httpdnsIps == null || httpdnsIps.size() <= 0) {
                LogUtil.i("Call [call] ip错误");
                onCallBack(100);
            }
            LogUtil.i("Call [call] httpdnsIps="+httpdnsIps.toString());
            if (httpdnsIps != null && httpdnsIps.size() > 0) {
                LogUtil.i("Call [call] 执行httpdns解析 start");
                // Only the first server is tried here; the handler walks through the rest on
                // failure.
                exec(httpdnsIps.get(0));
                LogUtil.i("Call [call] 执行httpdns解析 end");
            }
        } catch (Exception e){
            LogUtil.i("Call [call] Exception=" + e.toString());
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     * Runs the lookup on its own thread; with an empty oversea flag nothing is sent and no HTTP
     * report is made, so only the watchdog ends the call.
     */
    private void exec(final String ip) {
        if (TextUtils.isEmpty(ip) || mParentTask == null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                //选择线路
                String oversea = mParentTask.getmOversea();
                if(!TextUtils.isEmpty(oversea)){
                    //国内线路走httpdns服务
                    if("0".equals(oversea)){
                        execHttpDns(ip);
                    }else{
                        //海外线路调用doh
                        execDoh(ip);
                    }
                }
            }
        });
        t.setName("httpdnsThread");
        t.start();
    }


    /**
     * Builds a JSON query for A records against the public Google resolver, with connect and read
     * timeouts of the task timeout in milliseconds.
     */
    private void execDoh(final String ip){
        LogUtil.i("Call [call] doh start");
        HashMap<String,String> params = new HashMap<>();
        params.put("name",mParentTask.getmDomain());
        params.put("type","a");
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://dns.google/resolve");
        String urlParamsStr = Utils.encodeQs(params);
        if(!TextUtils.isEmpty(urlParamsStr)){
            urlBuilder.append("?");
            urlBuilder.append(urlParamsStr);
        }
        String domain = mParentTask.getmDomain();
        String url = urlBuilder.toString();
        HashMap<String, Object> header = new HashMap<>();
        header.put("Accept", "application/dns-json");

        NetRequest request = new DohRequest(url,header);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("domain", domain);
        request.setmParams(queryParams);
        int timeOut = mParentTask.getmTimeout() * 1000;
        request.setmConnectTimeOut(timeOut);
        request.setmReadTimeOut(timeOut);
        LogUtil.i("Call [execDoh] request="+request.toString());
        LogUtil.saveClientLog("func","httpdns","step","httpdns_doh_start","httpdns_version","1.4.0","raw_info", request.toJSONString());
        request.setmNetResponseHandler(new NetResponseHandler() {
            @Override
            public void onHandle(int code, String content) {
                LogUtil.i("Call [onCallBack] doh result: code="+code+", content="+content);

                LogUtil.saveClientLog("func","httpdns","step","httpdns_doh_done","httpdns_version","1.4.0","httpdns_code", String.valueOf(code),"raw_info", TextUtils.isEmpty(content)?"{}":content);
                // Only handler code 10 with non-empty content is parsed; every other outcome falls
                // through to HTTPDNS below.
                if(code == 10 && !TextUtils.isEmpty(content)){
                    try {
                        JSONObject json = (JSONObject) new JSONTokener(content).nextValue();
                        // ttl starts at 10 and takes the largest TTL of the kept records, e.g.
                        // TTLs 30 and 60 give 60; records without a TTL count as 10.
                        int ttl = 10;
                        JSONArray answerArray = new JSONArray();
                        JSONArray resultArray = json.optJSONArray("Answer");
                        for (int i = 0; i < resultArray.length(); i++) {
                            // ipv6 AAAA type = 28
                            // ipv4 A    type = 1
                            JSONObject eachData = resultArray.getJSONObject(i);
                            int type = eachData.optInt("type");
                            String data = eachData.optString("data");
                            // Only type 1 (IPv4) records with data are kept; AAAA and other types
                            // are skipped.
                            if (!TextUtils.isEmpty(data) && (type == 1)) {
                                ttl = Math.max(ttl, eachData.optInt("TTL", 10));
                                answerArray.put(data);
                            }
                        }
                        JSONObject result = new JSONObject();
                        result.put("ttl", ttl);
                        result.put("ip_from", "doh");
                        result.put("addrs",answerArray);
                        if (result.has("domain")) {
                            result.remove("domain");//返回数据去掉域名字段
                        }
                        // Stored and reported as 10 even if no A record matched, leaving addrs
                        // empty.
                        mResult.addHttpDnsIps(result);
                        onCallBack(code);
                        return;
                    } catch (Exception e) {
                    }
                }
                // Reached on a non-10 code, empty content or any parse error, including a missing
                // Answer array; retries the same domain through HTTPDNS with the same server.
                execHttpDns(ip);
            }
        });
        NetProxy.getInstance().sendRequest(request);
    }

    private void execHttpDns(String ip) {
        LogUtil.i("Call [execHttpdns] 执行httpdns解析");
        String url = "https://" + ip + "/v2/";
        HashMap<String, Object> header = new HashMap<>();
        header.put("AUTH-TOKEN", mParentTask.getmToken());
        header.put("AUTH-PROJECT", mParentTask.getmProjectCode());
        // X-NTES-PROJECT carries the task's appid only when the JF game id is the literal string
        // "null" and appid is non-empty; otherwise it carries the JF game id.
        if(HttpDNSProxy.getInstance().getmJFGameId().equals("null") && !TextUtils.isEmpty(mParentTask.getmAppid())){
            header.put("X-NTES-PROJECT", mParentTask.getmAppid());
        }else{
            header.put("X-NTES-PROJECT", HttpDNSProxy.getInstance().getmJFGameId());
        }
        header.put("X-NTES-SDK", mParentTask.getmSource());
        // The URL targets the server IP; the host name is passed separately, the mainland name by
        // default and the other name for any non-"0" oversea flag.
        String host = "httpdns.nie.netease.com";
        String oversea = mParentTask.getmOversea();
        if (TextUtils.isEmpty(oversea)) {
        } else if ("0".equals(oversea)) {
            host = "httpdns.nie.netease.com";
            LogUtil.i("Call [execHttpdns] 执行httpdns解析 host="+host);
        } else {
            host = "httpdns.nie.easebar.com";
            LogUtil.i("Call [execHttpdns] 执行httpdns解析 host="+host);
        }
        NetRequest request = new NetHttpdnsRequest(url,host, "GET", header, null);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("domain", mParentTask.getmDomain());
        request.setmParams(queryParams);
        int timeOut = mParentTask.getmTimeout() * 1000;
        request.setmConnectTimeOut(timeOut);
        request.setmReadTimeOut(timeOut);
        LogUtil.i("Call [execHttpdns] request="+request.toString());
        LogUtil.saveClientLog("func","httpdns","step","httpdns_server_start","httpdns_version","1.4.0","raw_info", request.toJSONString());
        request.setmNetResponseHandler(handler);
        NetProxy.getInstance().sendRequest(request);
    }

    /**
     * Shared by every HTTPDNS request of this call, so each retry reports through the same path.
     */
    NetResponseHandler handler = new NetResponseHandler() {
        @Override
        public void onHandle(int code, String content) {
            LogUtil.i("Call [handler] [onHandle] code=" + code +", info="+content);

            LogUtil.saveClientLog("func","httpdns","step","httpdns_server_done","httpdns_version","1.4.0","httpdns_code", String.valueOf(code),"raw_info", TextUtils.isEmpty(content)?"{}":content);
            // On HTTP 200, parsed JSON gives 10 unless it holds a "status" field, which makes it
            // 100; empty or unparsable content gives 100 and stores nothing.
            if (200 == code) {
                // empty or unparsable content counts as failure
                int responseCode = 100;
                try {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject contentJo = new JSONObject(content);
                        responseCode = 10;
                        if (contentJo.has("domain")) {
                            contentJo.remove("domain");
                        }
                        if (contentJo.has("status")) {
                            responseCode = 100;
                        }
                        // Tags the answer so a consumer of the result can tell an HTTPDNS answer
                        // from a DoH one.
                        contentJo.put("ip_from","httpdns");
                        LogUtil.i("Call [handler] [onHandle] result=" + contentJo);
                        LogUtil.i("Call [handler] [onHandle] successed");
                        mResult.addHttpDnsIps(contentJo);
                        onCallBack(responseCode);
                        return;
                    }
                } catch (JSONException e) {
                    LogUtil.i("Call [handler] [onHandle] JSONException=" + e);
                }
                onCallBack(responseCode);
            } else {
                //移除列表中第一个
                httpdnsIps.remove(0);
                if (httpdnsIps != null && httpdnsIps.size() > 0) {
                    //用下一个ip执行httpdns解析
                    exec(httpdnsIps.get(0));
                } else {
                    LogUtil.i("Call [handler] [onHandle] failure");
                    onCallBack(100);
                }
            }
        }
    };

    public Task getmParentTask() {
        return mParentTask;
    }

    public void setmParentTask(Task mParentTask) {
        this.mParentTask = mParentTask;
    }

    /**
     * Synchronized so the DNS thread, the HTTP thread and the watchdog cannot interleave the
     * tally.
     */
    public synchronized void onCallBack(int code) {

        LogUtil.i("Call [onCallBack]  start："+ code);
        if (mParentTask == null) {
            return ;
        }
        mHasFinishCount++;
        // 判断需要几个任务回调
        // 如果HTTPDNS_ONLY是false则为2，添加dns解析
        int needFinishCount = 1;
        String httpDnsOnly = mParentTask.getmHttpDnsOnly();
        LogUtil.i("Call [onCallBack] httpDnsOnly="+httpDnsOnly);
        if(!TextUtils.isEmpty(httpDnsOnly) && httpDnsOnly.equals("false")){
            needFinishCount = 2;
        }

        // dns httpdns 合成
        mHttpdnsCode  += code;
        LogUtil.i("Call [onCallBack] mHasFinishCount=" + mHasFinishCount + ", needFinishCount="+needFinishCount+", status:" + 0);
        // Only the exact count finishes; a report arriving after onResult reset the counter starts
        // a new tally.
        if (needFinishCount == mHasFinishCount) {
            //获取status
            int status = 0;
            JSONObject httpJson = null;
            if(mResult.getResult().has("httpdnsips")) {
                httpJson = mResult.getResult().optJSONObject("httpdnsips");
                if (httpJson != null && httpJson.has("status")) {
                    LogUtil.i("Call [onCallBack]  httpdnsips=" + httpJson.toString());
                    status = httpJson.optInt("status");
                }
            }
            LogUtil.i("Call [onCallBack] mHttpdnsCode=" + mHttpdnsCode);

            // dns httpdns 合成
            //httpDnsOnly 为false
            if(!TextUtils.isEmpty(httpDnsOnly) &&  httpDnsOnly.equals("false")){
                // Sums map to: 1010 both ok → 0, 10100 both failed → 1, 10010 DNS none but HTTP ok
                // → 3, 1100 DNS ok but HTTP failed → 2. With status, failures become
                // code×10000+status, e.g. 1100 with status 3 gives 20003. Other sums pass through
                // unchanged.
                if (1010 == mHttpdnsCode) {
                    mHttpdnsCode = 0;
                }else if (10100 == mHttpdnsCode){
                    mHttpdnsCode = 1;
                    if(0 != status){
                        mHttpdnsCode = 1*10000+status;
                    }
                }else if(10010 == mHttpdnsCode){
                    mHttpdnsCode = 3;
                }else if (1100 ==  mHttpdnsCode){
                    mHttpdnsCode = 2;
                    if(0 != status){
                        mHttpdnsCode = 2*10000+status;
                    }
                }
            }else{
                //httpDnsOnly 不为false
                if (10 == mHttpdnsCode) {
                    mHttpdnsCode = 0;
                } else if (100 == mHttpdnsCode) {
                    mHttpdnsCode = 1;
                    if(0 != status){
                        mHttpdnsCode = 1*10000+status;
                    }
                }
            }
            mFinish = true;
            LogUtil.i("Call [onCallBack]  callback to user, mIsTimeout=" + mIsTimeout);
            mResult.setmCode(mHttpdnsCode);
            // After a timeout the watchdog has already delivered, so the final code is only stored
            // in the result.
            if (!mIsTimeout) {
                onResult();
            }
        }
    }

    /**
     * Runs from either the last callback or the watchdog, under the call's lock. mIsCallBack is set
     * before the callback so the watchdog skips a second report, and the timer ends here.
     */
    public synchronized void onResult() {
        if (mParentTask == null) {
            return;
        }
        LogUtil.i("Call [onResult] onResult mHttpdnsCode="+mHttpdnsCode);

        // The sum is partial here: 10 → 3, 100 → 2, 1000 → 2, 10000 → 3, anything else, including
        // 0 when nothing arrived, → 1.
        if(mIsTimeout){
            //任务超时，重新判断返回值
            if (10 == mHttpdnsCode) {
                mHttpdnsCode = 3;
            }else if (100 == mHttpdnsCode){
                mHttpdnsCode = 2;
            } else if (1000 == mHttpdnsCode) {
                mHttpdnsCode = 2;
            } else if (10000 == mHttpdnsCode) {
                mHttpdnsCode = 3;
            }else {
                mHttpdnsCode = 1;
            }
        }

        LogUtil.saveClientLog("func","httpdns","step","httpdns_done","httpdns_version","1.4.0","httpdns_code", String.valueOf(mHttpdnsCode),"raw_info",mResult != null && mResult.getResult() != null ? mResult.getResult().toString(): "null");
        LogUtil.i("Call [onResult] onResult mHttpdnsCode="+mHttpdnsCode + ", mResult="+mResult);
        mIsCallBack = true;
        mTimer.cancel();

        mParentTask.getmTaskCallback().onResult(mHttpdnsCode, this, mResult);
        // Reset so reports arriving after delivery start a fresh tally instead of adding to the
        // old one.
        mHasFinishCount = 0;
        mHttpdnsCode = 0;
    }

    @Override
    public String toString() {
        String s = "";
        if (mParentTask == null) {
            return s;
        }
        return "mDomain:" + mParentTask.getmDomain();
    }
}
