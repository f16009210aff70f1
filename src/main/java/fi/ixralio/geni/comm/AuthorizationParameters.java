package fi.ixralio.geni.comm;

import com.google.errorprone.annotations.Immutable;

import java.time.LocalDateTime;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The tokens of the session and when the access token expires. A cancelled or failed sign-in
 * leaves every part null.
 */
@Immutable
final class AuthorizationParameters {

    private final @Nullable String accessToken_;
    private final @Nullable String refreshToken_;
    private final @Nullable LocalDateTime expires_;

    AuthorizationParameters(final String accessToken, final String refreshToken,
            final LocalDateTime expires) {
        accessToken_ = accessToken;
        refreshToken_ = refreshToken;
        expires_ = expires;
    }

    AuthorizationParameters() {
        this(null, null, null);
    }

    public @Nullable String getAccessToken() {
        return accessToken_;
    }

    public @Nullable String getRefreshToken() {
        return refreshToken_;
    }

    public @Nullable LocalDateTime getExpires() {
        return expires_;
    }

    /**
     * The tokens are left out, as from the logged request addresses.
     */
    @Override
    public String toString() {
        return "AuthorizationParameters [expires=" + expires_ + "]";
    }
}
