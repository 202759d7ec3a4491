/*
 * Keeps three rows of coordinate fields in step with each other: decimal degrees, degrees with
 * decimal minutes, and degrees with minutes and decimal seconds, each with a hemisphere spinner
 * per axis. Every field edit or spinner change reaches updateRow. updateRow parses the edited row
 * with readFirstRow, readSecondRow or readThirdRow, converts it through the coordinate classes and
 * writes the result into the other two rows. Once location permission is held, onResume connects a
 * Play services client, onConnected seeds lastLocation from the cached fix and then subscribes to
 * updates, and onPause undoes both. The latest fix is broadcast inside the package and can be
 * copied into all three rows from the menu, while the copy, share and navigate handlers read the
 * rows back out.
 */
package net.evlaren.coordinateconverter

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.toast.ToastKt

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.math.abs
import net.evlaren.coordinateconverter.R.id as ViewIds
import net.evlaren.coordinateconverter.share.MoreAppsActions
import net.evlaren.coordinateconverter.share.ShareActions

/**
 * The activity is its own connection callback and failure listener; connectGoogleApi registers
 * this instance for both, so onConnected is where location work starts.
 */
class MainActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // estos atributos se usan para conseguir obtener la ubicación actual del dispositivo, si es posible.
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Doubles as a flag: non-null means requestLocationUpdates has already run since the last
     * onPause, so it will not register a second callback.
     */
    private var locationRequest: LocationRequest? = null
    /**
     * Kept so that onPause can hand this same callback instance to removeLocationUpdates.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Latest fix, from either the cached last location or an update; centerOnLocation reads it and
     * does nothing while it is still null.
     */
    private var lastLocation: Location? = null

    //region eventos de la interfaz gráfica
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views to attach listeners to.
        setContentView(R.layout.activity_main)

        // se añaden los listener para saber cuando cambia la fila
        val watchRow1 = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(e: Editable?) {
                updateRow(1, false)
            }
        }
        val watchRow2 = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(e: Editable?) {
                updateRow(2, false)
            }
        }
        val watchRow3 = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(e: Editable?) {
                updateRow(3, false)
            }
        }
        // Row 1 has two text fields, row 2 has four and row 3 has six: a latitude and a longitude,
        // each split into degrees, minutes and seconds as the row's format needs.
        findViewById<EditText>(ViewIds.latf1p1).addTextChangedListener(watchRow1)
        findViewById<EditText>(ViewIds.lonf1p1).addTextChangedListener(watchRow1)
        findViewById<EditText>(ViewIds.latf2p1).addTextChangedListener(watchRow2)
        findViewById<EditText>(ViewIds.latf2p2).addTextChangedListener(watchRow2)
        findViewById<EditText>(ViewIds.lonf2p1).addTextChangedListener(watchRow2)
        findViewById<EditText>(ViewIds.lonf2p2).addTextChangedListener(watchRow2)
        findViewById<EditText>(ViewIds.latf3p1).addTextChangedListener(watchRow3)
        findViewById<EditText>(ViewIds.latf3p2).addTextChangedListener(watchRow3)
        findViewById<EditText>(ViewIds.latf3p3).addTextChangedListener(watchRow3)
        findViewById<EditText>(ViewIds.lonf3p1).addTextChangedListener(watchRow3)
        findViewById<EditText>(ViewIds.lonf3p2).addTextChangedListener(watchRow3)
        findViewById<EditText>(ViewIds.lonf3p3).addTextChangedListener(watchRow3)
        // Spinner listeners pass true, so updateRow uses the row number as given instead of
        // looking up the focused row, and a hemisphere change always reconverts its own row.
        val spin1 = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                updateRow(1, true)
            }

            // Also reconverts when the selection is cleared; any position other than 0 is then
            // read as south or west.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                updateRow(1, true)
            }
        }
        val spin2 = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                updateRow(2, true)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                updateRow(2, true)
            }
        }
        val spin3 = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                updateRow(3, true)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                updateRow(3, true)
            }
        }
        // Each row's latitude and longitude spinners share one listener, matching the text
        // watchers above.
        findViewById<Spinner>(ViewIds.latf1p2).onItemSelectedListener = spin1
        findViewById<Spinner>(ViewIds.lonf1p2).onItemSelectedListener = spin1
        findViewById<Spinner>(ViewIds.latf2p3).onItemSelectedListener = spin2
        findViewById<Spinner>(ViewIds.lonf2p3).onItemSelectedListener = spin2
        findViewById<Spinner>(ViewIds.latf3p4).onItemSelectedListener = spin3
        findViewById<Spinner>(ViewIds.lonf3p4).onItemSelectedListener = spin3
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true lets the inflated menu be shown.
        menuInflater.inflate(R.menu.menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ids not listed fall through untouched, and handled ones still return whatever the
        // superclass returns.
        when (item.itemId) {
            R.id.menuCenter -> centerOnLocation()
            R.id.menuClear -> clearAll()
            R.id.menuShare -> ShareActions.shareApp(this)
            R.id.menuMoreApps -> MoreAppsActions.showMoreApps(this)
            // finish closes only this activity; onPause still runs on the way out and stops
            // location updates.
            R.id.menuClose -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs while locationRequest is null: at the first connection, and again after onPause has
     * removed the updates and cleared it. If the permission check below returns early, the request
     * object stays set anyway, so later calls never register the callback.
     */
    private fun requestLocationUpdates() {
        if (locationRequest == null) {
            // Updates are asked for at high accuracy every 1000 ms, and may be accepted as often
            // as every 500 ms.
            locationRequest = LocationRequest()
            locationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            locationRequest!!.setInterval(1000L)
            locationRequest!!.setFastestInterval(500L)

            // The settings check is built from this same request, so it asks about exactly these
            // accuracy and interval needs.
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(locationRequest!!)

            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())

            // Returns only when both fine and coarse are denied, so coarse permission alone is
            // enough to subscribe.
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }

            // Each batch of results hands its newest fix to setLastLocation, which stores and
            // broadcasts it.
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult?) {
                    setLastLocation(result!!.lastLocation)
                }
            }
            // Results are delivered on the looper of the thread making this call.
            LocationServices.getFusedLocationProviderClient(this)
                    .requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        }
    }

    /**
     * Runs on every resume. It asks for permission when it is missing, and otherwise builds a
     * fresh API client each time; onPause disconnects the one before.
     */
    override fun onResume() {
        super.onResume()
        // The request code 1234 is checked again in onRequestPermissionsResult. Without permission
        // no client is built, so onConnected and the location fields stay idle until a later
        // resume finds the permission granted.
        if (!MapsNavigator.instance.hasLocationPermission(this)) {
            MapsNavigator.instance.requestLocationPermission(this, 1234)
        } else {
            connectGoogleApi()
        }
    }

    /**
     * Stops the location updates and the client while the screen is hidden, so that neither keeps
     * GPS running nor holds the activity; onResume starts both again.
     */
    override fun onPause() {
        super.onPause()
        // Runs only once a callback has been registered. Clearing locationRequest re-arms
        // requestLocationUpdates for the next connection.
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
            locationRequest = null
        }
        // googleApiClient stays null until connectGoogleApi builds one, and becomes null again if
        // that method throws.
        googleApiClient?.disconnect()
    }

    /**
     * The lint warning is suppressed because the permission is checked a few lines down through
     * MapsNavigator instead of with checkSelfPermission.
     */
    @SuppressLint("MissingPermission")
    override fun onConnected(savedInstanceState: Bundle?) {
        if (googleApiClient == null) return
        if (!MapsNavigator.instance.hasLocationPermission(this)) return
        val servicio = LocationServices.getFusedLocationProviderClient(this)

        // The cached last location can arrive as null, for example when no fix has been taken yet.
        // That case is skipped, and the activity waits for updates.
        val task = servicio.lastLocation
        task.addOnSuccessListener(object : OnSuccessListener<Location> {
            override fun onSuccess(taskResult: Location?) {
                if (taskResult != null) {
                    setLastLocation(taskResult)
                }
            }
        })
        // A failed lookup is dropped, and lastLocation keeps its previous value.
        task.addOnFailureListener(IgnoreFailureListener)
        // Continuous updates are requested right after the one-off lookup is queued; both kinds of
        // result go through setLastLocation.
        requestLocationUpdates()
    }

    /**
     * Suspension and failure are ignored; a new client is built on the next onResume anyway.
     */
    override fun onConnectionSuspended(cause: Int) = Unit

    override fun onConnectionFailed(connectionResult: ConnectionResult) = Unit

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request made from onResume is handled.
        if (requestCode == 1234) {
            // An empty result array means the request was interrupted, so no message is shown. A
            // grant starts nothing here; connecting is left to onResume.
            if (grantResults.size != 0 && !MapsNavigator.instance.hasLocationPermission(this)) {
                showMissingPermissionsMessage()
            }
        }
    }

    /**
     * The three OK handlers behave the same whatever row they belong to: hideKeyboard moves focus
     * to the root layout and closes the soft keyboard.
     */
    fun ok1onClick(view: View) {
        hideKeyboard()
    }

    fun ok2onClick(view: View) {
        hideKeyboard()
    }

    fun ok3onClick(view: View) {
        hideKeyboard()
    }

    /**
     * Copies the row's text as displayed, so an empty or invalid row is copied as it stands, with
     * its symbols and labels.
     */
    fun copy1onClick(view: View) {
        copyToClipboard(formatCoordinates(1))
    }

    fun copy2onClick(view: View) {
        copyToClipboard(formatCoordinates(2))
    }

    fun copy3onClick(view: View) {
        copyToClipboard(formatCoordinates(3))
    }

    /**
     * Shares the same string that copy1onClick copies.
     */
    fun share1onClick(view: View) {
        ShareActions.shareText(this, formatCoordinates(1))
    }

    fun share2onClick(view: View) {
        ShareActions.shareText(this, formatCoordinates(2))
    }

    fun share3onClick(view: View) {
        ShareActions.shareText(this, formatCoordinates(3))
    }

    /**
     * Only the decimal row is used; when readFirstRow rejects it, the tap does nothing.
     */
    fun navigateOnClick(view: View) {
        val deco = readFirstRow()
        if (deco != null) {
            // Turns the unsigned magnitude into a signed value: 40.5 with south selected becomes
            // -40.5, and 3.7 with west selected becomes -3.7.
            val posX = if (deco.isNorth) deco.latitude else -deco.latitude
            val posY = if (deco.isEast) deco.longitude else -deco.longitude
            var modo = ""
            // Spinner positions 0, 1 and 2 map to the suffixes below; any other position leaves
            // the mode empty.
            when (findViewById<Spinner>(ViewIds.navigationMode).selectedItemPosition) {
                0 -> modo = "&mode=d"
                1 -> modo = "&mode=w"
                2 -> modo = "&mode=b"
            }
            val evitarT = findViewById<ToggleButton>(ViewIds.avoidT)
            val evitarH = findViewById<ToggleButton>(ViewIds.avoidH)
            val evitarF = findViewById<ToggleButton>(ViewIds.avoidF)
            // The avoid letters are joined in the fixed order t, h, f. With the first and third
            // toggles on, the suffix gains "&avoid=tf"; with none on, no avoid part is added.
            if (evitarT.isChecked || evitarH.isChecked || evitarF.isChecked) {
                modo += "&avoid="
                if (evitarT.isChecked) {
                    modo += "t"
                }
                if (evitarH.isChecked) {
                    modo += "h"
                }
                if (evitarF.isChecked) {
                    modo += "f"
                }
            }
            // MapsNavigator receives the signed latitude, the signed longitude and the query
            // suffix built above.
            MapsNavigator.instance.openNavigation(this, posX, posY, modo)
        }
    }
    //endregion


    //region métodos privados
    private fun findParentGroup(view: View): View? {
        // Returns the parent only when it is a ViewGroup that itself has a View parent, so the
        // climb in updateRow stops with null near the top of the hierarchy.
        val parent = view.parent
        return if (parent is ViewGroup && parent.getParent() is View) parent else null
    }

    /**
     * fila is the row whose listener fired, and id is the row judged to be edited; conversion runs
     * only when they agree. This stops the writes below from feeding back. When the user types in
     * row 1, filling row 2 fires row 2's watcher with fila 2 while focus still sits in row 1, so
     * id is 1 and nothing happens.
     */
    private fun updateRow(fila: Int, fromSpinner: Boolean) {
        var id = fila
        // A spinner change passes fromSpinner as true, so the focus lookup is skipped and id stays
        // equal to fila.
        if (!fromSpinner) {
            // el número de la fila que tiene el foco está en el tag del contenedor del campo
            var view = currentFocus ?: return
            // Two climbs from the focused field reach the container two levels up. A field without
            // two such ancestors ends the update silently.
            view = findParentGroup(view) ?: return
            view = findParentGroup(view) ?: return
            // When the focused view's container carries no String tag, for example when focus is
            // outside the rows, the update ends without converting.
            if (view.tag is String) {
                id = Integer.parseInt(view.tag as String)
            } else {
                return
            }
        }

        val decimal: DecimalCoordinate
        val sexagesimal1: DegreeMinuteCoordinate
        val sexagesimal2: DegreeMinuteSecondCoordinate
        // Each branch ignores the call when id names another row, so one row's watcher never
        // converts while focus is in another row.
        when (fila) {
            1 -> {
                if (id == 1) {
                    // Unparsable or out-of-range input empties the other two rows rather than
                    // leaving stale values in them. A spinner change leaves them, as clearRow's own
                    // spinner resets arrive here too and would wipe the row being typed.
                    decimal = readFirstRow()
                            ?: run {
                                if (fromSpinner) return
                                clearRow(2)
                                clearRow(3)
                                return
                            }
                    // Both other formats are derived from the parsed decimal value, and their
                    // numbers are written as their toString forms.
                    sexagesimal1 = decimal.toDegreesMinutes()
                    sexagesimal2 = decimal.toDegreesMinutesSeconds()
                    findViewById<EditText>(ViewIds.latf2p1).setText(sexagesimal1.latitudeDegrees.toString())
                    findViewById<EditText>(ViewIds.latf2p2).setText(sexagesimal1.latitudeMinutes.toString())
                    findViewById<EditText>(ViewIds.lonf2p1).setText(sexagesimal1.longitudeDegrees.toString())
                    findViewById<EditText>(ViewIds.lonf2p2).setText(sexagesimal1.longitudeMinutes.toString())
                    // Spinner index 0 means north for latitude and east for longitude, the same
                    // convention the read methods use.
                    if (sexagesimal1.isNorth) {
                        findViewById<Spinner>(ViewIds.latf2p3).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.latf2p3).setSelection(1)
                    }
                    if (sexagesimal1.isEast) {
                        findViewById<Spinner>(ViewIds.lonf2p3).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.lonf2p3).setSelection(1)
                    }
                    findViewById<EditText>(ViewIds.latf3p1).setText(sexagesimal2.latitudeDegrees.toString())
                    findViewById<EditText>(ViewIds.latf3p2).setText(sexagesimal2.latitudeMinutes.toString())
                    findViewById<EditText>(ViewIds.latf3p3).setText(sexagesimal2.latitudeSeconds.toString())
                    findViewById<EditText>(ViewIds.lonf3p1).setText(sexagesimal2.longitudeDegrees.toString())
                    findViewById<EditText>(ViewIds.lonf3p2).setText(sexagesimal2.longitudeMinutes.toString())
                    findViewById<EditText>(ViewIds.lonf3p3).setText(sexagesimal2.longitudeSeconds.toString())
                    if (sexagesimal2.isNorth) {
                        findViewById<Spinner>(ViewIds.latf3p4).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.latf3p4).setSelection(1)
                    }
                    if (sexagesimal2.isEast) {
                        findViewById<Spinner>(ViewIds.lonf3p4).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.lonf3p4).setSelection(1)
                    }
                }
            }
            2 -> {
                if (id == 2) {
                    // An empty or unparsable degree or minute field clears rows 1 and 3, unless the
                    // change came from a spinner.
                    sexagesimal1 = readSecondRow()
                            ?: run {
                                if (fromSpinner) return
                                clearRow(1)
                                clearRow(3)
                                return
                            }
                    // Row 3 is derived from the parsed row 2 directly, not through the decimal
                    // value.
                    decimal = sexagesimal1.toDecimal()
                    sexagesimal2 = sexagesimal1.toDms()
                    findViewById<EditText>(ViewIds.latf1p1).setText(decimal.latitude.toString())
                    findViewById<EditText>(ViewIds.lonf1p1).setText(decimal.longitude.toString())
                    if (decimal.isNorth) {
                        findViewById<Spinner>(ViewIds.latf1p2).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.latf1p2).setSelection(1)
                    }
                    if (decimal.isEast) {
                        findViewById<Spinner>(ViewIds.lonf1p2).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.lonf1p2).setSelection(1)
                    }
                    findViewById<EditText>(ViewIds.latf3p1).setText(sexagesimal2.latitudeDegrees.toString())
                    findViewById<EditText>(ViewIds.latf3p2).setText(sexagesimal2.latitudeMinutes.toString())
                    findViewById<EditText>(ViewIds.latf3p3).setText(sexagesimal2.latitudeSeconds.toString())
                    findViewById<EditText>(ViewIds.lonf3p1).setText(sexagesimal2.longitudeDegrees.toString())
                    findViewById<EditText>(ViewIds.lonf3p2).setText(sexagesimal2.longitudeMinutes.toString())
                    findViewById<EditText>(ViewIds.lonf3p3).setText(sexagesimal2.longitudeSeconds.toString())
                    if (sexagesimal2.isNorth) {
                        findViewById<Spinner>(ViewIds.latf3p4).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.latf3p4).setSelection(1)
                    }
                    if (sexagesimal2.isEast) {
                        findViewById<Spinner>(ViewIds.lonf3p4).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.lonf3p4).setSelection(1)
                    }
                }
            }
            3 -> {
                if (id == 3) {
                    // As in rows 1 and 2, an unparsable or out-of-range row 3 empties rows 1 and
                    // 2, unless a spinner triggered the call.
                    sexagesimal2 = readThirdRow()
                            ?: run {
                                if (fromSpinner) return
                                clearRow(1)
                                clearRow(2)
                                return
                            }
                    decimal = sexagesimal2.toDecimal()
                    // Row 2 is derived from the parsed row 3 directly, and row 1 from its decimal
                    // conversion.
                    sexagesimal1 = sexagesimal2.toDegMin()
                    findViewById<EditText>(ViewIds.latf1p1).setText(decimal.latitude.toString())
                    findViewById<EditText>(ViewIds.lonf1p1).setText(decimal.longitude.toString())
                    if (decimal.isNorth) {
                        findViewById<Spinner>(ViewIds.latf1p2).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.latf1p2).setSelection(1)
                    }
                    if (decimal.isEast) {
                        findViewById<Spinner>(ViewIds.lonf1p2).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.lonf1p2).setSelection(1)
                    }
                    findViewById<EditText>(ViewIds.latf2p1).setText(sexagesimal1.latitudeDegrees.toString())
                    findViewById<EditText>(ViewIds.latf2p2).setText(sexagesimal1.latitudeMinutes.toString())
                    findViewById<EditText>(ViewIds.lonf2p1).setText(sexagesimal1.longitudeDegrees.toString())
                    findViewById<EditText>(ViewIds.lonf2p2).setText(sexagesimal1.longitudeMinutes.toString())
                    if (sexagesimal1.isNorth) {
                        findViewById<Spinner>(ViewIds.latf2p3).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.latf2p3).setSelection(1)
                    }
                    if (sexagesimal1.isEast) {
                        findViewById<Spinner>(ViewIds.lonf2p3).setSelection(0)
                    } else {
                        findViewById<Spinner>(ViewIds.lonf2p3).setSelection(1)
                    }
                }
            }
        }
    }

    private fun setLastLocation(loc: Location) {
        // Stored before broadcasting, so centerOnLocation already sees the new fix.
        lastLocation = loc
        // The broadcast uses action "Location" and carries the fix under the same extra key.
        // setPackage limits delivery to receivers in this app's own package.
        val intent = Intent("Location")
        intent.setPackage(packageName)
        intent.putExtra("Location", loc)
        sendBroadcast(intent)
    }

    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label only describes the clip; the copied text is the formatted row, which the
        // toast repeats after a line break.
        val clip = ClipData.newPlainText("NFC", text)
        clipboard.setPrimaryClip(clip)
        ToastKt.showToast(this, getString(R.string.copiedAllToClipboard) + "\n" + text)
    }

    /**
     * Blanking fields fires their watchers, and resetting spinners to position 0, that is north
     * and east, fires their listeners. Ids other than 1 to 3 do nothing.
     */
    private fun clearRow(id: Int) {
        when (id) {
            1 -> {
                findViewById<EditText>(ViewIds.latf1p1).setText("")
                findViewById<EditText>(ViewIds.lonf1p1).setText("")
                findViewById<Spinner>(ViewIds.latf1p2).setSelection(0)
                findViewById<Spinner>(ViewIds.lonf1p2).setSelection(0)
            }
            2 -> {
                findViewById<EditText>(ViewIds.latf2p1).setText("")
                findViewById<EditText>(ViewIds.latf2p2).setText("")
                findViewById<EditText>(ViewIds.lonf2p1).setText("")
                findViewById<EditText>(ViewIds.lonf2p2).setText("")
                findViewById<Spinner>(ViewIds.latf2p3).setSelection(0)
                findViewById<Spinner>(ViewIds.lonf2p3).setSelection(0)
            }
            3 -> {
                findViewById<EditText>(ViewIds.latf3p1).setText("")
                findViewById<EditText>(ViewIds.latf3p2).setText("")
                findViewById<EditText>(ViewIds.latf3p3).setText("")
                findViewById<EditText>(ViewIds.lonf3p1).setText("")
                findViewById<EditText>(ViewIds.lonf3p2).setText("")
                findViewById<EditText>(ViewIds.lonf3p3).setText("")
                findViewById<Spinner>(ViewIds.latf3p4).setSelection(0)
                findViewById<Spinner>(ViewIds.lonf3p4).setSelection(0)
            }
        }
    }

    /**
     * Joins each row's fields with the degree, minute and second symbols and the hemisphere label.
     * Empty fields are copied as they are.
     */
    private fun formatCoordinates(id: Int): String {
        // Each value is followed by its symbol and then a space. Row 2 therefore reads as degrees,
        // symbol, minutes, symbol, hemisphere label, then the same for longitude.
        val buffer = StringBuilder()
        when (id) {
            1 -> {
                buffer.append(findViewById<EditText>(ViewIds.latf1p1).text.toString())
                buffer.append(getString(R.string.symbol_degree))
                buffer.append(" ")
                buffer.append(findViewById<Spinner>(ViewIds.latf1p2).selectedItem.toString())
                buffer.append(" ")
                buffer.append(findViewById<EditText>(ViewIds.lonf1p1).text.toString())
                buffer.append(getString(R.string.symbol_degree))
                buffer.append(" ")
                buffer.append(findViewById<Spinner>(ViewIds.lonf1p2).selectedItem.toString())
            }
            2 -> {
                buffer.append(findViewById<EditText>(ViewIds.latf2p1).text.toString())
                buffer.append(getString(R.string.symbol_degree))
                buffer.append(" ")
                buffer.append(findViewById<EditText>(ViewIds.latf2p2).text.toString())
                buffer.append(getString(R.string.symbol_minutes))
                buffer.append(" ")
                buffer.append(findViewById<Spinner>(ViewIds.latf2p3).selectedItem.toString())
                buffer.append(" ")
                buffer.append(findViewById<EditText>(ViewIds.lonf2p1).text.toString())
                buffer.append(getString(R.string.symbol_degree))
                buffer.append(" ")
                buffer.append(findViewById<EditText>(ViewIds.lonf2p2).text.toString())
                buffer.append(getString(R.string.symbol_minutes))
                buffer.append(" ")
                buffer.append(findViewById<Spinner>(ViewIds.lonf2p3).selectedItem.toString())
            }
            3 -> {
                buffer.append(findViewById<EditText>(ViewIds.latf3p1).text.toString())
                buffer.append(getString(R.string.symbol_degree))
                buffer.append(" ")
                buffer.append(findViewById<EditText>(ViewIds.latf3p2).text.toString())
                buffer.append(getString(R.string.symbol_minutes))
                buffer.append(" ")
                buffer.append(findViewById<EditText>(ViewIds.latf3p3).text.toString())
                buffer.append(getString(R.string.symbol_seconds))
                buffer.append(" ")
                buffer.append(findViewById<Spinner>(ViewIds.latf3p4).selectedItem.toString())
                buffer.append(" ")
                buffer.append(findViewById<EditText>(ViewIds.lonf3p1).text.toString())
                buffer.append(getString(R.string.symbol_degree))
                buffer.append(" ")
                buffer.append(findViewById<EditText>(ViewIds.lonf3p2).text.toString())
                buffer.append(getString(R.string.symbol_minutes))
                buffer.append(" ")
                buffer.append(findViewById<EditText>(ViewIds.lonf3p3).text.toString())
                buffer.append(getString(R.string.symbol_seconds))
                buffer.append(" ")
                buffer.append(findViewById<Spinner>(ViewIds.lonf3p4).selectedItem.toString())
            }
        }
        return buffer.toString()
    }

    private fun showMissingPermissionsMessage() {
        ToastKt.showToast(this, getString(R.string.missing_permissions))
    }

    /**
     * The keyboard is hidden first, which also moves focus to the root layout before all three
     * rows are blanked.
     */
    private fun clearAll() {
        hideKeyboard()
        clearRow(1)
        clearRow(2)
        clearRow(3)
    }

    /**
     * Returns null when either number fails to parse, the latitude is over 90 or the longitude is
     * 180 or more. The magnitude is stored unsigned, and the hemisphere comes from spinner
     * position 0.
     */
    private fun readFirstRow(): DecimalCoordinate? {
        try {
            // parseDouble throws on an empty field, so a half-filled row gives null through the
            // catch.
            val x = java.lang.Double.parseDouble(findViewById<EditText>(ViewIds.latf1p1).text.toString())
            val y = java.lang.Double.parseDouble(findViewById<EditText>(ViewIds.lonf1p1).text.toString())
            val nx = findViewById<Spinner>(ViewIds.latf1p2).selectedItemPosition == 0
            val ny = findViewById<Spinner>(ViewIds.lonf1p2).selectedItemPosition == 0
            val deco = DecimalCoordinate()
            deco.latitude = x
            deco.longitude = y
            deco.isNorth = nx
            deco.isEast = ny
            // se descartan los valores fuera de rango
            if (deco.latitude > 90.0) return null
            if (deco.longitude >= 180.0) return null
            return deco
        } catch (ex: Exception) {
            return null
        }

    }

    /**
     * Degrees must be integers and minutes may be decimal, for example "40" and "25.5". Any parse
     * failure, a latitude over 90°, longitude degrees of 180 or more, or minutes of 60 or more gives
     * null.
     */
    private fun readSecondRow(): DegreeMinuteCoordinate? {
        try {
            // Integer.parseInt rejects a decimal degree such as "40.5", which makes the whole row
            // null.
            val degreeX = Integer.parseInt(findViewById<EditText>(ViewIds.latf2p1).text.toString())
            val degreeY = Integer.parseInt(findViewById<EditText>(ViewIds.lonf2p1).text.toString())
            val minutesX = java.lang.Double.parseDouble(findViewById<EditText>(ViewIds.latf2p2).text.toString())
            val minutesY = java.lang.Double.parseDouble(findViewById<EditText>(ViewIds.lonf2p2).text.toString())
            val hemisferioNorteX = findViewById<Spinner>(ViewIds.latf2p3).selectedItemPosition == 0
            val hemisferioNorteY = findViewById<Spinner>(ViewIds.lonf2p3).selectedItemPosition == 0
            val sexa = DegreeMinuteCoordinate()
            sexa.latitudeDegrees = degreeX
            sexa.longitudeDegrees = degreeY
            sexa.latitudeMinutes = minutesX
            sexa.longitudeMinutes = minutesY
            sexa.isNorth = hemisferioNorteX
            sexa.isEast = hemisferioNorteY
            // se descartan los valores fuera de rango
            if (sexa.toDecimal().latitude > 90.0) return null
            if (sexa.longitudeDegrees >= 180) return null
            if (sexa.latitudeMinutes >= 60.0) return null
            if (sexa.longitudeMinutes >= 60.0) return null
            return sexa
        } catch (ex: Exception) {
            return null
        }

    }

    /**
     * Degrees and minutes must be integers, and only seconds may be decimal, for example "40",
     * "25" and "30.5". Any parse failure, a converted latitude over 90, longitude degrees of 180
     * or more, or minutes or seconds of 60 or more gives null; spinner position 0 again means
     * north or east.
     */
    private fun readThirdRow(): DegreeMinuteSecondCoordinate? {
        try {
            val degreeX = Integer.parseInt(findViewById<EditText>(ViewIds.latf3p1).text.toString())
            val degreeY = Integer.parseInt(findViewById<EditText>(ViewIds.lonf3p1).text.toString())
            val minutesX = Integer.parseInt(findViewById<EditText>(ViewIds.latf3p2).text.toString())
            val minutesY = Integer.parseInt(findViewById<EditText>(ViewIds.lonf3p2).text.toString())
            val secondsX = java.lang.Double.parseDouble(findViewById<EditText>(ViewIds.latf3p3).text.toString())
            val secondsY = java.lang.Double.parseDouble(findViewById<EditText>(ViewIds.lonf3p3).text.toString())
            val hemisferioNorteX = findViewById<Spinner>(ViewIds.latf3p4).selectedItemPosition == 0
            val hemisferioNorteY = findViewById<Spinner>(ViewIds.lonf3p4).selectedItemPosition == 0
            val sexa = DegreeMinuteSecondCoordinate()
            sexa.latitudeDegrees = degreeX
            sexa.longitudeDegrees = degreeY
            sexa.latitudeMinutes = minutesX
            sexa.longitudeMinutes = minutesY
            sexa.latitudeSeconds = secondsX
            sexa.longitudeSeconds = secondsY
            sexa.isNorth = hemisferioNorteX
            sexa.isEast = hemisferioNorteY
            // se descartan los valores fuera de rango
            if (sexa.toDecimal().latitude > 90.0) return null
            if (sexa.longitudeDegrees >= 180) return null
            if (sexa.latitudeMinutes >= 60) return null
            if (sexa.longitudeMinutes >= 60) return null
            if (sexa.latitudeSeconds >= 60.0) return null
            if (sexa.longitudeSeconds >= 60.0) return null
            return sexa
        } catch (ex: Exception) {
            return null
        }

    }

    private fun centerOnLocation() {
        // Does nothing unless a client was built and a fix has arrived; the client need not still
        // be connected.
        if (googleApiClient != null) {
            if (lastLocation != null) {
                hideKeyboard()
                val deco = DecimalCoordinate()
                // The fix is signed, while the rows hold magnitudes: a longitude of -3.7 becomes
                // 3.7 with isEast false, so spinner position 1 is chosen. A coordinate of exactly
                // 0.0 counts as south or west.
                deco.latitude = abs(lastLocation!!.latitude)
                deco.longitude = abs(lastLocation!!.longitude)
                deco.isNorth = lastLocation!!.latitude > 0.0
                deco.isEast = lastLocation!!.longitude > 0.0
                // sexa1 holds seconds for row 3 and sexa2 holds minutes for row 2, the reverse of
                // the names used in updateRow.
                val sexa1 = deco.toDegreesMinutesSeconds()
                val sexa2 = deco.toDegreesMinutes()
                // All three rows are written directly from the fix, not left to updateRow.
                findViewById<EditText>(ViewIds.latf1p1).setText(deco.latitude.toString())
                findViewById<EditText>(ViewIds.lonf1p1).setText(deco.longitude.toString())
                if (deco.isNorth) {
                    findViewById<Spinner>(ViewIds.latf1p2).setSelection(0)
                } else {
                    findViewById<Spinner>(ViewIds.latf1p2).setSelection(1)
                }
                if (deco.isEast) {
                    findViewById<Spinner>(ViewIds.lonf1p2).setSelection(0)
                } else {
                    findViewById<Spinner>(ViewIds.lonf1p2).setSelection(1)
                }
                findViewById<EditText>(ViewIds.latf3p1).setText(sexa1.latitudeDegrees.toString())
                findViewById<EditText>(ViewIds.latf3p2).setText(sexa1.latitudeMinutes.toString())
                findViewById<EditText>(ViewIds.latf3p3).setText(sexa1.latitudeSeconds.toString())
                if (sexa1.isNorth) {
                    findViewById<Spinner>(ViewIds.latf3p4).setSelection(0)
                } else {
                    findViewById<Spinner>(ViewIds.latf3p4).setSelection(1)
                }
                findViewById<EditText>(ViewIds.lonf3p1).setText(sexa1.longitudeDegrees.toString())
                findViewById<EditText>(ViewIds.lonf3p2).setText(sexa1.longitudeMinutes.toString())
                findViewById<EditText>(ViewIds.lonf3p3).setText(sexa1.longitudeSeconds.toString())
                if (sexa1.isEast) {
                    findViewById<Spinner>(ViewIds.lonf3p4).setSelection(0)
                } else {
                    findViewById<Spinner>(ViewIds.lonf3p4).setSelection(1)
                }
                findViewById<EditText>(ViewIds.latf2p1).setText(sexa2.latitudeDegrees.toString())
                findViewById<EditText>(ViewIds.latf2p2).setText(sexa2.latitudeMinutes.toString())
                if (sexa2.isNorth) {
                    findViewById<Spinner>(ViewIds.latf2p3).setSelection(0)
                } else {
                    findViewById<Spinner>(ViewIds.latf2p3).setSelection(1)
                }
                findViewById<EditText>(ViewIds.lonf2p1).setText(sexa2.longitudeDegrees.toString())
                findViewById<EditText>(ViewIds.lonf2p2).setText(sexa2.longitudeMinutes.toString())
                if (sexa2.isEast) {
                    findViewById<Spinner>(ViewIds.lonf2p3).setSelection(0)
                } else {
                    findViewById<Spinner>(ViewIds.lonf2p3).setSelection(1)
                }
            }
        }
    }

    private fun hideKeyboard() {
        // Focus moves to the root layout first, so no text field keeps it; currentFocus below is
        // whatever holds focus after that request.
        findViewById<LinearLayout>(ViewIds.myRootLayout).requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        try {
            // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen. Any
            // exception, including a null currentFocus, is swallowed and the keyboard stays as it
            // was.
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (ignored: Exception) {
        }

    }

    private fun connectGoogleApi() {
        try {
            // An outdated Play services install and any other non-success status get different
            // messages. Both return without touching googleApiClient, so a client from an earlier
            // resume stays assigned.
            val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
            if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                Toast.makeText(this, R.string.google_play_obsoleto, Toast.LENGTH_SHORT).show()
                return
            } else if (status != ConnectionResult.SUCCESS) {
                Toast.makeText(this, R.string.google_play_falta, Toast.LENGTH_SHORT).show()
                return
            }
            // The client reports to this activity's onConnected and onConnectionFailed and is
            // limited to the location API.
            val builder = GoogleApiClient.Builder(this)
            builder.addConnectionCallbacks(this)
            builder.addOnConnectionFailedListener(this)
            builder.addApi(LocationServices.API)
            googleApiClient = builder.build()
            if (googleApiClient == null) return
            // connect is asynchronous; location work starts only when onConnected is called.
            if (!googleApiClient!!.isConnected() && !googleApiClient!!.isConnecting()) {
                googleApiClient!!.connect()
            }
        } catch (ex: Exception) {
            // On any exception the client is dropped, which also disables centerOnLocation until a
            // later resume succeeds.
            googleApiClient = null
        }

    }
    //endregion
}
