/* Stand-in for the Huawei services' task listener (com.huawei.hmf.tasks); see Task. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
