/*
 * Holds the two tokens that Jackson reads from the service's token answer. It reads them through
 * the @JsonCreator constructor keyed by access_token and refresh_token, and skips other keys. The
 * fields are final and are set only there.
 */
package fi.ixralio.geni.comm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

/**
 * The answer of the token request. Its expires_in is not kept: the expiry is set locally.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
final class AccessToken {

    private final String accessToken_;
    private final String refreshToken_;

    /**
     * A key missing from the answer gives null for its part rather than failing.
     */
    @JsonCreator
    AccessToken(
            @JsonProperty("access_token") final String accessToken,
            @JsonProperty("refresh_token") final String refreshToken) {
        accessToken_ = accessToken;
        refreshToken_ = refreshToken;
    }

    public String accessToken() {
        return accessToken_;
    }

    public String refreshToken() {
        return refreshToken_;
    }
}
