/*
 * Lists two share targets as plain constants with no fields or behaviour.
 */
package com.ralnelia.lohsy.ljsomsh;

public enum PTShareType {

    Facebook,
    kakao
}
