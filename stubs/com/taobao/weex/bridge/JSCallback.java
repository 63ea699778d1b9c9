// Stand-in for the weex bridge callback (DCloud uni-app SDK): hands a module's result to the JS page.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Delivers the result; the callback is then released. */
    void invoke(Object data);

    /** Delivers the result and keeps the callback for later results. */
    void invokeAndKeepAlive(Object data);
}
