/*
 * Field annotation carrying an enabled flag, true unless set, readable by reflection at runtime.
 */
package com.tormerel.mywallet.db2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DbEnabled {
	public boolean enabled() default true;

}
