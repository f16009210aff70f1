/*
 * Holds one document as Jackson reads it. The class-level @JsonDeserialize sends each JSON key to
 * the Builder setter that carries the same @JsonProperty name, and Jackson then calls build() to
 * make the final Document. The Builder starts with every part null, so the Document keeps null for
 * each key the answer lacked. Adding a part means changing the field, the constructor, the builder
 * field, a setter and the build() call together.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

/** One document of a profile or of a Documents answer. */
@Immutable
@JsonDeserialize(builder = Document.Builder.class)
public final class Document implements Serializable {
    /**
     * Private, so Builder.build is the only way in. The parameter order must match the argument
     * order in build(), because several neighbouring parameters share the type String and a swap
     * would still compile.
     */
    private Document(
            @Nullable String attribution,
            @Nullable String contentType,
            @Nullable String createdAt,
            @Nullable Date date,
            @Nullable String description,
            @Nullable String guid,
            @Nullable String id,
            @Nullable List<String> labels,
            @Nullable Location location,
            @Nullable Number pageCount,
            @Nullable DocumentImageSizeMap sizes,
            @Nullable String sourceUrl,
            @Nullable List<String> tags,
            @Nullable String title,
            @Nullable String updatedAt,
            @Nullable String url) {
        this.attribution_ = attribution;
        this.contentType_ = contentType;
        this.createdAt_ = createdAt;
        this.date_ = date;
        this.description_ = description;
        this.guid_ = guid;
        this.id_ = id;
        this.labels_ = labels;
        this.location_ = location;
        // Number takes whatever numeric type Jackson picks for the JSON value, such as Integer for
        // a small whole number.
        this.pageCount_ = pageCount;
        // Image addresses keyed by size name, as held by DocumentImageSizeMap.
        this.sizes_ = sizes;
        this.sourceUrl_ = sourceUrl;
        this.tags_ = tags;
        this.title_ = title;
        this.updatedAt_ = updatedAt;
        this.url_ = url;
    }

    /**
     * Documents travel inside serialized answers, so this fixed value keeps their serialized form
     * stable while the fields stay compatible.
     */
    private static final long serialVersionUID = -8150488390946441432L;

    private final @Nullable String attribution_;
    private final @Nullable String contentType_;
    private final @Nullable String createdAt_;
    private final @Nullable Date date_;
    private final @Nullable String description_;
    private final @Nullable String guid_;
    private final @Nullable String id_;
    private final @Nullable List<String> labels_;
    private final @Nullable Location location_;
    private final @Nullable Number pageCount_;
    private final @Nullable DocumentImageSizeMap sizes_;
    private final @Nullable String sourceUrl_;
    private final @Nullable List<String> tags_;
    private final @Nullable String title_;
    private final @Nullable String updatedAt_;
    private final @Nullable String url_;

    /**
     * Mutable holder that Jackson fills key by key. Its setters return nothing, so Jackson keeps
     * filling the same builder instance.
     */
    public static class Builder {
        private @Nullable String attribution_;
        private @Nullable String contentType_;
        private @Nullable String createdAt_;
        private @Nullable Date date_;
        private @Nullable String description_;
        private @Nullable String guid_;
        private @Nullable String id_;
        private @Nullable List<String> labels_;
        private @Nullable Location location_;
        private @Nullable Number pageCount_;
        private @Nullable DocumentImageSizeMap sizes_;
        private @Nullable String sourceUrl_;
        private @Nullable List<String> tags_;
        private @Nullable String title_;
        private @Nullable String updatedAt_;
        private @Nullable String url_;

        /**
         * Called once after all keys are read. Any key that never appeared leaves its builder
         * field at null, and so leaves its Document part null.
         */
        public Document build() {
            return new Document(
                    attribution_,
                    contentType_,
                    createdAt_,
                    date_,
                    description_,
                    guid_,
                    id_,
                    labels_,
                    location_,
                    pageCount_,
                    sizes_,
                    sourceUrl_,
                    tags_,
                    title_,
                    updatedAt_,
                    url_);
        }

        /**
         * Each setter stores the value for its key; when a key appears twice, the later value
         * replaces the earlier one.
         */
        @JsonProperty("attribution")
        public void attribution(String attribution) {
            attribution_ = attribution;
        }

        @JsonProperty("content_type")
        public void contentType(String contentType) {
            contentType_ = contentType;
        }

        @JsonProperty("created_at")
        public void createdAt(String createdAt) {
            createdAt_ = createdAt;
        }

        /**
         * The nested object is read through Date's own creator constructor, with its missing parts
         * left null.
         */
        @JsonProperty("date")
        public void date(Date date) {
            date_ = date;
        }

        @JsonProperty("description")
        public void description(String description) {
            description_ = description;
        }

        @JsonProperty("guid")
        public void guid(String guid) {
            guid_ = guid;
        }

        @JsonProperty("id")
        public void id(String id) {
            id_ = id;
        }

        @JsonProperty("labels")
        public void labels(List<String> labels) {
            labels_ = labels;
        }

        @JsonProperty("location")
        public void location(Location location) {
            location_ = location;
        }

        /**
         * Stored as given, with no check on range or sign.
         */
        @JsonProperty("page_count")
        public void pageCount(Number pageCount) {
            pageCount_ = pageCount;
        }

        /**
         * The nested object becomes a DocumentImageSizeMap, with each size name mapped to its
         * address string.
         */
        @JsonProperty("sizes")
        public void sizes(DocumentImageSizeMap sizes) {
            sizes_ = sizes;
        }

        @JsonProperty("source_url")
        public void sourceUrl(String sourceUrl) {
            sourceUrl_ = sourceUrl;
        }

        @JsonProperty("tags")
        public void tags(List<String> tags) {
            tags_ = tags;
        }

        @JsonProperty("title")
        public void title(String title) {
            title_ = title;
        }

        @JsonProperty("updated_at")
        public void updatedAt(String updatedAt) {
            updatedAt_ = updatedAt;
        }

        @JsonProperty("url")
        public void url(String url) {
            url_ = url;
        }
    }
}
