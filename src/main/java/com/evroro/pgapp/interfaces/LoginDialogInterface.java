package com.evroro.pgapp.interfaces;

/**
 * Implemented by the activity that hosts LoginFragment.
 */
public interface LoginDialogInterface {
    void login(String user, String password);
}
