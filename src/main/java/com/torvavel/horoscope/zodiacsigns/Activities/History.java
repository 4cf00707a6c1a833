/*
 * Declares an empty public class with no fields or methods.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

public class History {
}
