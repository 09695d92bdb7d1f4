/*
 * Stand-in for the Weex host (uni-app's runtime): marks a module method that script may call;
 * the host calls it on the UI thread when uiThread is true, on its own thread otherwise.
 */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    boolean uiThread() default true;
}
