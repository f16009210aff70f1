/*
 * Represents one page of results from the profile API, built by Jackson through the nested
 * Builder. The builder accepts two response shapes: a page with next and previous page links, a
 * page number, a total count and a results array, or the fields of a single profile at the top
 * level. Each single-profile setter forwards to a Profile.Builder that is created on first use, so
 * its existence marks the single-profile shape. build() either passes the page fields through or,
 * for a single profile, requires that no page field was set and wraps that profile as the only
 * result of page 1 with a total count of 1.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;
import com.google.errorprone.annotations.Immutable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Return value of the {@code /profile} API, holding a page of Geni
 * profiles.
 * 
 */
@Immutable
@JsonDeserialize(builder = Profiles.Builder.class)
public final class Profiles extends ApiReturnValue {

    private static final long serialVersionUID = -4093310726004875735L;
    /**
     * The paging fields stay null when the response omits them. nextPage_ and prevPage_ hold the
     * strings sent under next_page and previous_page.
     */
    private final @Nullable String nextPage_;
    private final @Nullable Number page_;
    private final @Nullable String prevPage_;
    /**
     * Never null, because the constructor enforces it. For a single-profile response it holds
     * exactly that one profile.
     */
    private final List<Profile> results_;
    private final @Nullable Number totalCount_;

    /**
     * Private, so instances come only from Builder.build(), which settles the page shape before
     * calling here.
     */
    private Profiles(
            final @Nullable ApiError error,
            final @Nullable String nextPage,
            final @Nullable Number page,
            final @Nullable String prevPage,
            final List<Profile> results,
            final @Nullable Number totalCount) {
        super(error);
        // Guards the one non-nullable field. A null list fails here with NullPointerException
        // instead of surfacing later in results() or toString().
        Preconditions.checkNotNull(results);
        nextPage_ = nextPage;
        page_ = page;
        prevPage_ = prevPage;
        // The list is stored as passed, so it is the same ArrayList the builder filled.
        results_ = results;
        totalCount_ = totalCount;
    }

    public @Nullable String nextPage() {
        return nextPage_;
    }

    public @Nullable Number page() {
        return page_;
    }

    public @Nullable String prevPage() {
        return prevPage_;
    }

    public List<Profile> results() {
        return results_;
    }

    @Override
    public String toString() {
        // Appends the base class text, then the fields in brackets in key order. Optional fields
        // that are null are left out, while results is always written. With only page 2 and two
        // profiles set, this gives the base text followed by " [page=2, results=[p1, p2]]".
        final StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(" [");
        // first records whether anything has been written inside the brackets yet, so each later
        // field knows whether to put a comma separator before itself.
        boolean first = true;
        if (nextPage_ != null) {
            first = false;
            builder.append("next_page=");
            builder.append(nextPage_);
        }
        if (page_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("page=");
            builder.append(page_);
        }
        if (prevPage_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            // Labelled prev_page here, although the JSON key read by the builder is previous_page.
            builder.append("prev_page=");
            builder.append(prevPage_);
        }
        // results needs no null check because the constructor rejects null. It only needs a
        // separator when an earlier field was written.
        if (first) {
            first = false;
        } else {
            builder.append(", ");
        }
        builder.append("results=");
        builder.append(results_);
        // total_count comes last and is optional. By this point results has always been written,
        // so a separator comes before it.
        if (totalCount_ != null) {
            if (!first) {
                builder.append(", ");
            }
            builder.append("total_count=");
            builder.append(totalCount_);
        }
        builder.append("]");
        return builder.toString();
    }

    public @Nullable Number totalCount() {
        return totalCount_;
    }

    public static class Builder extends ApiReturnValue.Builder {

        /**
         * Stays null until a single-profile setter runs. Once it is non-null, it tells build()
         * that the response was one profile rather than a page.
         */
        private Profile.Builder builder_ = null;
        private @Nullable String nextPage_;
        /**
         * Set by page(), or forced to 1 by build() for a single profile.
         */
        private Number page_;
        private @Nullable String prevPage_;
        /**
         * Accumulates across results() calls instead of being replaced. build() hands this same
         * list to Profiles.
         */
        private final List<Profile> results_ = new ArrayList<>();
        private @Nullable Number totalCount_;

