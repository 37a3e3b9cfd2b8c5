/*
 * Single no-argument callback that implementers run on sign-out.
 */
package com.talranor.demo.slidingmenu.interfaces;

public interface SignOutListener {
    void onSignout();
}
