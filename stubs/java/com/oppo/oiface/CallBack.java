package com.oppo.oiface;

/** Stand-in for Oppo oiface's status callback (see OifaceManager). */
public interface CallBack {
    void systemCallBack(String status);
}
