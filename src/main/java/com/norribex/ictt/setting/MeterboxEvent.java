/*
 * Declares an empty type with no fields or methods.
 */
package com.norribex.ictt.setting;

public class MeterboxEvent {
}
