/*
 * Marks a field that the cursor mapping skips, leaving it at its constructed value.
 */
package com.tormerel.mywallet.db2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DbIgnore {
}
