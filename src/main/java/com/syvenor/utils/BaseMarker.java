/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.syvenor.utils;

public abstract class BaseMarker {
}
