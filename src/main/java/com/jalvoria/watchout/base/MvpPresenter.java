package com.jalvoria.watchout.base;

/**
 * all presenters must implement this interface
 * @param <V> The MVP view to be attached by the presenter
 */
public interface MvpPresenter<V extends BaseMvpView> {
    /**
     * The bound on V lets presenters call showLoading, hideLoading and onError.
     */
    void onAttach(V mvpView);
    void onDetach();
}
