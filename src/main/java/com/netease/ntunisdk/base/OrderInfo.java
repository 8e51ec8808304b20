/*
 * Holds one purchase as a mutable bean that passes through SdkBase's order flow as the same
 * object. The game fills in the product, the count and, optionally, the uid, the pay channel and
 * the per-channel maps. ntCheckOrder sets status 1 and the server's sn and etc, and the channel's
 * checkOrder records the outcome. checkOrderDone may then turn a paid order into a failed one
 * before the game's listener receives it.
 */
package com.netease.ntunisdk.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One purchase: what the game asks for (product, count, role) and how it ends (status, ids,
 * signature, the order server's answer).
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String productId;
    /**
     * Defaults to 1 and is sent as goodscount when the order is created.
     */
    private int count = 1;
    /**
     * Starts at 0; getOrderStatus lists the values.
     */
    private int orderStatus;
    /**
     * Set from the order server's sn; checkOrderDone skips confirmation while it is empty.
     */
    private String orderId;
    private String sdkOrderId;
    private String signature;
    private String orderEtc;
    /**
     * Sent as pay_channel; when empty, the login channel is sent instead.
     */
    private String orderChannel;
    private String orderErrReason;
    /**
     * Sent as uid on create; when empty, the UIN prop is sent instead.
     */
    private String uid;
    private String aid;
    private String serverId;
    private String userName;
    private String jfExtInfo;
    private String qrCodeParams;
    private boolean webPayment;
    private int jfCode;
    private int jfSubCode;
    private String jfMessage;
    /**
     * -1 until a channel sets it, unlike the other jf codes, which start at 0.
     */
    private int jfAasFfCode = -1;
    private String jfAasFfRule;
    /**
     * Final and created here, so the getters never return null; callers fill them in place.
     */
    private final HashMap<String, String> sdkPids = new HashMap<String, String>();
    private final HashMap<String, Integer> channelGoodsTypes = new HashMap<String, Integer>();

    /**
     * Only the product is fixed at construction; it has no setter.
     */
    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** 0 not started, 1 checking, 2 paid, 3 failed, 10 restored, 11 cancelled. */
    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * SdkBase sets 1 while the order is created and 3 on failure; the channel sets the outcome.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** Extra data of the order server's answer: the cashier URL of an H5 order. */
    public String getOrderEtc() {
        return orderEtc;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public String getOrderChannel() {
        return orderChannel;
    }

    public void setOrderChannel(String orderChannel) {
        this.orderChannel = orderChannel;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    /**
     * SdkBase fills this with the failure reason whenever it sets status 3.
     */
    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJfExtInfo() {
        return jfExtInfo;
    }

    public void setJfExtInfo(String jfExtInfo) {
        this.jfExtInfo = jfExtInfo;
    }

    public String getQrCodeParams() {
        return qrCodeParams;
    }

    public boolean isWebPayment() {
        return webPayment;
    }

    public void setJfCode(int jfCode) {
        this.jfCode = jfCode;
    }

    public void setJfSubCode(int jfSubCode) {
        this.jfSubCode = jfSubCode;
    }

    public void setJfMessage(String jfMessage) {
        this.jfMessage = jfMessage;
    }

    public void setJfAasFfCode(int jfAasFfCode) {
        this.jfAasFfCode = jfAasFfCode;
    }

    public void setJfAasFfRule(String jfAasFfRule) {
        this.jfAasFfRule = jfAasFfRule;
    }

    /** Product ids per channel, under the channel's name; the game fills it. */
    public Map getSdkPids() {
        // Returns the live field, not a copy, as a raw Map.
        return sdkPids;
    }

    /** The order's goods type (price type) per channel, under the channel's name; the game fills it. */
    public Map<String, Integer> getChannelGoodsTypes() {
        return channelGoodsTypes;
    }

    @Override
    public String toString() {
        // Leaves out the signature, uid, aid, server, user name and etc data; checkOrderDone logs
        // orders through this.
        return "OrderInfo{productId=" + productId + ", count=" + count + ", orderId=" + orderId
                + ", status=" + orderStatus + ", sdkOrderId=" + sdkOrderId + ", channel=" + orderChannel
                + ", jfCode=" + jfCode + ", jfSubCode=" + jfSubCode + ", jfMessage=" + jfMessage
                + ", err=" + orderErrReason + "}";
    }
}
