/*
 * Stand-in for the Huawei billing SDK's ConsumeOwnedPurchaseResult (see com.huawei.hms.iap.IapClient): only the members
 * that the project and the billing stand-in call. Not the maker's code.
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
