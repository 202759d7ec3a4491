/*
 * Holds a latitude/longitude pair as whole degrees plus decimal minutes, and keeps the hemisphere
 * in separate north and east flags instead of signs. toDecimal folds the minutes into fractional
 * degrees and copies the flags across. toDms reaches degree-minute-second form only by going
 * through that decimal result.
 */
package net.evlaren.coordinateconverter;

public final class DegreeMinuteCoordinate {
    private int latDegrees;
    private double latMinutes;
    /**
     * Both hemisphere flags start true, so a newly built coordinate reads as north and east until
     * a setter changes it.
     */
    private boolean north = true;
    private int lngDegrees;
    private double lngMinutes;
    private boolean east = true;

    public final int getLatitudeDegrees() {
        return this.latDegrees;
    }

    public final void setLatitudeDegrees(int latDegrees) {
        this.latDegrees = latDegrees;
    }

    public final double getLatitudeMinutes() {
        return this.latMinutes;
    }

    public final void setLatitudeMinutes(double latMinutes) {
        this.latMinutes = latMinutes;
    }

    public final int getLongitudeDegrees() {
        return this.lngDegrees;
    }

    public final void setLongitudeDegrees(int lngDegrees) {
        this.lngDegrees = lngDegrees;
    }

    public final double getLongitudeMinutes() {
        return this.lngMinutes;
    }

    public final void setLongitudeMinutes(double lngMinutes) {
        this.lngMinutes = lngMinutes;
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
        // Minutes become a fraction of a degree, so 40° 26.7717' gives 40 + 26.7717/60 =
        // 40.446195; the hemisphere is not applied to this value.
        decimalCoordinate.setLatitude(this.latDegrees + this.latMinutes / 60.0d);
        decimalCoordinate.setLongitude(this.lngDegrees + this.lngMinutes / 60.0d);
        decimalCoordinate.setNorth(this.north);
        decimalCoordinate.setEast(this.east);
        return decimalCoordinate;
    }

    public final DegreeMinuteSecondCoordinate toDms() {
        return toDecimal().toDegreesMinutesSeconds();
    }
}
