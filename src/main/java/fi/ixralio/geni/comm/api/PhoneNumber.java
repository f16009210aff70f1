/*
 * Holds a phone number split into country code, area code, number and type, which Jackson fills by
 * property name through the annotated constructor. Its toString lists only the parts that are
 * non-null.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;

/** Structured phone number. */
@Immutable
public final class PhoneNumber implements Serializable {
    /**
     * Java callers pass arguments by position in this order: country code, area code, number,
     * type. Jackson matches them by name, and keys that are absent arrive as null even though the
     * parameters carry no nullness annotation.
     */
    @JsonCreator
    public PhoneNumber(
            @JsonProperty("country_code") String countryCode,
            @JsonProperty("area_code") String areaCode,
            @JsonProperty("number") String number,
            @JsonProperty("type") String type) {
        this.countryCode_ = countryCode;
        this.areaCode_ = areaCode;
        this.number_ = number;
        this.type_ = type;
    }

    private static final long serialVersionUID = 7987857345524466733L;

    private final String areaCode_;
    private final String countryCode_;
    private final String number_;
    private final String type_;

    public String areaCode() {
        return areaCode_;
    }

    public String countryCode() {
        return countryCode_;
    }

    public String number() {
        return number_;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(" [");
        // Parts are appended in the order country code, area code, number, type, after the
        // Object.toString prefix. Null parts are skipped, and ", " goes only between parts that
        // are present. With all four null the output ends with " []".
        boolean first = true;
        if (countryCode_ != null) {
            first = false;
            builder.append("country_code=");
            builder.append(countryCode_);
        }
        if (areaCode_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("area_code=");
            builder.append(areaCode_);
        }
        if (number_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("number_=");
            builder.append(number_);
        }
        if (type_ != null) {
            if (!first) {
                builder.append(", ");
            }
            builder.append("type_=");
            builder.append(type_);
        }
        builder.append("]");
        return builder.toString();
    }

    public String type() {
        return type_;
    }
}
