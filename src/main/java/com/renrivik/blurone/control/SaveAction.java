/*
 * Names six actions: share, three set variants, save picture and about.
 */
package com.renrivik.blurone.control;

public enum SaveAction {
    SHARE,
    SET_MAIN,
    SET_OUT,
    SET_BOTH,
    SAVE_PIC,
    ABOUT
}
