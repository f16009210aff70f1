/*
 * Holds one page of documents together with paging data (next and previous page, page number,
 * total count) and an error passed to the parent class. Jackson deserializes it through Builder,
 * which accepts one of two payload forms. The first form supplies paging fields and a results
 * list. The second form supplies a single document's fields at the top level, and those fields go
 * to a Document.Builder created on first use. In that second form build() wraps the one document
 * as a page of one, and it rejects a payload that mixes both forms.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;
import com.google.errorprone.annotations.Immutable;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

@Immutable
@JsonDeserialize(builder = Documents.Builder.class)
public final class Documents extends ApiReturnValue {
    /**
     * Stores each argument as given. The results list is the Builder's own ArrayList, not a copy,
     * and the error goes to the parent constructor.
     */
    @JsonCreator
    private Documents(
            ApiError error,
            String nextPage,
            Number page,
            String prevPage,
            List<Document> results,
            Number totalCount) {
        super(error);
        this.nextPage_ = nextPage;
        this.page_ = page;
        this.prevPage_ = prevPage;
        this.results_ = results;
        this.totalCount_ = totalCount;
    }

    private static final long serialVersionUID = -2170141754746724401L;

    private final @Nullable String nextPage_;
    private final @Nullable Number page_;
    private final @Nullable String prevPage_;
    private final @Nullable List<Document> results_;
    private final @Nullable Number totalCount_;

    public @Nullable String nextPage() {
        return nextPage_;
    }

    public @Nullable Number page() {
        return page_;
    }

    public @Nullable String prevPage() {
        return prevPage_;
    }

    public @Nullable List<Document> results() {
        return results_;
    }

    public @Nullable Number totalCount() {
        return totalCount_;
    }

    public static class Builder extends ApiReturnValue.Builder {
        private @Nullable String nextPage_;
        private @Nullable Number page_;
        private @Nullable String prevPage_;
        /**
         * Created empty and never replaced. Repeated results() calls therefore append to one list,
         * and build() can test isEmpty() to see whether a results list was supplied.
         */
        private final @Nullable List<Document> results_ = new ArrayList<>();
        private @Nullable Number totalCount_;

        /**
         * Stays null until a top-level document field arrives. Whether it is null is the only
         * thing that tells build() which payload form it received.
         */
        private Document.Builder builder_ = null;

        /**
         * Creates the builder on first use and caches it, so every document-field setter writes
         * into the same Document.Builder.
         */
        private Document.Builder documentBuilder() {
            Document.Builder builder = builder_;
            if (builder == null) {
                builder = builder_ = new Document.Builder();
            }
            return builder;
        }

        public Documents build() {
            // In single-document mode, each check throws IllegalStateException if a paging field
            // or a results entry was also supplied. A second build() call in this mode also fails,
            // because the first call already filled results_ and set page_.
            final Document.Builder builder = builder_;
            if (builder != null) {
                Preconditions.checkState(nextPage_ == null);
                Preconditions.checkState(page_ == null);
                Preconditions.checkState(prevPage_ == null);
                Preconditions.checkState(results_.isEmpty());
                Preconditions.checkState(totalCount_ == null);

                results_.add(builder.build());
                // For example, a payload holding only "id" and "title" gives results of size 1,
                // page 1 and totalCount 1, with nextPage and prevPage null.
                page_ = totalCount_ = 1;
            }

            // In list mode, paging fields that were never set stay null and results may be empty.
            return new Documents(
                    error(),
                    nextPage_,
                    page_,
                    prevPage_,
                    results_,
                    totalCount_);
        }

        @JsonProperty("attribution")
        public void attribution(String attribution) {
            documentBuilder().attribution(attribution);
        }

        @JsonProperty("content_type")
        public void contentType(String contentType) {
            documentBuilder().contentType(contentType);
        }

        @JsonProperty("created_at")
        public void createdAt(String createdAt) {
            documentBuilder().createdAt(createdAt);
        }

        @JsonProperty("date")
        public void date(Date date) {
            documentBuilder().date(date);
        }

        @JsonProperty("description")
        public void description(String description) {
            documentBuilder().description(description);
        }

        @JsonProperty("guid")
        public void guid(String guid) {
            documentBuilder().guid(guid);
        }

        @JsonProperty("id")
        public void id(String id) {
            documentBuilder().id(id);
        }

        @JsonProperty("labels")
        public void labels(List<String> labels) {
            documentBuilder().labels(labels);
        }

        @JsonProperty("location")
        public void location(Location location) {
            documentBuilder().location(location);
        }

        /**
         * The paging setters return this so Java callers can chain them. The document-field
         * setters return void.
         */
        @JsonProperty("next_page")
        public Builder nextPage(String nextPage) {
            nextPage_ = nextPage;
            return this;
        }

        @JsonProperty("page")
        public Builder page(Number page) {
            page_ = page;
            return this;
        }

        @JsonProperty("page_count")
        public void pageCount(Number pageCount) {
            documentBuilder().pageCount(pageCount);
        }

        @JsonProperty("previous_page")
        public Builder prevPage(String prevPage) {
            prevPage_ = prevPage;
            return this;
        }

        @JsonProperty("results")
        public Builder results(List<Document> results) {
            // Appends instead of replacing. ArrayList.addAll throws NullPointerException when
            // passed a null list.
            results_.addAll(results);
            return this;
        }

        @JsonProperty("sizes")
        public void sizes(DocumentImageSizeMap sizes) {
            documentBuilder().sizes(sizes);
        }

        @JsonProperty("source_url")
        public void sourceUrl(String sourceUrl) {
            documentBuilder().sourceUrl(sourceUrl);
        }

        @JsonProperty("tags")
        public void tags(List<String> tags) {
            documentBuilder().tags(tags);
        }

        @JsonProperty("title")
        public void title(String title) {
            documentBuilder().title(title);
        }

        @JsonProperty("total_count")
        public Builder totalCount(Number totalCount) {
            totalCount_ = totalCount;
            return this;
        }

        @JsonProperty("updated_at")
        public void updatedAt(String updatedAt) {
            documentBuilder().updatedAt(updatedAt);
        }

        @JsonProperty("url")
        public void url(String url) {
            documentBuilder().url(url);
        }
    }
}
