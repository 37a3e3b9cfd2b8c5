/*
 * Declares an empty public class with no fields or methods.
 */
package com.talranor.demo.utils;

public class FrescoBitmapMemoryCacheSupplier {
}
