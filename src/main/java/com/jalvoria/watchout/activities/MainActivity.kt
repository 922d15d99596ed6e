/*
 * Runs the app's main screen: a toolbar with a left navigation drawer, a right drawer that lists
 * chat channels read from Firebase, and a content area that swaps between a movies fragment and a
 * shows fragment. initialization sets up the toolbar, the drawer and the menu fonts, adds the
 * first fragment, subscribes to messaging when a token exists, forwards chat notifications to the
 * comments screen, and starts the channel listener in handleChat. registerListeners hooks up the
 * tab buttons and the chat button. The database reference and the channel listener are shared
 * fields, and onDestroy uses both to detach the listener.
 */
package com.jalvoria.watchout.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableString
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.jalvoria.watchout.R
import com.jalvoria.watchout.base.BaseActivity
import com.jalvoria.watchout.fragments.movies.MoviesFragment
import com.jalvoria.watchout.fragments.shows.ShowsFragment
import com.jalvoria.watchout.utils.Constants
import com.jalvoria.watchout.utils.CustomTypefaceSpan
import com.jalvoria.watchout.utils.Logger

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Both mDatabase and chatListener are set in handleChat and read by onDestroy, so they must be
     * assigned before the activity is destroyed.
     */
    lateinit var mDatabase: DatabaseReference
    lateinit var chatListener: ChildEventListener
    lateinit var navigationView: NavigationView

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initialization() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)

        // The toggle ties the toolbar's drawer icon to the left drawer; syncState makes the icon
        // match whether that drawer is already open.
        val toggle = ActionBarDrawerToggle(this@MainActivity, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        // Each top-level item gets the font, and before it each item of its submenu; a menu of two
        // items, one of them holding three sub items, makes five font calls.
        val m = navigationView.menu
        for (i in 0 until m.size()) {
            val mi = m.getItem(i)

            //for applying a font to subMenu ...
            val subMenu = mi.subMenu
            if (subMenu != null && subMenu.size() > 0) {
                for (i2 in 0 until subMenu.size()) {
                    val subMenuItem = subMenu.getItem(i2)
                    applyFontToMenuItem(subMenuItem)
                }
            }

            applyFontToMenuItem(mi)
        }

        if (supportFragmentManager.findFragmentById(R.id.rootLayout) == null) {
            // add() is used only while rootLayout is empty; after a rotation it holds the restored
            // fragment. Later tab switches use replace() so the container holds one fragment.
            supportFragmentManager?.beginTransaction()
                    ?.add(R.id.rootLayout, MoviesFragment())
                    ?.commit()
        }

        // The token can be null or empty when no registration has finished yet; only a usable
        // token leads to the topic subscription, so without one this launch does not subscribe.
        val refreshedToken = FirebaseInstanceId.getInstance().getToken()
        if (refreshedToken != null && refreshedToken != "") {

            Logger.log("Refreshed token: $refreshedToken")

            FirebaseMessaging.getInstance().subscribeToTopic("general")
        }

        // When started from a chat notification, this forwards straight to the comments screen,
        // once: the type is then dropped so that a rotation does not forward again.
        // "itemimage" and "itemtitle" are renamed to "image" and "title", the keys the detail
        // screens also send. This activity stays below it, so back returns here.
        if (intent != null && intent.hasExtra("type")) {
            val type = intent.getStringExtra("type")
            if (type == Constants.NOTIFICATION_TYPE_CHAT) {

                val commentsIntent = Intent(this@MainActivity, CommentsActivity::class.java)
                commentsIntent.putExtra("traktid", intent.getStringExtra("traktid"))
                commentsIntent.putExtra("image", intent.getStringExtra("itemimage"))
                commentsIntent.putExtra("title", intent.getStringExtra("itemtitle"))
                startActivity(commentsIntent)
                intent.removeExtra("type")

            }
        }

        // Search opens with the custom enter and exit animations; overridePendingTransition has to
        // follow startActivity to apply to that switch.
        findViewById<ImageView>(R.id.imgSearch).setOnClickListener {
            val intent = Intent(this@MainActivity, SearchActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }

        handleChat()

    }

    private fun handleChat() {

        // onChildAdded fires once for each child already under "channel", then for each new one,
        // until onDestroy. The other callbacks do nothing.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("channel")
        // addChildEventListener returns the listener it is given, and that listener is kept so
        // onDestroy can remove exactly this one.
        chatListener = mDatabase.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot?, s: String?) {

                Logger.log("addChildEventListener")

                // The !! throws if the snapshot is null, and a channel with no children adds no
                // row.
                if (dataSnapshot!!.getChildrenCount() > 0) {
                    // Each channel is listed by its info title; a tap opens its comments.
                    val info = dataSnapshot.child("info")
                    // A title that is missing or not text returns early, so that channel gets no
                    // row.
                    val title = info.child("title").value as? String ?: return
                    // Rows are inflated without a parent and appended to layoutChat in the order
                    // the callbacks arrive, so the right drawer lists channels in that order.
                    val rowView = layoutInflater.inflate(R.layout.item_chat, null) as TextView
                    rowView.text = title
                    rowView.setOnClickListener {
                        val intent = Intent(this@MainActivity, CommentsActivity::class.java)
                        // The channel's key is passed as "traktid", the same key the detail
                        // screens use for the comments screen.
                        intent.putExtra("traktid", dataSnapshot.getKey())
                        intent.putExtra("image", info.child("image").value.toString())
                        intent.putExtra("title", title)
                        startActivity(intent)
                    }
                    findViewById<LinearLayout>(R.id.layoutChat).addView(rowView)
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) {
                //do nothing
            }

            override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) {
                //do nothing
            }

            override fun onChildRemoved(snapshot: DataSnapshot?) {
                //do nothing
            }

            override fun onCancelled(error: DatabaseError?) {
                //do nothing
            }
        })


    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops further onChildAdded calls from inflating rows into this destroyed
        // activity's views.
        mDatabase.removeEventListener(chatListener)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.getItemId()

        // Only share and rate have actions, and any other item just closes the drawer; returning
        // true marks the item as selected.
        if (id == R.id.nav_share) {
            menuShare()
        } else if (id == R.id.nav_rate) {
            menuRate()
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }


    fun menuShare() {
        val link = "https://play.google.com/store/apps/details?id=" + getPackageName()
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, link)
        // The chooser lets the user pick which app receives the plain-text store link each time.
        startActivity(Intent.createChooser(intent, "Share via..."))
    }


    fun menuRate() {
        val appPackageName = getPackageName() // getPackageName() from Context or Activity object
        try {
            // The market scheme opens the store app; if no activity handles it,
            // ActivityNotFoundException falls back to the same page on the web.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
        }
    }

    override fun registerListeners() {
        super.registerListeners()

        findViewById<TextView>(R.id.txtMovies).setOnClickListener {
            openMovies()
        }

        findViewById<TextView>(R.id.txtShows).setOnClickListener {
            openShows()
        }

        // The chat icon opens the right-hand channel list and closes the left menu, so only one
        // drawer shows.
        findViewById<ImageView>(R.id.imgChat).setOnClickListener {
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            drawer.openDrawer(GravityCompat.END)
            drawer.closeDrawer(GravityCompat.START)

        }

    }

    /**
     * Each call puts a new MoviesFragment in the content area, even when movies is already shown,
     * then styles the movies tab as selected with white text and the shows tab as unselected with
     * black text.
     */
    fun openMovies() {
        if (supportFragmentManager != null) {
            supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.rootLayout, MoviesFragment())
                    ?.commit()
            findViewById<TextView>(R.id.txtMovies).setBackgroundResource(R.drawable.bg_selected)
            findViewById<TextView>(R.id.txtShows).setBackgroundResource(R.drawable.bg_not_selected)
            findViewById<TextView>(R.id.txtMovies).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.txtShows).setTextColor(Color.BLACK)
        }
    }


    /**
     * Mirrors openMovies: a new ShowsFragment replaces the content and the two tab styles swap.
     */
    fun openShows() {
        if (supportFragmentManager != null) {
            supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.rootLayout, ShowsFragment())
                    ?.commit()
            findViewById<TextView>(R.id.txtMovies).setBackgroundResource(R.drawable.bg_not_selected)
            findViewById<TextView>(R.id.txtShows).setBackgroundResource(R.drawable.bg_selected)
            findViewById<TextView>(R.id.txtMovies).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.txtShows).setTextColor(Color.WHITE)
        }
    }

    private fun applyFontToMenuItem(mi: MenuItem) {
        // The typeface is loaded from assets on every call, so once per menu item.
        val font = Typeface.createFromAsset(getAssets(), "fonts/avenir_medium.ttf")
        val mNewTitle = SpannableString(mi.getTitle())
        // The span covers the whole title, from 0 to its length, and the styled copy is then set
        // back as the title.
        mNewTitle.setSpan(CustomTypefaceSpan("", font), 0, mNewTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        mi.setTitle(mNewTitle)
    }


    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back closes the left drawer first, then the right one, and only leaves the screen when
        // neither is open; with both open, one press closes only the left one.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

}
