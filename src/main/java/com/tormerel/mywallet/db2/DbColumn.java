/*
 * Names the database column a field is read from, in place of the field's own name.
 */
package com.tormerel.mywallet.db2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DbColumn {
	public String value();
}
