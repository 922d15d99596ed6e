/*
 * Drives CommentsActivity, and MainActivity's chat panel, against the Firebase database under
 * Robolectric. The tests cover sending messages and reading them back from channel/<traktid>, and
 * opening comments from the panel. They also cover hiding malformed entries, no longer reacting
 * once screens are destroyed, and building the sender name from maker and model. utc() fixes the
 * default time zone before each test so formatted message times are stable.
 */
package com.jalvoria.watchout

import android.content.Intent
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.jalvoria.watchout.activities.CommentsActivity
import com.jalvoria.watchout.activities.MainActivity
import com.jalvoria.watchout.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CommentsActivityTest {

    @Before
    fun utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    /**
     * Runs the activity through setup() with the three extras CommentsActivity reads. The
     * controller is returned so a test can later pause, stop and destroy that same instance.
     */
    private fun comments(traktid: String, title: String): ActivityController<CommentsActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), CommentsActivity::class.java)
        intent.putExtra("traktid", traktid)
        intent.putExtra("image", "")
        intent.putExtra("title", title)
        return Robolectric.buildActivity(CommentsActivity::class.java, intent).setup()
    }

    private fun openComments(traktid: String, title: String) = comments(traktid, title).get()

    private fun send(comments: CommentsActivity, text: String) {
        comments.findViewById<EditText>(R.id.et_message).setText(text)
        comments.findViewById<ImageView>(R.id.imgSend).performClick()
    }

    /** name, text and time of each message row. */
    private fun rows(comments: CommentsActivity) = shownTexts(comments.findViewById<LinearLayout>(R.id.layout1)).chunked(3)

    /** The children stored under channel/traktid. */
    private fun channel(traktid: String): Map<String, Map<*, *>> {
        // The map is filled only by onChildAdded, in arrival order, so it holds whatever children
        // were delivered before it is read.
        val children = LinkedHashMap<String, Map<*, *>>()
        FirebaseDatabase.getInstance().getReference().child("channel").child(traktid).addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot?, previousChildName: String?) {
                // Each child is cast to a map, so this helper is only used on channels whose
                // children are all maps.
                children[snapshot!!.getKey()] = snapshot.getValue() as Map<*, *>
            }

            override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) {}
            override fun onChildRemoved(snapshot: DataSnapshot?) {}
            override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError?) {}
        })
        return children
    }

    @Test
    fun messagesShowUnderTheTitleAndStay() {
        val comments = openComments("7001", "Harbor Lights")
        assertEquals("Harbor Lights", comments.findViewById<TextView>(R.id.txtTitle).text.toString())
        // Opening the page alone writes an info node holding the traktid, image and title it was
        // started with.
        assertEquals(mapOf("traktid" to "7001", "image" to "", "title" to "Harbor Lights"), channel("7001")["info"])

        // The blank message adds nothing and the spaces around the third are trimmed, so exactly
        // two rows result.
        send(comments, "  ")
        send(comments, "First!")
        send(comments, " Great film ")
        val rows = rows(comments)
        assertEquals(listOf("First!", "Great film"), rows.map { it[1] })
        // Each row shows the device name as sender, and a time made of a two-digit day, a month
        // word, a two-digit year and a 12-hour time with its marker.
        assertTrue(rows.all { it[0] == AppUtils.getDeviceName() && it[2].matches(Regex("\\d\\d \\w+, \\d\\d \\d\\d:\\d\\d \\w+")) })
        assertEquals("", comments.findViewById<EditText>(R.id.et_message).text.toString())
        // Each message carries the title that the info node holds.
        val messages = channel("7001").filterKeys { it != "info" }.values
        assertEquals(listOf("Harbor Lights", "Harbor Lights"), messages.map { it["title"] })

        comments.findViewById<ImageView>(R.id.imgBack).performClick()
        assertTrue(comments.isFinishing)
        // A fresh activity for the same traktid shows identical rows, so the rows come from the
        // database and not from the closed activity.
        assertEquals(rows, rows(openComments("7001", "Harbor Lights")))
    }

    @Test
    fun chatPanelListsCommentedTitlesAndOpensTheirComments() {
        send(openComments("7002", "Northbound"), "Who is the conductor?")
        val main = startMain()

        main.findViewById<ImageView>(R.id.imgChat).performClick()
        assertTrue(settled(main.findViewById<DrawerLayout>(R.id.drawer_layout), GravityCompat.END))
        val panel = main.findViewById<LinearLayout>(R.id.layoutChat)
        // The panel's children are TextViews; the one reading Northbound is the channel commented
        // on at the start of this test.
        val row = (0 until panel.childCount).map { panel.getChildAt(it) as TextView }.first { it.text == "Northbound" }
        row.performClick()
        val intent = nextStartedActivity()!!
        assertEquals(CommentsActivity::class.java.name, intent.component!!.className)
        assertEquals("7002", intent.getStringExtra("traktid"))
        assertEquals("Northbound", intent.getStringExtra("title"))
        assertEquals(listOf("Who is the conductor?"), rows(Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()).map { it[1] })
    }

    @Test
    fun closedScreensStopListening() {
        startWebService()
        val comments = comments("7005", "Velocity Nine")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val panel = main.get().findViewById<LinearLayout>(R.id.layoutChat)
        val listed = panel.childCount
        // listed is counted before both screens are destroyed. A message sent to 7005 and a new
        // 7006 channel afterwards must add no panel row, and must leave the destroyed page's
        // msgIds empty.
        main.pause().stop().destroy()
        comments.pause().stop().destroy()

        send(openComments("7005", "Velocity Nine"), "Anyone?")
        openComments("7006", "Cold Harbor Nights")
        assertEquals(listed, panel.childCount)
        assertTrue(comments.get().msgIds.isEmpty())
    }

    @Test
    fun malformedMessagesAreNotShown() {
        val comments = openComments("7003", "Glasswork")
        val channel = FirebaseDatabase.getInstance().getReference().child("channel").child("7003")
        // Only the first push is a complete message. The others lack sender_name, have a timestamp
        // that is not a number, or are not a map at all, and none of them may add a row.
        val message = mapOf("sender_id" to "id", "sender_name" to "Ann", "text" to "kept", "timestamp" to "1700000000000")
        channel.push().setValue(message)
        channel.push().setValue(message - "sender_name")
        channel.push().setValue(message + ("timestamp" to "soon"))
        channel.push().setValue("not a message")

        // The single row's time is the millisecond timestamp formatted in the UTC zone that utc()
        // set.
        assertEquals(listOf(listOf("Ann", "kept", "14 Nov, 23 10:13 PM")), rows(comments))
    }

    @Test
    fun senderNameIsTheDeviceNameWithTheMakerCapitalisedOnce() {
        // Each triple is maker, model and expected name. If the model starts with the maker,
        // ignoring case, the model is used with its first letter capitalised ("acme X1" to "Acme
        // X1", "ACME x1" unchanged). Otherwise the capitalised maker is put before it ("X1" to
        // "Acme X1").
        for ((maker, model, name) in listOf(
                Triple("acme", "acme X1", "Acme X1"),
                Triple("acme", "X1", "Acme X1"),
                Triple("Acme", "ACME x1", "ACME x1"))) {
            ShadowBuild.setManufacturer(maker)
            ShadowBuild.setModel(model)
            assertEquals(name, openComments("7004", "Glasswork").sender_name)
        }
    }
}
