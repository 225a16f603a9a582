package com.solrito.earaction;

/**
 * The app as Robolectric runs it (it takes "Test" + the application's name when there is one):
 * EarAction.onTerminate releases the player after each test, which throws unless one was made.
 */
public class TestEarAction extends EarAction {
    @Override
    public void onTerminate() {
        AbsoluteDbPlayer.init();
        super.onTerminate();
    }
}
