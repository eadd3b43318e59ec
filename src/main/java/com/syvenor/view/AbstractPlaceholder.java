/*
 * An empty abstract class with no members, state or behaviour.
 */
package com.syvenor.view;

public abstract class AbstractPlaceholder {
}
