/*
 * Holds the address and coordinates of a profile's life event, and every part may be absent.
 * Jackson builds it through the annotated constructor by matching JSON property names. The
 * accessors return the stored values unchanged. The toString lists only the non-null parts under
 * their JSON key names, in a fixed order of its own.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;

import org.checkerframework.checker.nullness.qual.Nullable;

/** Location of a life event for a profile. */
@Immutable
public final class Location implements Serializable {
    /**
     * Jackson matches arguments by property name, so the order of keys in the JSON does not
     * matter, and keys that are absent become null. Java callers pass arguments by position in
     * this order, which differs from the field order: formattedLocation first, then placeName, the
     * street lines, city, county, postalCode, state, country, countryCode, and latitude and
     * longitude last.
     */
    @JsonCreator
    public Location(
            @Nullable @JsonProperty("formatted_location") String formattedLocation,
            @Nullable @JsonProperty("place_name") String placeName,
            @Nullable @JsonProperty("street_address1") String streetAddress1,
            @Nullable @JsonProperty("street_address2") String streetAddress2,
            @Nullable @JsonProperty("street_address3") String streetAddress3,
            @Nullable @JsonProperty("city") String city,
            @Nullable @JsonProperty("county") String county,
            @Nullable @JsonProperty("postal_code") String postalCode,
            @Nullable @JsonProperty("state") String state,
            @Nullable @JsonProperty("country") String country,
            @Nullable @JsonProperty("country_code") String countryCode,
            @Nullable @JsonProperty("latitude") Number latitude,
            @Nullable @JsonProperty("longitude") Number longitude) {
        this.streetAddress1_ = streetAddress1;
        this.streetAddress2_ = streetAddress2;
        this.streetAddress3_ = streetAddress3;
        this.city_ = city;
        this.country_ = country;
        this.countryCode_ = countryCode;
        this.county_ = county;
        this.formattedLocation_ = formattedLocation;
        this.latitude_ = latitude;
        this.longitude_ = longitude;
        this.placeName_ = placeName;
        this.postalCode_ = postalCode;
        this.state_ = state;
    }

    private static final long serialVersionUID = -8896525681478562529L;

    private final @Nullable String city_;
    private final @Nullable String country_;
    private final @Nullable String countryCode_;
    private final @Nullable String county_;
    private final @Nullable String formattedLocation_;
    /**
     * Declared as Number, so the coordinates keep whatever numeric type the parser produced and
     * are never converted here.
     */
    private final @Nullable Number latitude_;
    private final @Nullable Number longitude_;
    private final @Nullable String placeName_;
    private final @Nullable String postalCode_;
    private final @Nullable String state_;
    private final @Nullable String streetAddress1_;
    private final @Nullable String streetAddress2_;
    private final @Nullable String streetAddress3_;

    /**
     * Each accessor may return null when its key was absent from the JSON or set to null there.
     */
    public @Nullable String city() {
        return city_;
    }

    public @Nullable String country() {
        return country_;
    }

    public @Nullable String countryCode() {
        return countryCode_;
    }

    public @Nullable String county() {
        return county_;
    }

    public @Nullable String formattedLocation() {
        return formattedLocation_;
    }

    public @Nullable Number latitude() {
        return latitude_;
    }

    public @Nullable Number longitude() {
        return longitude_;
    }

    public @Nullable String placeName() {
        return placeName_;
    }

    public @Nullable String postalCode() {
        return postalCode_;
    }

    public @Nullable String state() {
        return state_;
    }

    public @Nullable String streetAddress1() {
        return streetAddress1_;
    }

    public @Nullable String streetAddress2() {
        return streetAddress2_;
    }

    public @Nullable String streetAddress3() {
        return streetAddress3_;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Object.toString gives the class name, "@" and a hex hash code, so the output starts like
        // "fi.ixralio.geni.comm.api.Location@1b6d3586 [".
        builder.append(super.toString());
        builder.append(" [");
        // Parts are appended in this order: formatted location, place, the three street lines,
        // city, postal code, county, state, country, country code, latitude, longitude. A null
        // part is skipped, and ", " goes only between parts that are present. For example, city
        // "Turku" with latitude 60.45 gives "...Location@hash [city=Turku, latitude=60.45]".
        boolean first = true;
        if (formattedLocation() != null) {
            first = false;
            builder.append("formatted_location=");
            builder.append(formattedLocation());
        }
        if (placeName() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("place_name=");
            builder.append(placeName());
        }
        if (streetAddress1() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("street_address1=");
            builder.append(streetAddress1());
        }
        if (streetAddress2() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("street_address2=");
            builder.append(streetAddress2());
        }
        if (streetAddress3() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("street_address3=");
            builder.append(streetAddress3());
        }
        if (city() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("city=");
            builder.append(city());
        }
        if (postalCode() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("postal_code=");
            builder.append(postalCode());
        }
        if (county() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("county=");
            builder.append(county());
        }
        if (state() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("state=");
            builder.append(state());
        }
        if (country() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("country=");
            builder.append(country());
        }
        if (countryCode() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("country_code=");
            builder.append(countryCode());
        }
        if (latitude() != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("latitude=");
            builder.append(latitude());
        }
        // This last branch does not clear first, because nothing is appended after it.
        if (longitude() != null) {
            if (!first) {
                builder.append(", ");
            }
            builder.append("longitude=");
            builder.append(longitude());
        }
        // When every part is null, the output ends with " []".
        builder.append("]");
        return builder.toString();
    }
}
