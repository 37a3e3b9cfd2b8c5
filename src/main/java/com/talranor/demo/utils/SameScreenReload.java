/*
 * Single-method callback through which other code asks an implementer to reload.
 */
package com.talranor.demo.utils;

public interface SameScreenReload {
    void reload();
}
