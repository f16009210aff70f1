/*
 * Holds the optional date and location of a profile's life event, which Jackson fills through the
 * annotated constructor. Its toString lists only the parts that are present.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;

import org.checkerframework.checker.nullness.qual.Nullable;

/** Life event for a profile. */
@Immutable
public final class Event implements Serializable {
    @JsonCreator
    public Event(
            @JsonProperty("date") @Nullable Date date,
            @JsonProperty("location") @Nullable Location location) {
        this.date_ = date;
        this.location_ = location;
    }

    private static final long serialVersionUID = 9047822721923367454L;

    private final @Nullable Date date_;
    private final @Nullable Location location_;

    public @Nullable Date date() {
        return date_;
    }

    public @Nullable Location location() {
        return location_;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Event [");
        // The flag decides whether a ", " separator comes before location. With only a location
        // the result is "Event [location=...]", and with neither part it is "Event []".
        boolean first = true;
        if (date_ != null) {
            first = false;
            builder.append("date=");
            builder.append(date_);
        }
        if (location_ != null) {
            if (!first) {
                builder.append(", ");
            }
            builder.append("location=");
            builder.append(location_);
        }
        builder.append("]");
        return builder.toString();
    }
}
