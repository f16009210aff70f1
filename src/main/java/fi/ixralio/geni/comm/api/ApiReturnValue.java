package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Base of every API answer. The service reports a failure in the "error" object, which an answer
 * may carry alongside, or instead of, its data. Error bodies are read straight into this class.
 */
@Immutable
public class ApiReturnValue implements Serializable {

    private static final long serialVersionUID = 2817464317209185512L;

    private final @Nullable ApiError error_;

    @JsonCreator
    public ApiReturnValue(@JsonProperty("error") final @Nullable ApiError error) {
        error_ = error;
    }

    public @Nullable ApiError error() {
        return error_;
    }

    /**
     * Base of the builders that Jackson fills key by key; their build() passes error() on.
     */
    public static class Builder {
        private @Nullable ApiError error_;

        @JsonProperty("error")
        public Builder error(final ApiError error) {
            error_ = error;
            return this;
        }

        public @Nullable ApiError error() {
            return error_;
        }
    }
}
