/*
 * Names the four screen corners where a logo can be placed.
 */
package com.ralnelia.lohsy.ljsomsh;

public enum MOLogoPlace {
    LEFT_LOWER,
    LEFT_UPPER,
    RIGHT_LOWER,
    RIGHT_UPPER
}
