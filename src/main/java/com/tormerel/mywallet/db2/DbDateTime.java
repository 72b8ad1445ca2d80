/*
 * Marks a Date field whose column text includes a time; only dateTime set to true turns that on.
 */
package com.tormerel.mywallet.db2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DbDateTime {
	public boolean dateTime() default false;

}