        /**
         * Like every setter here that does not touch a paging field, this forwards to the lazily
         * created Profile.Builder. Any one of these keys in the JSON therefore switches the
         * response to the single-profile shape.
         */
        @JsonProperty("about_me")
        public Builder aboutMe(final String aboutMe) {
            profileBuilder().aboutMe(aboutMe);
            return this;
        }

        @JsonProperty("account_type")
        public Builder accountType(final String accountType) {
            profileBuilder().accountType(accountType);
            return this;
        }

        @JsonProperty("baptism")
        public Builder baptism(final Event baptism) {
            profileBuilder().baptism(baptism);
            return this;
        }

        @JsonProperty("big_tree")
        public Builder bigTree(final boolean bigTree) {
            profileBuilder().bigTree(bigTree);
            return this;
        }

        @JsonProperty("birth")
        public Builder birth(final Event birth) {
            profileBuilder().birth(birth);
            return this;
        }

        @JsonProperty("birth_order")
        public Builder birthOrder(final Number birthOrder) {
            profileBuilder().birthOrder(birthOrder);
            return this;
        }

        @JsonProperty("block_exists")
        public Builder blockExists(final boolean blockExists) {
            profileBuilder().blockExists(blockExists);
            return this;
        }

        /**
         * Builds the result. If single-profile fields were set, they form the
         * only result of page 1.
         */
        public Profiles build() {
            // Example: the response {"id":"x","name":"y"} creates builder_ through id(), so this
            // branch runs and yields one result, page 1 and total count 1. A response with only
            // "results" and "page" leaves builder_ null, and those values pass through unchanged.
            if (builder_ != null) {
                // Mixing the two shapes, such as page together with first_name, throws
                // IllegalStateException here. For the single-profile shape, a second build() on
                // the same builder also fails here, because the first call set page_ and filled
                // results_.
                Preconditions.checkState(nextPage_ == null);
                Preconditions.checkState(page_ == null);
                Preconditions.checkState(prevPage_ == null);
                Preconditions.checkState(results_.isEmpty());
                Preconditions.checkState(totalCount_ == null);
                // The profile is built only now, after every setter has run, so the order of the
                // JSON keys does not matter.
                results_.add(builder_.build());
                // The int literal is boxed to Integer, which page() later returns as a Number.
                page_ = 1;
                totalCount_ = 1;
            }
            // The error is taken from the base builder. A response carrying only an error
            // therefore still builds, with empty results and null paging fields.
            return new Profiles(error(), nextPage_, page_, prevPage_, results_, totalCount_);
        }

        @JsonProperty("burial")
        public Builder burial(final Event burial) {
            profileBuilder().burial(burial);
            return this;
        }

        @JsonProperty("cause_of_death")
        public Builder causeOfDeath(final String causeOfDeath) {
            profileBuilder().causeOfDeath(causeOfDeath);
            return this;
        }

        @JsonProperty("claimed")
        public Builder claimed(final boolean claimed) {
            profileBuilder().claimed(claimed);
            return this;
        }

        @JsonProperty("created_at")
        public Builder createdAt(final String createdAt) {
            profileBuilder().createdAt(createdAt);
            return this;
        }

        @JsonProperty("created_by")
        public Builder createdBy(final String createdBy) {
            profileBuilder().createdBy(createdBy);
            return this;
        }

        @JsonProperty("creator")
        public Builder creator(final String creator) {
            profileBuilder().creator(creator);
            return this;
        }

        @JsonProperty("curator")
        public Builder curator(final String curator) {
            profileBuilder().curator(curator);
            return this;
        }

        @JsonProperty("current_residence")
        public Builder currentResidence(final Location currentResidence) {
            profileBuilder().currentResidence(currentResidence);
            return this;
        }

        @JsonProperty("data_conflict")
        public Builder dataConflict(final boolean dataConflict) {
            profileBuilder().dataConflict(dataConflict);
            return this;
        }

        @JsonProperty("death")
        public Builder death(final Event death) {
            profileBuilder().death(death);
            return this;
        }

