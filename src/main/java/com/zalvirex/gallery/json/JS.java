/*
 * Runtime-visible marker giving a field's JSON key: an empty value uses the field name, "^"
 * capitalizes its first letter, and anything else is taken literally.
 */
package com.zalvirex.gallery.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JS {
    public String value() default "";

}
