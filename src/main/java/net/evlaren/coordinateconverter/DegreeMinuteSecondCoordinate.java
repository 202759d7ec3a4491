/*
 * Holds a latitude/longitude pair as whole degrees, whole minutes and decimal seconds, and stores
 * the hemisphere as north and east flags. toDecimal combines the three parts into fractional
 * degrees and copies the flags over unchanged. toDegMin converts to degree-decimal-minute form by
 * way of that decimal result, so both conversions pass through the decimal class.
 */
package net.evlaren.coordinateconverter;

public final class DegreeMinuteSecondCoordinate {
    private int latDegrees;
    /**
     * Minutes are whole numbers here, unlike in the degree-minute form, so any part of a minute
     * below one is held only in the seconds field.
     */
    private int latMinutes;
    private double latSeconds;
    /**
     * Hemisphere flags default to true, meaning north and east until a setter changes them.
     */
    private boolean north = true;
    private int lngDegrees;
    private int lngMinutes;
    private double lngSeconds;
    private boolean east = true;

    public final int getLatitudeDegrees() {
        return this.latDegrees;
    }

    public final void setLatitudeDegrees(int latDegrees) {
        this.latDegrees = latDegrees;
    }

    public final int getLatitudeMinutes() {
        return this.latMinutes;
    }

    public final void setLatitudeMinutes(int latMinutes) {
        this.latMinutes = latMinutes;
    }

    public final double getLatitudeSeconds() {
        return this.latSeconds;
    }

    public final void setLatitudeSeconds(double latSeconds) {
        this.latSeconds = latSeconds;
    }

    public final int getLongitudeDegrees() {
        return this.lngDegrees;
    }

    public final void setLongitudeDegrees(int lngDegrees) {
        this.lngDegrees = lngDegrees;
    }

    public final int getLongitudeMinutes() {
        return this.lngMinutes;
    }

    public final void setLongitudeMinutes(int lngMinutes) {
        this.lngMinutes = lngMinutes;
    }

    public final double getLongitudeSeconds() {
        return this.lngSeconds;
    }

    public final void setLongitudeSeconds(double lngSeconds) {
        this.lngSeconds = lngSeconds;
    }

    public final boolean isNorth() {
        return this.north;
    }

    public final void setNorth(boolean north) {
        this.north = north;
    }

    public final boolean isEast() {
        return this.east;
    }

    public final void setEast(boolean east) {
        this.east = east;
    }

    public final DecimalCoordinate toDecimal() {
        DecimalCoordinate decimalCoordinate = new DecimalCoordinate();
        // For example, 40° 26' 46.3" gives 40 + 26/60 + 46.3/3600 = 40.446194.
        decimalCoordinate.setLatitude(this.latDegrees + this.latMinutes / 60.0d + this.latSeconds / 3600.0d);
        // Longitude uses the same 1/60 and 1/3600 weights, and the east flag, not a sign, records
        // which side of the meridian it is on.
        decimalCoordinate.setLongitude(this.lngDegrees + this.lngMinutes / 60.0d + this.lngSeconds / 3600.0d);
        decimalCoordinate.setNorth(this.north);
        decimalCoordinate.setEast(this.east);
        return decimalCoordinate;
    }

    public final DegreeMinuteCoordinate toDegMin() {
        return toDecimal().toDegreesMinutes();
    }
}
