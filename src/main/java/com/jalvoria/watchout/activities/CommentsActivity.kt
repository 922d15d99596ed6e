/*
 * Shows a comment thread for one title, keyed by the traktid passed in the launching intent.
 * initialization reads the intent extras, shows the cover and title, and writes them under
 * channel/<traktid>/info in Firebase Realtime Database. It then attaches a child listener that
 * renders each stored message as an inflated row in a scrolling list. The send button pushes a new
 * message map as another child of the same node, which that listener then renders like any other.
 * onDestroy detaches the listener registered in initialization.
 */
package com.jalvoria.watchout.activities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.jalvoria.watchout.R
import com.jalvoria.watchout.base.BaseActivity
import com.jalvoria.watchout.models.ModelMessage
import com.jalvoria.watchout.utils.AppUtils
import com.jalvoria.watchout.utils.Logger

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CommentsActivity : BaseActivity() {

    lateinit var mDatabase: DatabaseReference
    lateinit var messagesListener: ChildEventListener

    var traktid = ""
    var image = ""
    var title = ""
    var sender_name = "Guest"
    var sender_id = "guest_id"
    /**
     * Keys of messages already added to the layout; onChildAdded skips any key found here.
     */
    var msgIds = ArrayList<String?>()

    override fun getLayoutId(): Int {
        return R.layout.activity_comments
    }

    override fun initialization() {
        // All three extras are expected to be present, since they are assigned to non-null String
        // fields.
        traktid = intent.getStringExtra("traktid")
        image = intent.getStringExtra("image")
        title = intent.getStringExtra("title")
        sender_name = AppUtils.getDeviceName()
        // An empty image extra skips loading and leaves the ImageView as the layout defines it.
        if (image != "") {
            Glide.with(this).load(image)
                .dontTransform()
                .placeholder(R.drawable.bg_placeholder)
                .into(findViewById<ImageView>(R.id.imgCover))
        }
        if (title != "") {
            val txtTitle: TextView = findViewById(R.id.txtTitle)
            txtTitle.setText(title)
        }


        val database = FirebaseDatabase.getInstance()

        // Every read and write on this screen goes under channel/<traktid>, where info and the
        // messages are siblings.
        mDatabase = database.getReference().child("channel").child(traktid)

        // setValue on info replaces that child entirely each time the screen opens.
        val insertMap: MutableMap<String, String> = HashMap()
        insertMap.put("traktid", traktid)
        insertMap.put("image", image)
        insertMap.put("title", title)


        //insert show info
        mDatabase.child("info").setValue(insertMap)


        //listen for messages until onDestroy
        messagesListener = mDatabase.addChildEventListener(object : ChildEventListener {
            // Only additions are handled; cancellations, moves, edits and removals leave the list
            // unchanged.
            override fun onCancelled(p0: DatabaseError?) {
            }

            override fun onChildMoved(p0: DataSnapshot?, p1: String?) {
            }

            override fun onChildChanged(p0: DataSnapshot?, p1: String?) {
            }

            override fun onChildRemoved(p0: DataSnapshot?) {
            }

            // Fires once for each existing child when the listener attaches, then for each new
            // child, including messages sent from this screen.
            override fun onChildAdded(dataSnapshot: DataSnapshot?, s: String?) {
                Logger.log("addChildEventListener")
                // The info child holds metadata, not a message, so the else branch refreshes
                // title, traktid and image instead of adding a row.
                if (!dataSnapshot?.getKey().equals("info")) {
                    // A child whose value is not a map is ignored.
                    val map = dataSnapshot?.getValue() as? Map<*, *> ?: return
                    val key = dataSnapshot?.getKey()
                    if (!msgIds.contains(key)) {
                        val sender_id = map.get("sender_id") as? String
                        val sender_name = map.get("sender_name") as? String
                        val message = map.get("text") as? String
                        // Timestamps are stored as strings of epoch milliseconds; a non-numeric
                        // value becomes null and drops the message.
                        val timestamp = (map.get("timestamp") as? String)?.toLongOrNull()

                        // Any missing or wrongly typed field drops the message before its key is
                        // recorded in msgIds.
                        if (sender_id == null || sender_name == null || message == null || timestamp == null) {
                            return
                        }

                        msgIds.add(key)

                        // Formats as day, short month, two-digit year and 12-hour time with an
                        // AM/PM marker, in the default locale and time zone.
                        var myFormat: SimpleDateFormat = SimpleDateFormat("dd MMM, yy hh:mm a")

                        val displayTime: String = myFormat.format(Date(timestamp))

                        addMessageToLayout(
                            sender_id,
                            sender_name,
                            message,
                            displayTime
                        )
                    }
                }else{
                    // Messages sent after this carry the title read here; a missing field becomes
                    // the text "null" through toString.
                    title = dataSnapshot!!.child("title").value.toString()
                    traktid = dataSnapshot!!.child("traktid").value.toString()
                    image = dataSnapshot!!.child("image").value.toString()
                }
            }
        })

        //send comment
        var sendButton:ImageView = findViewById(R.id.imgSend)
        sendButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                val input = findViewById<EditText>(R.id.et_message)
                val str_message = input.text.toString().trim()
                // Whitespace-only input trims to empty and sends nothing.
                if (!str_message.equals("")) {
                    val c: Calendar = Calendar.getInstance()
                    // Epoch milliseconds as a decimal string, the form onChildAdded parses back
                    // with toLongOrNull.
                    val timestamp: String = "" + c.timeInMillis

                    // Here sender_id and sender_name are the activity's fields: the fixed guest id
                    // and the device name set in initialization.
                    val newMessage = ModelMessage(
                        sender_id,
                        sender_name,
                        str_message,
                        timestamp,
                        title
                    )

                    val messageMap: Map<String, String> = newMessage.toMap()

                    // push creates a child with a generated, time-ordered key beside info, and the
                    // child listener then renders it.
                    mDatabase.push().setValue(messageMap)

                    val edittext = findViewById<EditText>(R.id.et_message)
                    edittext.setText("")

                }
            }
        })
    }

    override fun registerListeners() {
        super.registerListeners()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })


    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the listener stops callbacks from adding rows to this finished activity.
        mDatabase.removeEventListener(messagesListener)
    }

    private fun addMessageToLayout(
        sender_id: String,
        sender_name: String,
        message: String,
        time: String
    ) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null parent, the layout params on the row's root element in the XML are not
        // applied.
        val rowView = inflater.inflate(R.layout.item_conversation_comment, null)

        val txt_message = rowView.findViewById<TextView>(R.id.txt_message)
        txt_message.text = message
        val txt_username = rowView.findViewById<TextView>(R.id.txt_username)
        txt_username.text = sender_name
        val txt_timestamp = rowView.findViewById<TextView>(R.id.txt_timestamp)
        txt_timestamp.text = time

        val layout = findViewById<LinearLayout>(R.id.layout1)

        layout.addView(rowView)

        val scrollview = findViewById<ScrollView>(R.id.scrollView)
        // Scrolls now and again after the next layout pass, once the new row has been measured.
        scrollview!!.fullScroll(View.FOCUS_DOWN)

        scrollview.post(object : Runnable {
            override fun run() {
                val mScrollView = findViewById<ScrollView>(R.id.scrollView)
                mScrollView.fullScroll(View.FOCUS_DOWN)
            }
        })

    }
}
