/*
 * Field annotation kept at runtime and carrying one int id, so it can be read through reflection.
 */
package com.midaza.abc.ui.view.utils.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject{
    int id();
}
