/*
 * Declares an empty class with no fields; an instance carries nothing beyond its type.
 */
package com.tormerel.mywallet.events;

public class EventReloadCard {
}
