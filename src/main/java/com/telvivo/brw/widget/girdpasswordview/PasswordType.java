/*
 * Input modes that a grid password view can be switched between.
 */
package com.telvivo.brw.widget.girdpasswordview;

public enum PasswordType {
    NUMBER, TEXT, TEXTVISIBLE, TEXTWEB,
}
