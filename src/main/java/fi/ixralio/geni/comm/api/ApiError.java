/*
 * Holds the type and message of a service error, which Jackson reads through the creator
 * constructor. Only the message has an accessor, and either part is null when its key is absent.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;

import org.checkerframework.checker.nullness.qual.Nullable;

/** The "error" object of an API answer. */
@Immutable
public final class ApiError implements Serializable {

    private static final long serialVersionUID = -1269361846419377018L;

    private final @Nullable String type_;
    private final @Nullable String message_;

    @JsonCreator
    public ApiError(
            @JsonProperty("type") final @Nullable String type,
            @JsonProperty("message") final @Nullable String message) {
        type_ = type;
        message_ = message;
    }

    /**
     * Null when the error object carries no message.
     */
    public @Nullable String message() {
        return message_;
    }
}
