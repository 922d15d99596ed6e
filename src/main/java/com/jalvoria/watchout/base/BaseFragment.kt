/*
 * Mirrors BaseActivity for fragments: onCreateView inflates the subclass's layout, and
 * onViewCreated then runs initialization and registerListeners on the built view. addFragment
 * places another fragment into the rootLayout container and records the transaction's commit
 * result.
 */
package com.jalvoria.watchout.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalvoria.watchout.R

/**
 * Base Fragment contains common functionalities across fragments.
 */
abstract class BaseFragment : Fragment(), BaseMvpView {

    protected abstract fun getLayoutID(): Int

    protected abstract fun initialization()

    /**
     * Holds the value commit() returned, which is the back stack entry id after an add, or a
     * negative number after a replace, since no back stack entry is made then.
     */
    var baseCommitId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(getLayoutID(), container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        initialization()
        registerListeners()
    }

    open fun registerListeners(){

    }

    /**
     * The support library's Fragment has no requireView(); this one throws the same way when the
     * fragment has no view.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onError(msg: String) {

    }

    fun addFragment(fragment: Fragment, tag: String, operation: String = "add") {

        // When the fragment is not attached, fragmentManager is null and the call does nothing.
        if (fragmentManager != null) {

            // Only the exact string "add" adds the fragment under its tag and pushes it on the
            // back stack so Back removes it; any other value replaces the container content with
            // no tag and no back stack entry.
            if (operation == "add") {

                baseCommitId = fragmentManager!!.beginTransaction().
                        add(R.id.rootLayout, fragment, tag).addToBackStack(tag).commit()
            } else {
                baseCommitId = fragmentManager!!.beginTransaction().replace(R.id.rootLayout, fragment).commit()
            }
        }
    }

}
