package com.fenterex;

/**
 * The splash dialog's listener: it leads back to the controller that showed it.
 */
public class SplashOwner implements SplashDialog.SplashListener {
    final SplashController controller;

    SplashOwner(SplashController controller) {
        this.controller = controller;
    }
}
