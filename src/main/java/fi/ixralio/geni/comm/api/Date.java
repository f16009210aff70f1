/*
 * Carries a life event's date as Jackson reads it. The creator constructor takes each key, null
 * when the key is absent, and each accessor returns its part unchanged. Nothing here checks that
 * the parts agree with each other or with range, so callers must test range before trusting the
 * end parts.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Date of a life event. Any part may be missing. The range is "before", "after" or "between"; only
 * "between" uses the end parts. The service's formatted_date is not kept.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Date implements Serializable {
    /**
     * Boxed types let a missing key stay null instead of becoming 0 or false, so an unknown day is
     * told apart from a day of zero.
     */
    @JsonCreator
    public Date(
            @JsonProperty("day") @Nullable Integer day,
            @JsonProperty("month") @Nullable Integer month,
            @JsonProperty("year") @Nullable Integer year,
            @JsonProperty("circa") @Nullable Boolean circa,
            @JsonProperty("range") @Nullable String range,
            @JsonProperty("end_day") @Nullable Integer endDay,
            @JsonProperty("end_month") @Nullable Integer endMonth,
            @JsonProperty("end_year") @Nullable Integer endYear,
            @JsonProperty("end_circa") @Nullable Boolean endCirca) {
        this.day_ = day;
        this.month_ = month;
        this.year_ = year;
        this.circa_ = circa;
        // Stored as the raw string; no value is checked against the three named ranges.
        this.range_ = range;
        this.endDay_ = endDay;
        this.endMonth_ = endMonth;
        this.endYear_ = endYear;
        this.endCirca_ = endCirca;
    }

    /**
     * Answers returned through the RMI interface are serialized together with any Date they hold,
     * so a fixed serialVersionUID keeps both ends reading the same form.
     */
    private static final long serialVersionUID = 5365219431574337612L;

    private final @Nullable Integer day_;
    private final @Nullable Integer month_;
    private final @Nullable Integer year_;
    private final @Nullable Boolean circa_;
    private final @Nullable String range_;
    private final @Nullable Integer endDay_;
    private final @Nullable Integer endMonth_;
    private final @Nullable Integer endYear_;
    private final @Nullable Boolean endCirca_;

    public @Nullable Integer day() {
        return day_;
    }

    public @Nullable Integer month() {
        return month_;
    }

    public @Nullable Integer year() {
        return year_;
    }

    /**
     * Null means the key was absent, which is not the same as false.
     */
    public @Nullable Boolean circa() {
        return circa_;
    }

    public @Nullable String range() {
        return range_;
    }

    public @Nullable Integer endDay() {
        return endDay_;
    }

    public @Nullable Integer endMonth() {
        return endMonth_;
    }

    public @Nullable Integer endYear() {
        return endYear_;
    }

    /**
     * Like circa, null here differs from false.
     */
    public @Nullable Boolean endCirca() {
        return endCirca_;
    }
}