        @JsonProperty("deleted")
        public Builder deleted(final boolean deleted) {
            profileBuilder().deleted(deleted);
            return this;
        }

        @JsonProperty("display_name")
        public Builder displayName(final String displayName) {
            profileBuilder().displayName(displayName);
            return this;
        }

        @JsonProperty("documents_updated_at")
        public Builder documentsUpdatedAt(final String documentsUpdatedAt) {
            profileBuilder().documentsUpdatedAt(documentsUpdatedAt);
            return this;
        }

        @JsonProperty("email")
        public Builder email(final String email) {
            profileBuilder().email(email);
            return this;
        }

        @JsonProperty("first_name")
        public Builder firstName(final String firstName) {
            profileBuilder().firstName(firstName);
            return this;
        }

        @JsonProperty("gender")
        public Builder gender(final String gender) {
            profileBuilder().gender(gender);
            return this;
        }

        @JsonProperty("get_email")
        public Builder getEmail(final boolean getEmail) {
            profileBuilder().getEmail(getEmail);
            return this;
        }

        @JsonProperty("guid")
        public Builder guid(final String guid) {
            profileBuilder().guid(guid);
            return this;
        }

        @JsonProperty("id")
        public Builder id(final String id) {
            profileBuilder().id(id);
            return this;
        }

        @JsonProperty("is_alive")
        public Builder isAlive(final boolean isAlive) {
            profileBuilder().isAlive(isAlive);
            return this;
        }

        /**
         * Maps the JSON key public, which is a Java keyword and so cannot be a method name.
         */
        @JsonProperty("public")
        public Builder isPublic(final boolean isPublic) {
            profileBuilder().isPublic(isPublic);
            return this;
        }

        @JsonProperty("language")
        public Builder language(final String language) {
            profileBuilder().language(language);
            return this;
        }

        @JsonProperty("last_name")
        public Builder lastName(final String lastName) {
            profileBuilder().lastName(lastName);
            return this;
        }

        @JsonProperty("living")
        public Builder living(final boolean living) {
            profileBuilder().living(living);
            return this;
        }

        @JsonProperty("location")
        public Builder location(final Location location) {
            profileBuilder().location(location);
            return this;
        }

        @JsonProperty("locked")
        public Builder locked(final boolean locked) {
            profileBuilder().locked(locked);
            return this;
        }

        @JsonProperty("maiden_name")
        public Builder maidenName(final String maidenName) {
            profileBuilder().maidenName(maidenName);
            return this;
        }

        @JsonProperty("managers")
        public Builder managers(final List<String> managers) {
            profileBuilder().managers(managers);
            return this;
        }

        @JsonProperty("marriage_orders")
        public Builder marriageOrders(final Map<String, Number> marriageOrders) {
            profileBuilder().marriageOrders(marriageOrders);
            return this;
        }

        @JsonProperty("master_profile")
        public Builder masterProfile(final boolean masterProfile) {
            profileBuilder().masterProfile(masterProfile);
            return this;
        }

        @JsonProperty("merged_into")
        public Builder mergedInto(final String mergedInto) {
            profileBuilder().mergedInto(mergedInto);
            return this;
        }

        @JsonProperty("merge_note")
        public Builder mergeNote(final String mergeNote) {
            profileBuilder().mergeNote(mergeNote);
            return this;
        }

        @JsonProperty("merge_pending")
        public Builder mergePending(final boolean mergePending) {
            profileBuilder().mergePending(mergePending);
            return this;
        }

        @JsonProperty("middle_name")
        public Builder middleName(final String middleName) {
            profileBuilder().middleName(middleName);
            return this;
        }

        @JsonProperty("mugshot_urls")
        public Builder mugshotUrls(final PhotoImageSizeMap mugshotUrls) {
            profileBuilder().mugshotUrls(mugshotUrls);
            return this;
        }

        @JsonProperty("name")
        public Builder name(final String name) {
            profileBuilder().name(name);
            return this;
        }

        @JsonProperty("names")
        public Builder names(final Map<String, Names> names) {
            profileBuilder().names(names);
            return this;
        }

