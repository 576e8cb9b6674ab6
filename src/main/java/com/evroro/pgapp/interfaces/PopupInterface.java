package com.evroro.pgapp.interfaces;

/**
 * Callbacks of WarnDialog. Its button calls warnDialog().
 */
public interface PopupInterface {
    void yesOption();

    void noOption();

    void successDialog();

    void warnDialog();
}
