/*
 * Gives every activity a common setup: attachBaseContext wraps the context with Calligraphy so its
 * fonts reach inflated views, and onCreate sets the subclass's layout, then calls initialization
 * and then registerListeners, so both run on built views. The BaseMvpView callbacks are empty
 * defaults for subclasses to override.
 */
package com.jalvoria.watchout.base

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Base Activity contains common functionalities across activities.
 */
abstract class BaseActivity : AppCompatActivity(), BaseMvpView {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initialization()
        registerListeners()
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initialization()

    open fun registerListeners() {

    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onError(msg: String) {

    }

}
