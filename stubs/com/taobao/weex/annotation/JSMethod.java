// Stand-in for the weex annotation (DCloud uni-app SDK) that marks a module method callable from JS.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /** true: the host runs the method on the UI thread; false: on its JS thread. */
    boolean uiThread() default true;
}
