/*
 * Robolectric tests that use MainActivity's three conversion rows the way a user does, then read
 * back what the screen shows. Row 1 holds decimal degrees, row 2 holds degrees with decimal
 * minutes, and row 3 holds degrees, minutes and seconds. Each test gets a fresh activity from
 * start and edits it through type, pick, press and menu, all of which end by idling the main
 * looper. The tests then check field text, hemisphere spinner positions, the clipboard, toasts and
 * the intents recorded by the shadow activity. press and the navigate lookup find buttons by their
 * place in the view tree, so a layout change can break them.
 */
package net.evlaren.coordinateconverter

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import net.evlaren.coordinateconverter.R.id as ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Drives the converter screen as a user does: focus, type, pick, press, and read the screen. */
@RunWith(RobolectricTestRunner::class)
class ConverterTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drops any starts recorded while the activity was being set up, so each
        // nextStartedActivity read in a test sees only what that test caused.
        shadowOf(activity.application).clearNextStartedActivities()
    }

    private fun idle() {
        // Runs the main looper 100 ms ahead, so work the activity posts after a field or spinner
        // change is done before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Robolectric keeps the activity's current focus apart from its window's; a device shows the window's.
        shadowOf(activity).setCurrentFocus(activity.window.currentFocus)
    }

    private fun type(vararg fields: Pair<Int, String>) {
        for ((id, text) in fields) {
            val field = activity.findViewById<EditText>(id)
            // The field takes focus before its text changes. As okMovesTheFocusToTheRootLayout
            // shows, setting text in a field that has no focus leaves the other rows as they were.
            field.requestFocus()
            idle()
            field.setText(text)
            idle()
        }
    }

    private fun pick(id: Int, position: Int) {
        activity.findViewById<Spinner>(id).setSelection(position)
        idle()
    }

    private fun text(id: Int) = activity.findViewById<EditText>(id).text.toString()

    private fun number(id: Int) = text(id).toDouble()

    private fun position(id: Int) = activity.findViewById<Spinner>(id).selectedItemPosition

    /** Presses a row's OK (0), copy (1) or share (2) button. */
    private fun press(row: Int, button: Int) {
        // Rows are counted from 1, so row - 1 picks that row's first latitude field. The field's
        // grandparent holds the row's button bar as its third child.
        val field = activity.findViewById<View>(intArrayOf(ViewIds.latf1p1, ViewIds.latf2p1, ViewIds.latf3p1)[row - 1])
        val buttons = (field.parent.parent as ViewGroup).getChildAt(2) as ViewGroup
        buttons.getChildAt(button).performClick()
        idle()
    }

    private fun menu(id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    /**
     * Fails unless the last start is a chooser wrapping a plain-text ACTION_SEND, then returns the
     * text it carries. Reading nextStartedActivity consumes that start.
     */
    private fun sentText(): String? {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        return send.getStringExtra(Intent.EXTRA_TEXT)
    }

    private fun typeFirstRow() {
        // Longitude hemisphere position 1 makes the value negative, as the -3.700000 in
        // navigateSendsRowOneToMaps shows.
        type(ViewIds.latf1p1 to "40.446194", ViewIds.lonf1p1 to "3.7")
        pick(ViewIds.lonf1p2, 1)
    }

    private fun assertFirstRow() {
        assertEquals(40.446194, number(ViewIds.latf1p1), 1e-9)
        assertEquals(3.7, number(ViewIds.lonf1p1), 1e-9)
        assertEquals(0, position(ViewIds.latf1p2))
        assertEquals(1, position(ViewIds.lonf1p2))
    }

    private fun assertSecondRow() {
        assertEquals("40", text(ViewIds.latf2p1))
        // 0.446194 × 60 = 26.77164 minutes.
        assertEquals(26.77164, number(ViewIds.latf2p2), 1e-9)
        assertEquals("3", text(ViewIds.lonf2p1))
        assertEquals(42.0, number(ViewIds.lonf2p2), 1e-9)
        assertEquals(0, position(ViewIds.latf2p3))
        assertEquals(1, position(ViewIds.lonf2p3))
    }

    private fun assertThirdRow() {
        assertEquals("40", text(ViewIds.latf3p1))
        assertEquals("26", text(ViewIds.latf3p2))
        // 0.77164 × 60 = 46.2984 seconds. For the longitude, 0.7 × 60 gives exactly 42 minutes and
        // 0 seconds.
        assertEquals(46.2984, number(ViewIds.latf3p3), 1e-9)
        assertEquals("3", text(ViewIds.lonf3p1))
        assertEquals("42", text(ViewIds.lonf3p2))
        assertEquals(0.0, number(ViewIds.lonf3p3), 1e-9)
        assertEquals(0, position(ViewIds.latf3p4))
        assertEquals(1, position(ViewIds.lonf3p4))
    }

    @Test
    fun decimalFillsTheOtherRows() {
        typeFirstRow()
        assertSecondRow()
        assertThirdRow()
    }

    @Test
    fun degreesMinutesFillTheOtherRows() {
        type(ViewIds.latf2p1 to "40", ViewIds.latf2p2 to "26.77164", ViewIds.lonf2p1 to "3", ViewIds.lonf2p2 to "42")
        pick(ViewIds.lonf2p3, 1)
        assertFirstRow()
        assertThirdRow()
    }

    @Test
    fun degreesMinutesSecondsFillTheOtherRows() {
        type(ViewIds.latf3p1 to "40", ViewIds.latf3p2 to "26", ViewIds.latf3p3 to "46.2984",
                ViewIds.lonf3p1 to "3", ViewIds.lonf3p2 to "42", ViewIds.lonf3p3 to "0")
        pick(ViewIds.lonf3p4, 1)
        assertFirstRow()
        assertSecondRow()
    }

    @Test
    fun hemisphereChangeReconvertsItsRow() {
        typeFirstRow()
        // Only the row-1 latitude hemisphere changes. Rows 2 and 3 take it over and keep 40 as
        // their degree value.
        pick(ViewIds.latf1p2, 1)
        assertEquals(1, position(ViewIds.latf2p3))
        assertEquals(1, position(ViewIds.latf3p4))
        assertEquals("40", text(ViewIds.latf3p1))
    }

    @Test
    fun badInputClearsTheOtherRows() {
        typeFirstRow()
        // 200 as decimal latitude, 60 as minutes and x as seconds each fail to convert. The typed
        // field keeps its text and the other rows are emptied.
        type(ViewIds.latf1p1 to "200")
        assertEquals("200", text(ViewIds.latf1p1))
        assertEquals("", text(ViewIds.latf2p1))
        assertEquals("", text(ViewIds.lonf3p3))

        typeFirstRow()
        type(ViewIds.latf2p2 to "60")
        assertEquals("60", text(ViewIds.latf2p2))
        assertEquals("", text(ViewIds.latf1p1))
        assertEquals("", text(ViewIds.latf3p3))
        // Emptying also returns the other rows' spinners to position 0.
        assertEquals(0, position(ViewIds.lonf1p2))

        typeFirstRow()
        type(ViewIds.latf3p3 to "x")
        assertEquals("x", text(ViewIds.latf3p3))
        assertEquals("", text(ViewIds.lonf1p1))
        assertEquals("", text(ViewIds.lonf2p2))
    }

    @Test
    fun copyPutsEachRowOnTheClipboard() {
        type(ViewIds.latf1p1 to "40.5", ViewIds.lonf1p1 to "3.25")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 40.5 is 40° plus 0.5 × 60 = 30.0 minutes, or 30' 0.0" in row 3. 3.25 is 3° 15.0'. Each
        // copy also shows a toast whose last line is the copied text.
        for ((row, expected) in listOf(1 to "40.5° N 3.25° E", 2 to "40° 30.0' N 3° 15.0' E",
                3 to "40° 30' 0.0\" N 3° 15' 0.0\" E")) {
            press(row, 1)
            assertEquals(expected, clipboard.primaryClip!!.getItemAt(0).text.toString())
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\n" + expected))
        }
    }

    @Test
    fun shareSendsTheRowText() {
        type(ViewIds.latf1p1 to "40.5", ViewIds.lonf1p1 to "3.25")
        // Row 2's share button sends the same text that copyPutsEachRowOnTheClipboard expects from
        // row 2's copy.
        press(2, 2)
        assertEquals("40° 30.0' N 3° 15.0' E", sentText())
    }

    @Test
    fun okMovesTheFocusToTheRootLayout() {
        typeFirstRow()
        press(1, 0)
        assertEquals(ViewIds.myRootLayout, activity.currentFocus!!.id)
        // With the focus on the root layout, this edit does not reconvert, so row 2 still shows
        // 40.
        activity.findViewById<EditText>(ViewIds.latf1p1).setText("10")
        idle()
        assertEquals("40", text(ViewIds.latf2p1))
    }

    @Test
    fun navigateSendsRowOneToMaps() {
        typeFirstRow()
        // Both hemispheres at 1 give the negative pair in the expected URI. The T and F toggles
        // give avoid=tf, and the mode spinner left as it is gives mode=d.
        pick(ViewIds.latf1p2, 1)
        activity.findViewById<View>(ViewIds.avoidT).performClick()
        activity.findViewById<View>(ViewIds.avoidF).performClick()
        // The navigate button is the second child of the mode spinner's parent.
        val navigate = (activity.findViewById<View>(ViewIds.navigationMode).parent as ViewGroup).getChildAt(1)

        // Nothing resolves the maps intent yet, so no activity starts and a google_play_falta2
        // toast appears instead.
        navigate.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.google_play_falta2), ShadowToast.getTextOfLatestToast())

        val uri = "google.navigation:q=-40.446194,-3.700000&mode=d&avoid=tf"
        val maps = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.google.android.apps.maps")
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = maps.`package`; name = "Navigation" } }
        // Once the package manager resolves this exact intent, the same click starts it, with both
        // coordinates written to six decimals.
        shadowOf(activity.packageManager).addResolveInfoForIntent(maps, info)
        navigate.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(uri, started.dataString)
        assertEquals("com.google.android.apps.maps", started.`package`)
    }

    @Test
    fun clearEmptiesEveryRow() {
        typeFirstRow()
        menu(ViewIds.menuClear)
        for (id in intArrayOf(ViewIds.latf1p1, ViewIds.lonf1p1, ViewIds.latf2p1, ViewIds.latf2p2, ViewIds.lonf2p1,
                ViewIds.lonf2p2, ViewIds.latf3p1, ViewIds.latf3p2, ViewIds.latf3p3, ViewIds.lonf3p1, ViewIds.lonf3p2, ViewIds.lonf3p3)) {
            assertEquals("", text(id))
        }
        for (id in intArrayOf(ViewIds.latf1p2, ViewIds.lonf1p2, ViewIds.latf2p3, ViewIds.lonf2p3, ViewIds.latf3p4, ViewIds.lonf3p4)) {
            assertEquals(0, position(id))
        }
    }

    @Test
    fun shareAppSendsItsStoreLink() {
        // The link ends with the app's package name.
        menu(ViewIds.menuShare)
        assertTrue(sentText()!!.contains("https://play.google.com/store/apps/details?id=net.evlaren.coordinateconverter"))
    }

    @Test
    fun moreAppsFallsBackWhenAStoreIsMissing() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
        // that nothing resolves, so only the registered web page can start.
        shadowOf(activity.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SamplePublisher"))
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, info)
        menu(ViewIds.menuMoreApps)
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)
        // The web page is the only start recorded.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun closeFinishesTheActivity() {
        menu(ViewIds.menuClose)
        assertTrue(activity.isFinishing)
    }
}
