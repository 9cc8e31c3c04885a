/*
 * Contract for a password entry widget: it sets, reads and clears the password, picks its input
 * type, shows or hides the characters and reports changes.
 */
package com.telvivo.brw.widget.girdpasswordview;

interface PasswordView {

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);

    void setPasswordVisibility(boolean visible);

    void setPassword(String pass);

    void togglePasswordVisibility();

    void clearPassword();

    void setPasswordType(PasswordType passwordType);

    String getPassWord();
}
