/*
 * Holds a decimal coordinate as latitude and longitude values plus hemisphere flags, and converts
 * it to degree-minute or degree-minute-second form. Each conversion strips the sign, formats each
 * axis with Location.convert, makes the decimal separator a point, splits the text on colons and
 * parses the parts into the target object. Hemisphere flags are copied across unchanged, so the
 * sign of latitude or longitude never reaches the result.
 */
package net.evlaren.coordinateconverter

import android.location.Location

class DecimalCoordinate {

    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /**
     * Hemisphere flags: the conversions copy them to the result rather than deriving them from the
     * sign of latitude or longitude.
     */
    var isNorth: Boolean = true
    var isEast: Boolean = true

    /**
     * Returns a DegreeMinuteCoordinate object to the corresponding
     * DecimalCoordinate
     *
     * @return DegreeMinuteCoordinate
     */
    fun toDegreesMinutes(): DegreeMinuteCoordinate {

        var lat = latitude
        var lng = longitude
        val northLat = isNorth
        val eastLng = isEast

        val degreesMinutes = DegreeMinuteCoordinate()
        degreesMinutes.isNorth = northLat


        // Latitude Geo-Coordinate
        if (!northLat) lat *= -1

        // Location.convert gets non-negative values, so the degree field has no minus sign;
        // magnitudes above 180 make it throw IllegalArgumentException.
        lat = Math.abs(lat)
        lng = Math.abs(lng)

        var latitudeDegrees = Location.convert(lat, Location.FORMAT_MINUTES)
        latitudeDegrees = latitudeDegrees.replace(",", ".")      // Use a point as decimal separator

        // FORMAT_MINUTES gives whole degrees and decimal minutes joined by a colon, so index 0 is
        // degrees and index 1 is minutes; for example, 12.5 splits into 12 and 30.
        val latitudeSplit = latitudeDegrees.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        degreesMinutes.latitudeDegrees = Integer.valueOf(latitudeSplit[0])
        // Double.valueOf only accepts a point separator, so the comma replacement must run first;
        // without it, locales that use a comma would cause a NumberFormatException here.
        degreesMinutes.latitudeMinutes = java.lang.Double.valueOf(latitudeSplit[1])
        degreesMinutes.isEast = eastLng

        var longitudeDegrees = Location.convert(lng, Location.FORMAT_MINUTES)
        longitudeDegrees = longitudeDegrees.replace(",", ".")   // Use a point as decimal separator

        val longitudeSplit = longitudeDegrees.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        degreesMinutes.longitudeDegrees = Integer.valueOf(longitudeSplit[0])
        degreesMinutes.longitudeMinutes = java.lang.Double.valueOf(longitudeSplit[1])

        return degreesMinutes
    }

    /**
     * Returns a DegreeMinuteSecondCoordinate object to the corresponding
     * DecimalCoordinate
     *
     * @return DegreeMinuteSecondCoordinate
     */
    fun toDegreesMinutesSeconds(): DegreeMinuteSecondCoordinate {

        var lat = latitude
        var lng = longitude
        val northLat = isNorth
        val eastLng = isEast

        val degreesMinutesSeconds = DegreeMinuteSecondCoordinate()
        degreesMinutesSeconds.isNorth = northLat


        // Latitude Geo-Coordinate
        if (!northLat) lat *= -1

        lat = Math.abs(lat)
        lng = Math.abs(lng)

        var latitudeDegrees = Location.convert(lat, Location.FORMAT_SECONDS)
        latitudeDegrees = latitudeDegrees.replace(",", ".")        // Use a point as decimal separator

        // FORMAT_SECONDS gives three colon-separated fields: whole degrees, whole minutes and
        // decimal seconds. For example, 12.5125 gives 12, 30 and 45.
        val latitudeSplit = latitudeDegrees.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        degreesMinutesSeconds.latitudeDegrees = Integer.valueOf(latitudeSplit[0])
        degreesMinutesSeconds.latitudeMinutes = Integer.valueOf(latitudeSplit[1])
        degreesMinutesSeconds.latitudeSeconds = java.lang.Double.valueOf(latitudeSplit[2])
        degreesMinutesSeconds.isEast = eastLng

        var longitudeDegrees = Location.convert(lng, Location.FORMAT_SECONDS)
        longitudeDegrees = longitudeDegrees.replace(",", ".")        // Use a point as decimal separator

        val longitudeSplit = longitudeDegrees.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        degreesMinutesSeconds.longitudeDegrees = Integer.valueOf(longitudeSplit[0])
        degreesMinutesSeconds.longitudeMinutes = Integer.valueOf(longitudeSplit[1])
        degreesMinutesSeconds.longitudeSeconds = java.lang.Double.valueOf(longitudeSplit[2])

        return degreesMinutesSeconds
    }
}
