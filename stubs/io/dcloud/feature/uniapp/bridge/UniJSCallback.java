// Stand-in for the uni-app bridge callback (DCloud uni-app SDK): hands a module's result to the JS page.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Delivers the result; the callback is then released. */
    void invoke(Object data);

    /** Delivers the result and keeps the callback for later results. */
    void invokeAndKeepAlive(Object data);
}
