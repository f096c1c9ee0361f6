/*
 * Field annotation kept at runtime, so reflection can read each field's integer id and optional
 * click flag.
 */
package com.velvenia.wdhwsdk.utils.note;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int id();

    boolean click() default  false;
}
