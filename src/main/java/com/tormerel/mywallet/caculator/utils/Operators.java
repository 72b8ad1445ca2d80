/*
 * Names the symbols a calculator's keys and operators produce; code compares input strings against
 * these constants.
 */
package com.tormerel.mywallet.caculator.utils;

public interface Operators {
    String DELETE = "DEL";
    String CLEAR = "C";
    String EQUAL = "=";
    String SUBMIT = "DONE";
    String NONE = "none";
    String SUM = "+";
    String SUBTRACTION = "-";
    String MULTIPLICATION = "x";
    String DIVIDER = "\u00f7";
}
