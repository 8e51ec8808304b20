/* Stand-in for the Huawei services' task listener (com.huawei.hmf.tasks); see Task. */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