        /**
         * One of five setters that fill the page shape directly instead of the profile builder.
         * The others are page, previous_page, results and total_count.
         */
        @JsonProperty("next_page")
        public Builder nextPage(final String nextPage) {
            nextPage_ = nextPage;
            return this;
        }

        @JsonProperty("nicknames")
        public Builder nicknames(final List<String> nicknames) {
            profileBuilder().nicknames(nicknames);
            return this;
        }

        @JsonProperty("occupation")
        public Builder occupation(final String occupation) {
            profileBuilder().occupation(occupation);
            return this;
        }

        @JsonProperty("page")
        public Builder page(final Number page) {
            page_ = page;
            return this;
        }

        @JsonProperty("phone_numbers")
        public Builder phoneNumbers(final List<PhoneNumber> phoneNumbers) {
            profileBuilder().phoneNumbers(phoneNumbers);
            return this;
        }

        @JsonProperty("photos_updated_at")
        public Builder photosUpdatedAt(final String photosUpdatedAt) {
            profileBuilder().photosUpdatedAt(photosUpdatedAt);
            return this;
        }

        @JsonProperty("photo_urls")
        public Builder photoUrls(final PhotoImageSizeMap photoUrls) {
            profileBuilder().photoUrls(photoUrls);
            return this;
        }

        @JsonProperty("premium_start_date")
        public Builder premiumStartDate(final String premiumStartDate) {
            profileBuilder().premiumStartDate(premiumStartDate);
            return this;
        }

        /**
         * Bound to previous_page in JSON, though it is stored as prevPage_ and printed as
         * prev_page.
         */
        @JsonProperty("previous_page")
        public Builder prevPage(final String prevPage) {
            prevPage_ = prevPage;
            return this;
        }

        @JsonProperty("profile_url")
        public Builder profileUrl(final String profileUrl) {
            profileBuilder().profileUrl(profileUrl);
            return this;
        }

        @JsonProperty("project_ids")
        public Builder projectIds(final List<String> projectIds) {
            profileBuilder().projectIds(projectIds);
            return this;
        }

        @JsonProperty("relationship")
        public Builder relationship(final String relationship) {
            profileBuilder().relationship(relationship);
            return this;
        }

        @JsonProperty("requested_merges")
        public Builder requestedMerges(final List<String> requestedMerges) {
            profileBuilder().requestedMerges(requestedMerges);
            return this;
        }

        /**
         * Appends rather than replaces, so repeated calls concatenate their lists. A non-empty
         * list here combined with any single-profile key makes build() fail.
         */
        @JsonProperty("results")
        public Builder results(final List<Profile> results) {
            results_.addAll(results);
            return this;
        }

        @JsonProperty("suffix")
        public Builder suffix(final String suffix) {
            profileBuilder().suffix(suffix);
            return this;
        }

        @JsonProperty("title")
        public Builder title(final String title) {
            profileBuilder().title(title);
            return this;
        }

        @JsonProperty("total_count")
        public Builder totalCount(final Number totalCount) {
            totalCount_ = totalCount;
            return this;
        }

        @JsonProperty("unions")
        public Builder unions(final List<String> unions) {
            profileBuilder().unions(unions);
            return this;
        }

        @JsonProperty("updated_at")
        public Builder updatedAt(final String updatedAt) {
            profileBuilder().updatedAt(updatedAt);
            return this;
        }

        @JsonProperty("url")
        public Builder url(final String url) {
            profileBuilder().url(url);
            return this;
        }

        @JsonProperty("videos_updated_at")
        public Builder videosUpdatedAt(final String videosUpdatedAt) {
            profileBuilder().videosUpdatedAt(videosUpdatedAt);
            return this;
        }

        /**
         * Creates the Profile.Builder on first use and reuses it afterwards, so all single-profile
         * setters write into the same profile. This is the only place that sets builder_, which
         * build() tests.
         */
        private Profile.Builder profileBuilder() {
            Profile.Builder builder = builder_;
            if (builder == null) {
                builder = new Profile.Builder();
                builder_ = builder;
            }
            return builder;
        }
    }
}
