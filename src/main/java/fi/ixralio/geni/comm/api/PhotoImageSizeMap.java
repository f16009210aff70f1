/*
 * Holds the URLs of one photo at several image sizes, such as thumbnails, small, medium, large,
 * print and original, plus a general URL. Jackson deserializes it through Builder, which gathers
 * one value per JSON key and then calls the private constructor. The finished object only exposes
 * the values through accessors. A size whose key was missing is null.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;

/** Image size urls for a photo. */
@Immutable
@JsonDeserialize(builder = PhotoImageSizeMap.Builder.class)
public final class PhotoImageSizeMap implements Serializable {
    /**
     * Private, so Builder is the only way to create an instance. The arguments are stored exactly
     * as passed.
     */
    private PhotoImageSizeMap(
            String large,
            String medium,
            String original,
            String print,
            String small,
            String thumb,
            String thumb2,
            String url) {
        this.large_ = large;
        this.medium_ = medium;
        this.original_ = original;
        this.print_ = print;
        this.small_ = small;
        this.thumb_ = thumb;
        this.thumb2_ = thumb2;
        this.url_ = url;
    }

    private static final long serialVersionUID = -7412441745993112022L;

    private final String large_;
    private final String medium_;
    private final String original_;
    private final String print_;
    private final String small_;
    private final String thumb_;
    private final String thumb2_;
    private final String url_;

    public String large() {
        return large_;
    }

    public String medium() {
        return medium_;
    }

    public String original() {
        return original_;
    }

    public String print() {
        return print_;
    }

    public String small() {
        return small_;
    }

    public String thumb() {
        return thumb_;
    }

    public String thumb2() {
        return thumb2_;
    }

    public String url() {
        return url_;
    }

    /**
     * Jackson creates this Builder and calls the setter for each key present, then calls build().
     * Fields whose key never appears stay at their default of null.
     */
    public static class Builder {
        private String large_;
        private String medium_;
        private String original_;
        private String print_;
        private String small_;
        private String thumb_;
        private String thumb2_;
        private String url_;

        /**
         * Only reads the fields, so calling it again gives a separate map with the same URLs.
         */
        public PhotoImageSizeMap build() {
            return new PhotoImageSizeMap(
                    large_,
                    medium_,
                    original_,
                    print_,
                    small_,
                    thumb_,
                    thumb2_,
                    url_);
        }

        /**
         * The setters return void and cannot be chained. Java callers must keep a reference to the
         * Builder, call each setter on it, and then call build(). A repeated key keeps the value
         * applied last.
         */
        @JsonProperty("large")
        public void large(String large) {
            large_ = large;
        }

        @JsonProperty("medium")
        public void medium(String medium) {
            medium_ = medium;
        }

        @JsonProperty("original")
        public void original(String original) {
            original_ = original;
        }

        @JsonProperty("print")
        public void print(String print) {
            print_ = print;
        }

        @JsonProperty("small")
        public void small(String small) {
            small_ = small;
        }

        @JsonProperty("thumb")
        public void thumb(String thumb) {
            thumb_ = thumb;
        }

        @JsonProperty("thumb2")
        public void thumb2(String thumb2) {
            thumb2_ = thumb2;
        }

        @JsonProperty("url")
        public void url(String url) {
            url_ = url;
        }
    }
}
