/*
 * An abstract base class with no fields or methods.
 */
package com.syvenor.data.db;

public abstract class AbstractDataHelper {
}
