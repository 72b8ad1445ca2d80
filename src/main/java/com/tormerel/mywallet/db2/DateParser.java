/*
 * Converts Date values to and from stored text, date-only or with time.
 */
package com.tormerel.mywallet.db2;

import java.util.Date;

public interface DateParser {

	Date parserStringToDate(String date);

	Date parserStringToDateTime(String stringDateTime);

	String parserStringToDateTime(Date dateTime);

	String parserStringToDate(Date date);
}
