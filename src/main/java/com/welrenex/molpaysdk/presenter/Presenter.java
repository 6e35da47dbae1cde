package com.welrenex.molpaysdk.presenter;

/**
 * A screen's presenter, following its fragment's life.
 */
public interface Presenter {
    void resume();

    void pause();

    void destroy();
}
