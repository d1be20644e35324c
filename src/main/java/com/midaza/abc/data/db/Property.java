/*
 * Runtime field annotation describing a database column: primary-key flag, name, and SQL type
 * (default TEXT). TYPE_FOR_ID supplies an autoincrementing integer key type.
 */
package com.midaza.abc.data.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
    boolean primaryKey() default false;

    String name() default "";

    String type() default "TEXT";

    String TYPE_FOR_ID = "INTEGER PRIMARY KEY AUTOINCREMENT";
}
