/*
 * Builds MainActivity once and checks the shape of its layout and options menu that the other
 * tests rely on. The application is MainApp, all twelve coordinate ids are EditTexts, each
 * hemisphere spinner has two entries, navigationMode has three, the three avoid ids are
 * ToggleButtons, and the menu inflates five items, each with a title.
 */
package net.evlaren.coordinateconverter

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.ToggleButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenu

/** Starts the app as a launcher does: MainApp, then MainActivity with its layout and menu. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun startsTheConverterScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is MainApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(activity.findViewById<android.view.View>(R.id.myRootLayout) is LinearLayout)
        for (id in intArrayOf(R.id.latf1p1, R.id.lonf1p1, R.id.latf2p1, R.id.latf2p2, R.id.lonf2p1, R.id.lonf2p2,
                R.id.latf3p1, R.id.latf3p2, R.id.latf3p3, R.id.lonf3p1, R.id.lonf3p2, R.id.lonf3p3)) {
            assertTrue(activity.findViewById<android.view.View>(id) is EditText)
        }
        for (id in intArrayOf(R.id.latf1p2, R.id.lonf1p2, R.id.latf2p3, R.id.lonf2p3, R.id.latf3p4, R.id.lonf3p4)) {
            // Two entries, which the converter tests reach as positions 0 and 1.
            assertEquals(2, activity.findViewById<Spinner>(id).count)
        }
        assertEquals(3, activity.findViewById<Spinner>(R.id.navigationMode).count)
        for (id in intArrayOf(R.id.avoidT, R.id.avoidH, R.id.avoidF)) {
            assertTrue(activity.findViewById<android.view.View>(id) is ToggleButton)
        }

        val menu = RoboMenu(activity)
        // Calls onCreateOptionsMenu directly on an empty RoboMenu, so the five items counted are
        // exactly those it adds.
        assertTrue(activity.onCreateOptionsMenu(menu))
        assertEquals(5, menu.size())
        for (id in intArrayOf(R.id.menuCenter, R.id.menuClear, R.id.menuShare, R.id.menuMoreApps, R.id.menuClose)) {
            assertTrue(menu.findItem(id).title!!.isNotEmpty())
        }
    }
}
