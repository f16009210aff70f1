/*
 * Holds the about_me text that Jackson reads for one language. The field is set only by the
 * creator constructor and has no accessor.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;

import org.checkerframework.checker.nullness.qual.Nullable;

/** One language's entry of a profile's detail_strings. */
@Immutable
public final class AboutMe implements Serializable {

    private static final long serialVersionUID = 3914582950177262230L;

    private final @Nullable String aboutMe_;

    /**
     * A missing about_me key leaves the field null.
     */
    @JsonCreator
    public AboutMe(@JsonProperty("about_me") final @Nullable String aboutMe) {
        aboutMe_ = aboutMe;
    }
}
