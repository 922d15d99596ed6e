/*
 * Declares the loading and error callbacks that any view a presenter attaches must implement.
 */
package com.jalvoria.watchout.base;

public interface BaseMvpView {
    void showLoading();
    void hideLoading();
    void onError(String errorMessage);
}
