/*
 * Holds one immutable navigation destination with value-based equality, so equal destinations
 * compare and hash alike.
 */
package app.navigation;

import kotlin.jvm.internal.Intrinsics;

/**
 * Navigacijos tikslas: id, pavadinimas, paantraštė ir koordinatės.
 */
public final class CarDestination {
    private final String destinationId;
    private final double latitude;
    private final double longitude;
    private final String destinationName;
    private final String destinationSubtitle;

    public CarDestination(String id, String name, String subtitle, double lat, double lng) {
        // Only the three strings are checked; the coordinates are primitives and take any value,
        // NaN included.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        this.destinationId = id;
        this.destinationName = name;
        this.destinationSubtitle = subtitle;
        this.latitude = lat;
        this.longitude = lng;
    }

    public final String getDestinationId() {
        return this.destinationId;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getDestinationName() {
        return this.destinationName;
    }

    public final String getDestinationSubtitle() {
        return this.destinationSubtitle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CarDestination)) {
            return false;
        } else {
            CarDestination that = (CarDestination)other;
            if (!Intrinsics.areEqual(this.destinationId, that.destinationId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.destinationName, that.destinationName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.destinationSubtitle, that.destinationSubtitle)) {
                return false;
            } else if (Double.compare(this.latitude, that.latitude) != 0) {
                return false;
            } else {
                return Double.compare(this.longitude, that.longitude) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines all five fields with the multiply-by-31 scheme; Double.hashCode agrees with
        // Double.compare, so objects equal under equals hash the same. The strings are non-null by
        // the constructor checks, so no null guard is needed.
        return (((this.destinationId.hashCode() * 31 + this.destinationName.hashCode()) * 31 + this.destinationSubtitle.hashCode()) * 31 + Double.hashCode(this.latitude)) * 31 + Double.hashCode(this.longitude);
    }

    @Override
    public String toString() {
        return "CarDestination(id=" + this.destinationId + ", name=" + this.destinationName + ", subtitle=" + this.destinationSubtitle + ", lat=" + this.latitude + ", lng=" + this.longitude + ")";
    }
}
