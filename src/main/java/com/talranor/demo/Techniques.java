package com.talranor.demo;

/**
 * The view animations that AnimationShake can play.
 */
public enum Techniques {
    Shake
}
