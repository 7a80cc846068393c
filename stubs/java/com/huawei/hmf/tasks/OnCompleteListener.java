/*
 * Stand-in for the HMS task listener (outside code, com.huawei.hmf.tasks): told once its task is complete.
 */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
