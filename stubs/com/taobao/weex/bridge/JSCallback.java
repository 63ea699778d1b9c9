// Stands in for the weex/uni-app host's JSCallback (com.taobao.weex.bridge), which no registry
// serves: the host hands one to a module method, and the module answers the page through it.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Answers once; the host drops the callback afterwards. */
    void invoke(Object data);

    /** Answers and keeps the callback for further answers. */
    void invokeAndKeepAlive(Object data);
}
