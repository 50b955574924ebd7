/*
 * Field annotation carrying one int id, retained at runtime so reflection can read value().
 */
package com.galvovo.miemie.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewById {
  public int value();
}
