/*
 * Empty abstract class with no members and nothing to call.
 */
package com.syvenor.utils;

public abstract class SpareUtils {
}
