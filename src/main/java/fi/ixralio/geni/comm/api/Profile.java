/*
 * Holds one profile record returned by the API as an immutable value, filled in through the nested
 * Builder that Jackson uses to deserialize it. Each annotated Builder setter receives the JSON
 * value under its snake_case key. build() then passes every collected value, together with the
 * error held by the base builder, positionally into the private constructor. Every field except
 * documents may stay null when its setter was never called, and the Boolean fields keep that
 * absence apart from false. toString reports the non-null fields under their JSON key names, and
 * Fields gathers those key strings as constants.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.Immutable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;

@Immutable
@JsonDeserialize(builder = Profile.Builder.class)
public final class Profile extends ApiReturnValue {

	private static final long serialVersionUID = -4519307825340254357L;

	private final @Nullable String aboutMe_;
	private final @Nullable String accountType_;
	private final @Nullable Event baptism_;
	private final @Nullable Boolean bigTree_;
	private final @Nullable Event birth_;
	private final @Nullable Number birthOrder_;
	private final @Nullable Boolean blockExists_;
	private final @Nullable Event burial_;
	private final @Nullable String causeOfDeath_;
	private final @Nullable Boolean claimed_;
	private final @Nullable String createdAt_;
	private final @Nullable String createdBy_;
	private final @Nullable String creator_;
	private final @Nullable String curator_;
	private final @Nullable Location currentResidence_;
	private final @Nullable Boolean dataConflict_;
	private final @Nullable Event death_;
	private final @Nullable Boolean deleted_;
	private final @Nullable String displayName_;
	/**
	 * Never null in a Profile made by build(), because the builder always hands over its own list,
	 * which is empty if documents() was never called.
	 */
	private final @Nullable List<Document> documents_;
	private final @Nullable String documentsUpdatedAt_;
	private final @Nullable String email_;
	private final @Nullable String firstName_;
	private final @Nullable String gender_;
	/**
	 * A data field, not an accessor: it holds the get_email flag and is read back through
	 * isGetEmail().
	 */
	private final @Nullable Boolean getEmail_;
	private final @Nullable String guid_;
	private final @Nullable String id_;
	private final @Nullable Boolean isAlive_;
	private final @Nullable Boolean isPublic_;
	private final @Nullable String language_;
	private final @Nullable String lastName_;
	private final @Nullable Boolean living_;
	private final @Nullable Location location_;
	private final @Nullable Boolean locked_;
	private final @Nullable String maidenName_;
	private final @Nullable List<String> managers_;
	private final @Nullable Map<String,Number> marriageOrders_;
	private final @Nullable Boolean masterProfile_;
	private final @Nullable String mergedInto_;
	private final @Nullable String mergeNote_;
	private final @Nullable Boolean mergePending_;
	private final @Nullable String middleName_;
	private final @Nullable PhotoImageSizeMap mugshotUrls_;
	private final @Nullable String name_;
	private final @Nullable Map<String,Names> names_;
	private final @Nullable List<String> nicknames_;
	private final @Nullable String occupation_;
	private final @Nullable List<PhoneNumber> phoneNumbers_;
	private final @Nullable String photosUpdatedAt_;
	private final @Nullable PhotoImageSizeMap photoUrls_;
	private final @Nullable String premiumStartDate_;
	private final @Nullable String profileUrl_;
	private final @Nullable List<String> projectIds_;
	private final @Nullable String relationship_;
	private final @Nullable List<String> requestedMerges_;
	private final @Nullable String suffix_;
	private final @Nullable String title_;
	private final Map<String, AboutMe> detailStrings_;
	private final @Nullable List<String> unions_;
	private final @Nullable String updatedAt_;
	private final Timestamp updatedFromGeniAt_;
	private final @Nullable String url_;
	private final @Nullable String videosUpdatedAt_;

	/**
	 * Private, so Builder.build() is the only way to create a Profile. It stores each argument as
	 * given, without copying any list, map or the Timestamp, so the built Profile shares those
	 * objects with whoever passed them to the builder. The parameter order differs from the field
	 * declaration order and must match build()'s argument list exactly.
	 */
	private Profile(final @Nullable ApiError error, final @Nullable String aboutMe,
			final @Nullable Event baptism, final @Nullable Boolean bigTree,
			final @Nullable Event birth, final @Nullable Boolean blockExists,
			final @Nullable Event burial, final @Nullable String causeOfDeath,
			final @Nullable Boolean claimed, final @Nullable String createdAt,
			final @Nullable String createdBy, final @Nullable String creator,
			final @Nullable String curator, final @Nullable Location currentResidence, 
			final @Nullable Event death, final @Nullable String displayName,
			final @Nullable String documentsUpdatedAt, final @Nullable String email,
			final @Nullable String firstName, final @Nullable String gender,
			final @Nullable Boolean getEmail, final @Nullable String guid, final @Nullable String id,
			final @Nullable Boolean isAlive, final @Nullable String language,
			final @Nullable String lastName, final @Nullable Boolean locked,
			final @Nullable String maidenName, final @Nullable List<String> managers,
			final @Nullable Boolean masterProfile,final @Nullable String mergeNote,
			final @Nullable Boolean mergePending, final @Nullable String mergedInto,
			final @Nullable String middleName, final @Nullable PhotoImageSizeMap mugshotUrls,
			final @Nullable String name, final @Nullable Map<String,Names> names,
			final @Nullable List<String> nicknames, final @Nullable String occupation, 
			final @Nullable List<PhoneNumber> phoneNumbers, final @Nullable String photosUpdatedAt,
			final @Nullable String premiumStartDate, final @Nullable String profileUrl,
			final @Nullable Boolean isPublic, final @Nullable String relationship,
			final @Nullable List<String> requestedMerges,
			final @Nullable String suffix, final @Nullable String title,
			final @Nullable List<String> unions, final @Nullable String updatedAt,
			final @Nullable String url, final @Nullable String videosUpdatedAt,
			final @Nullable Map<String,Number> marriageOrders, final @Nullable Boolean living, 
			final @Nullable Boolean deleted, final @Nullable List<String> projectIds,
			final @Nullable Number birthOrder, final @Nullable Location location,
			final @Nullable PhotoImageSizeMap photoUrls, final @Nullable String accountType,
			final @Nullable List<Document> documents, final Timestamp updatedFromGeniAt,
			final @Nullable Boolean dataConflict, final @Nullable Map<String,AboutMe> detailStrings) {
		// Stores the error in ApiReturnValue before any field is set; Java requires the super call
		// first, and the error travels alongside whatever fields the builder collected.
		super(error);
		aboutMe_ = aboutMe;
		baptism_ = baptism;
		bigTree_ = bigTree;
		birth_ = birth;
		blockExists_ = blockExists;
		burial_ = burial;
		causeOfDeath_ = causeOfDeath;
		claimed_ = claimed;
		createdAt_ = createdAt;
		createdBy_ = createdBy;
		creator_ = creator;
		curator_ = curator;
		currentResidence_ = currentResidence;
		death_ = death;
		displayName_ = displayName;
		documentsUpdatedAt_ = documentsUpdatedAt;
		email_ = email;
		firstName_ = firstName;
		gender_ = gender;
		getEmail_ = getEmail;
		guid_ = guid;
		id_ = id;
		isAlive_ = isAlive;
		language_ = language;
		lastName_ = lastName;
		locked_ = locked;
		maidenName_ = maidenName;
		managers_ = managers;
		masterProfile_ = masterProfile;
		mergeNote_ = mergeNote;
		mergePending_ = mergePending;
		mergedInto_ = mergedInto;
		middleName_ = middleName;
		mugshotUrls_ = mugshotUrls;
		name_ = name;
		names_ = names;
		nicknames_ = nicknames;
		occupation_ = occupation;
		phoneNumbers_ = phoneNumbers;
		photosUpdatedAt_ = photosUpdatedAt;
		premiumStartDate_ = premiumStartDate;
		profileUrl_ = profileUrl;
		isPublic_ = isPublic;
		relationship_ = relationship;
		requestedMerges_ = requestedMerges;
		suffix_ = suffix;
		title_ = title;
		unions_ = unions;
		updatedAt_ = updatedAt;
		url_ = url;
		videosUpdatedAt_ = videosUpdatedAt;
		marriageOrders_ = marriageOrders;
		living_ = living;
		deleted_ = deleted;
		projectIds_ = projectIds;
		birthOrder_ = birthOrder;
		location_ = location;
		photoUrls_ = photoUrls;
		accountType_ = accountType;
		// Keeps the builder's own ArrayList, so later documents() calls on the same builder still
		// add to this Profile's list.
		documents_ = documents;
		updatedFromGeniAt_ = updatedFromGeniAt;
		dataConflict_ = dataConflict;
		detailStrings_ = detailStrings;
	}
	
	/**
	 * Each call returns a fresh Builder with every field null and an empty documents list; build()
	 * does not reset a builder, so reusing one carries its values into the next Profile.
	 */
	public static Builder builder() {
		return new Builder();
	}

	public @Nullable String getAboutMe() {
		return aboutMe_;
	}

	public @Nullable String getAccountType() {
		return accountType_;
	}

	public @Nullable Event getBaptism() {
		return baptism_;
	}

	public @Nullable Event getBirth() {
		return birth_;
	}

	public @Nullable Number getBirthOrder() {
		return birthOrder_;
	}

	public @Nullable Event getBurial() {
		return burial_;
	}

	public @Nullable String getCauseOfDeath() {
		return causeOfDeath_;
	}

	public @Nullable Boolean getClaimed() {
		return claimed_;
	}

	public @Nullable String getCreatedAt() {
		return createdAt_;
	}

	public @Nullable String getCreatedBy() {
		return createdBy_;
	}

	public @Nullable String getCreator() {
		return creator_;
	}

	public @Nullable String getCurator() {
		return curator_;
	}

	public @Nullable Location getCurrentResidence() {
		return currentResidence_;
	}

	public @Nullable Event getDeath() {
		return death_;
	}

	/**
	 * Returns the map passed to the builder, or null if detailStrings() was never called.
	 */
	public @Nullable Map<String, AboutMe> getDetailStrings() {
		return detailStrings_;
	}

	public @Nullable String getDisplayName() {
		return displayName_;
	}

	/**
	 * Returns the list shared with the builder that built this Profile, not a copy; it is empty
	 * rather than null when no documents were added.
	 */
	public List<Document> getDocuments() {
		return documents_;
	}

	public @Nullable String getDocumentsUpdatedAt() {
		return documentsUpdatedAt_;
	}

	public @Nullable String getEmail() {
		return email_;
	}

	public @Nullable String getFirstName() {
		return firstName_;
	}

	public @Nullable String getGender() {
		return gender_;
	}

	public @Nullable String getGuid() {
		return guid_;
	}

	public @Nullable String getId() {
		return id_;
	}

	public @Nullable String getLanguage() {
		return language_;
	}

	public @Nullable String getLastName() {
		return lastName_;
	}

	public @Nullable Location getLocation() {
		return location_;
	}

	public @Nullable String getMaidenName() {
		return maidenName_;
	}

	/**
	 * Returns the same list object that was passed to managers(), or null if that setter never
	 * ran; the other list and map getters behave the same way.
	 */
	public @Nullable List<String> getManagers() {
		return managers_;
	}

	public @Nullable Map<String, Number> getMarriageOrders() {
		return marriageOrders_;
	}


	public @Nullable String getMergedInto() {
		return mergedInto_;
	}

	public @Nullable String getMergeNote() {
		return mergeNote_;
	}

	public @Nullable String getMiddleName() {
		return middleName_;
	}

	public @Nullable PhotoImageSizeMap getMugshotUrls() {
		return mugshotUrls_;
	}

	public @Nullable String getName() {
		return name_;
	}

	public @Nullable Map<String, Names> getNames() {
		return names_;
	}

	public @Nullable List<String> getNicknames() {
		return nicknames_;
	}

	public @Nullable String getOccupation() {
		return occupation_;
	}

	public @Nullable List<PhoneNumber> getPhoneNumbers() {
		return phoneNumbers_;
	}

	public @Nullable String getPhotosUpdatedAt() {
		return photosUpdatedAt_;
	}

	public @Nullable PhotoImageSizeMap getPhotoUrls() {
		return photoUrls_;
	}

	public @Nullable String getPremiumStartDate() {
		return premiumStartDate_;
	}

	public @Nullable String getProfileUrl() {
		return profileUrl_;
	}

	public @Nullable List<String> getProjectIds() {
		return projectIds_;
	}

	public @Nullable String getRelationship() {
		return relationship_;
	}

	public @Nullable List<String> getRequestedMerges() {
		return requestedMerges_;
	}

	public @Nullable String getSuffix() {
		return suffix_;
	}

	public @Nullable String getTitle() {
		return title_;
	}

	public List<String> getUnions() {
		return unions_;
	}

	public String getUpdatedAt() {
		return updatedAt_;
	}

	/**
	 * May be null when updatedFromGeniAt() was never called on the builder, since nothing gives
	 * this field a default.
	 */
	public Timestamp getUpdatedFromGeniAt() {
		return updatedFromGeniAt_;
	}

	public String getUrl() {
		return url_;
	}

	public String getVideosUpdatedAt() {
		return videosUpdatedAt_;
	}

	/**
	 * Returns the boxed value, so null means the builder never received is_alive; unboxing it into
	 * a boolean without a check throws NullPointerException.
	 */
	public @Nullable Boolean isAlive() {
		return isAlive_;
	}

	public @Nullable Boolean isBigTree() {
		return bigTree_;
	}

	public @Nullable Boolean isBlockExists() {
		return blockExists_;
	}

	public @Nullable Boolean isDataConflict() {
		return dataConflict_;
	}

	public @Nullable Boolean isDeleted() {
		return deleted_;
	}

	/**
	 * Reads getEmail_, the value set by the builder's getEmail(boolean), which is a setter despite
	 * its name.
	 */
	public @Nullable Boolean isGetEmail() {
		return getEmail_;
	}

	public @Nullable Boolean isLiving() {
		return living_;
	}

	public @Nullable Boolean isLocked() {
		return locked_;
	}

	public @Nullable Boolean isMasterProfile() {
		return masterProfile_;
	}

	public @Nullable Boolean isMergePending() {
		return mergePending_;
	}

	/**
	 * Backs the JSON key public, which cannot serve as a Java identifier; the field, getter and
	 * setter therefore use the name isPublic.
	 */
	public @Nullable Boolean isPublic() {
		return isPublic_;
	}
	
	/**
	 * Writes super.toString(), then a bracketed, comma-separated list of label=value pairs, one
	 * for each non-null field among those checked below, in the fixed order of the checks; labels
	 * are the JSON keys. For example, with only id "6000" and name "A B" set, the base text is
	 * followed by " [id=6000, name=A B]", and with none of these fields set by " []". Only the
	 * fields checked below are printed, so a new field shows up only when a block for it is added
	 * here.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append(" [");
		// Tracks whether any pair has been written yet, so the separator goes only between pairs
		// and never before the first one.
		boolean first = true;
		// As the first check, this block can never need a separator and only clears the flag.
		if (aboutMe_ != null) {
			first = false;
			builder.append("about_me=");
			builder.append(aboutMe_);
		}
		if (baptism_ != null) {
			// Every later block follows the same pattern: the first non-null field clears the
			// flag, and each one after it writes ", " before its label.
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("baptism=");
			builder.append(baptism_);
		}
		if (bigTree_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("big_tree=");
			builder.append(bigTree_);
		}
		if (birth_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("birth=");
			builder.append(birth_);
		}
		if (blockExists_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("block_exists=");
			builder.append(blockExists_);
		}
		if (burial_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("burial=");
			builder.append(burial_);
		}
		if (causeOfDeath_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("cause_of_death=");
			builder.append(causeOfDeath_);
		}
		if (claimed_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("claimed=");
			builder.append(claimed_);
		}
		if (createdAt_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("created_at=");
			builder.append(createdAt_);
		}
		if (creator_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("creator=");
			builder.append(creator_);
		}
		if (curator_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("curator=");
			builder.append(curator_);
		}
		if (currentResidence_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("current_residence=");
			builder.append(currentResidence_);
		}
		if (death_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("death=");
			builder.append(death_);
		}
		if (displayName_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("display_name=");
			builder.append(displayName_);
		}
		if (documentsUpdatedAt_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("documents_updated_at=");
			builder.append(documentsUpdatedAt_);
		}
		if (email_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("email=");
			builder.append(email_);
		}
		if (firstName_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("first_name=");
			builder.append(firstName_);
		}
		if (gender_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("gender=");
			builder.append(gender_);
		}
		if (getEmail_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("get_email=");
			builder.append(getEmail_);
		}
		if (guid_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("guid=");
			builder.append(guid_);
		}
		if (id_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("id=");
			builder.append(id_);
		}
		if (isAlive_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("is_alive=");
			builder.append(isAlive_);
		}
		if (language_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("language=");
			builder.append(language_);
		}
		if (lastName_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("last_name=");
			builder.append(lastName_);
		}
		if (locked_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("locked=");
			builder.append(locked_);
		}
		if (maidenName_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("maiden_name=");
			builder.append(maidenName_);
		}
		// Lists and maps are appended through their own toString; a standard JDK list of two
		// managers prints as managers=[a, b].
		if (managers_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("managers=");
			builder.append(managers_);
		}
		if (masterProfile_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("master_profile=");
			builder.append(masterProfile_);
		}
		if (mergeNote_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("merge_note=");
			builder.append(mergeNote_);
		}
		if (mergePending_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("merge_pending=");
			builder.append(mergePending_);
		}
		if (mergedInto_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("merged_into=");
			builder.append(mergedInto_);
		}
		if (middleName_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("middle_name=");
			builder.append(middleName_);
		}
		if (mugshotUrls_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("mugshot_urls=");
			builder.append(mugshotUrls_);
		}
		if (name_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("name=");
			builder.append(name_);
		}
		if (names_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("names=");
			builder.append(names_);
		}
		if (nicknames_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("nicknames=");
			builder.append(nicknames_);
		}
		if (occupation_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("occupation=");
			builder.append(occupation_);
		}
		if (phoneNumbers_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("phone_numbers=");
			builder.append(phoneNumbers_);
		}
		if (photosUpdatedAt_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("photos_updated_at=");
			builder.append(photosUpdatedAt_);
		}
		if (premiumStartDate_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("premium_start_date=");
			builder.append(premiumStartDate_);
		}
		if (profileUrl_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("profile_url=");
			builder.append(profileUrl_);
		}
		// Labelled with the JSON key public rather than the Java name isPublic.
		if (isPublic_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("public=");
			builder.append(isPublic_);
		}
		if (relationship_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("relationship=");
			builder.append(relationship_);
		}
		if (requestedMerges_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("requested_merges=");
			builder.append(requestedMerges_);
		}
		if (suffix_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("suffix=");
			builder.append(suffix_);
		}
		if (title_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("title=");
			builder.append(title_);
		}
		if (unions_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("unions=");
			builder.append(unions_);
		}
		if (updatedAt_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("updated_at=");
			builder.append(updatedAt_);
		}
		if (url_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("url=");
			builder.append(url_);
		}
		if (videosUpdatedAt_ != null) {
			if (first)
				first = false;
			else
				builder.append(", ");
			builder.append("videos_updated_at=");
			builder.append(videosUpdatedAt_);
		}
		// As the last block it never clears the flag, since nothing later reads it; it still
		// checks the flag because earlier fields may already have been written.
		if (detailStrings_ != null) {
			if (!first)
				builder.append(", ");
			builder.append("detail_strings_=");
			builder.append(detailStrings_);
		}
		// The closing bracket is written even when no field was printed, giving " []".
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Collects values one setter at a time, each returning this so calls can be chained. The error
	 * value lives in ApiReturnValue.Builder and is read back through error() in build(). All
	 * fields start as null, except documents_, which starts as an empty list.
	 */
	public static class Builder extends ApiReturnValue.Builder {

		private @Nullable String aboutMe_;
		private @Nullable String accountType_;
		private @Nullable Event baptism_;
		private @Nullable Boolean bigTree_;
		private @Nullable Event birth_;
		private @Nullable Number birthOrder_;
		private @Nullable Boolean blockExists_;
		private @Nullable Event burial_;
		private @Nullable String causeOfDeath_;
		private @Nullable Boolean claimed_;
		private @Nullable String createdAt_;
		private @Nullable String createdBy_;
		private @Nullable String creator_;
		private @Nullable String curator_;
		private @Nullable Location currentResidence_;
		private @Nullable Boolean dataConflict_;
		private @Nullable Event death_;
		private @Nullable Boolean deleted_;
		private @Nullable String displayName_;
		/**
		 * Final and created once per Builder: documents() appends into it, and build() passes this
		 * very list into the Profile, so every Profile built from one Builder shares it.
		 */
		private final List<Document> documents_ = new ArrayList<>();
		private @Nullable String documentsUpdatedAt_;
		private @Nullable String email_;
		private @Nullable String firstName_;
		private @Nullable String gender_;
		private Boolean getEmail_;
		private String guid_;
		private String id_;
		private Boolean isAlive_;
		private @Nullable Boolean isPublic_;
		private String language_;
		private String lastName_;
		private @Nullable Boolean living_;
		private @Nullable Location location_;
		private Boolean locked_;
		private @Nullable String maidenName_;
		private @Nullable List<String> managers_;
		private @Nullable Map<String, Number> marriageOrders_;
		private @Nullable Boolean masterProfile_;
		private @Nullable String mergedInto_;
		private @Nullable String mergeNote_;
		private @Nullable Boolean mergePending_;
		private @Nullable String middleName_;
		private @Nullable PhotoImageSizeMap mugshotUrls_;
		private @Nullable String name_;
		private @Nullable Map<String, Names> names_;
		private @Nullable List<String> nicknames_;
		private @Nullable String occupation_;
		private @Nullable List<PhoneNumber> phoneNumbers_;
		private @Nullable String photosUpdatedAt_;
		private @Nullable PhotoImageSizeMap photoUrls_;
		private @Nullable String premiumStartDate_;
		private @Nullable String profileUrl_;
		private @Nullable List<String> projectIds_;
		private @Nullable String relationship_;
		private @Nullable List<String> requestedMerges_;
		private @Nullable String suffix_;
		private @Nullable String title_;
		private @Nullable List<String> unions_;
		private @Nullable String updatedAt_;
		private Timestamp updatedFromGeniAt_;
		private @Nullable String url_;
		private @Nullable String videosUpdatedAt_;

		private @Nullable Map<String, AboutMe> detailStrings_;

		@JsonProperty("about_me")
		public Builder aboutMe(String aboutMe) {
			aboutMe_ = aboutMe;
			return this;
		}

		@JsonProperty("account_type")
		public Builder accountType(String accountType) {
			accountType_ = accountType;
			return this;
		}

		@JsonProperty("baptism")
		public Builder baptism(Event baptism) {
			baptism_ = baptism;
			return this;
		}

		/**
		 * Takes a primitive boolean and boxes it, so the stored Boolean is null only while this
		 * setter has not been called; every boolean setter here works the same way.
		 */
		@JsonProperty("big_tree")
		public Builder bigTree(boolean bigTree) {
			bigTree_ = bigTree;
			return this;
		}

		@JsonProperty("birth")
		public Builder birth(Event birth) {
			birth_ = birth;
			return this;
		}

		@JsonProperty("birth_order")
		public Builder birthOrder(Number birthOrder) {
			birthOrder_ = birthOrder;
			return this;
		}

		@JsonProperty("block_exists")
		public Builder blockExists(boolean blockExists) {
			blockExists_ = blockExists;
			return this;
		}

		/**
		 * Passes the collected values positionally into the private constructor, whose order
		 * differs from the field declarations. Many neighbouring arguments share the type String
		 * or Boolean, so a swap still compiles but puts values into the wrong fields. build()
		 * leaves the Builder unchanged, so it can be called again, and every result shares
		 * documents_ and any list or map set earlier.
		 */
		public Profile build() {
			return new Profile(error(), aboutMe_, baptism_, bigTree_, birth_, blockExists_, burial_,
					causeOfDeath_, claimed_, createdAt_, createdBy_, creator_, curator_, currentResidence_,
					death_, displayName_, documentsUpdatedAt_, email_, firstName_, gender_, getEmail_, guid_,
					id_, isAlive_, language_, lastName_, locked_, maidenName_, managers_,
					masterProfile_, mergeNote_, mergePending_, mergedInto_, middleName_, mugshotUrls_, name_,
					names_, nicknames_, occupation_, phoneNumbers_, photosUpdatedAt_,premiumStartDate_,
					profileUrl_, isPublic_, relationship_,requestedMerges_, suffix_,
					title_, unions_, updatedAt_, url_, videosUpdatedAt_, marriageOrders_, living_, deleted_,
					projectIds_, birthOrder_, location_, photoUrls_, accountType_, documents_, 
					updatedFromGeniAt_, dataConflict_, detailStrings_);
		}

		@JsonProperty("burial")
		public Builder burial(Event burial) {
			burial_ = burial;
			return this;
		}

		@JsonProperty("cause_of_death")
		public Builder causeOfDeath(String causeOfDeath) {
			causeOfDeath_ = causeOfDeath;
			return this;
		}

		@JsonProperty("claimed")
		public Builder claimed(boolean claimed) {
			claimed_ = claimed;
			return this;
		}

		@JsonProperty("created_at")
		public Builder createdAt(String createdAt) {
			createdAt_ = createdAt;
			return this;
		}

		@JsonProperty("created_by")
		public Builder createdBy(String createdBy) {
			createdBy_ = createdBy;
			return this;
		}

		@JsonProperty("creator")
		public Builder creator(String creator) {
			creator_ = creator;
			return this;
		}

		@JsonProperty("curator")
		public Builder curator(String curator) {
			curator_ = curator;
			return this;
		}

		@JsonProperty("current_residence")
		public Builder currentResidence(Location currentResidence) {
			currentResidence_ = currentResidence;
			return this;
		}

		@JsonProperty("data_conflict")
		public Builder dataConflict(boolean dataConflict) {
			dataConflict_ = dataConflict;
			return this;
		}

		@JsonProperty("death")
		public Builder death(Event death) {
			death_ = death;
			return this;
		}

		@JsonProperty("deleted")
		public Builder deleted(boolean deleted) {
			deleted_ = deleted;
			return this;
		}

		/**
		 * Keeps the caller's map itself, not a copy, and replaces any map set before.
		 */
		@JsonProperty("detail_strings")
		public Builder detailStrings(Map<String, AboutMe> detailStrings) {
			detailStrings_ = detailStrings;
			return this;
		}
		
		@JsonProperty("display_name")
		public Builder displayName(String displayName) {
			displayName_ = displayName;
			return this;
		}

		public Builder documents(List<Document> documents) {
			documents_.addAll(documents);
			return this;
		}

		@JsonProperty("documents_updated_at")
		public Builder documentsUpdatedAt(String documentsUpdatedAt) {
			documentsUpdatedAt_ = documentsUpdatedAt;
			return this;
		}

		@JsonProperty("email")
		public Builder email(String email) {
			email_ = email;
			return this;
		}

		@JsonProperty("first_name")
		public Builder firstName(String firstName) {
			firstName_ = firstName;
			return this;
		}

		@JsonProperty("gender")
		public Builder gender(String gender) {
			gender_ = gender;
			return this;
		}

		/**
		 * Despite its get prefix this is a setter for get_email; it returns the Builder, not the
		 * flag.
		 */
		@JsonProperty("get_email")
		public Builder getEmail(boolean getEmail) {
			getEmail_ = getEmail;
			return this;
		}

		@JsonProperty("guid")
		public Builder guid(String guid) {
			guid_ = guid;
			return this;
		}

		@JsonProperty("id")
		public Builder id(String id) {
			id_ = id;
			return this;
		}

		@JsonProperty("is_alive")
		public Builder isAlive(boolean isAlive) {
			isAlive_ = isAlive;
			return this;
		}


		/**
		 * Bound to the JSON key public; the value is read back through Profile.isPublic().
		 */
		@JsonProperty("public")
		public Builder isPublic(boolean isPublic) {
			isPublic_ = isPublic;
			return this;
		}

		@JsonProperty("language")
		public Builder language(String language) {
			language_ = language;
			return this;
		}

		@JsonProperty("last_name")
		public Builder lastName(String lastName) {
			lastName_ = lastName;
			return this;
		}

		@JsonProperty("living")
		public Builder living(boolean living) {
			living_ = living;
			return this;
		}

		@JsonProperty("location")
		public Builder location(Location location) {
			location_ = location;
			return this;
		}

		@JsonProperty("locked")
		public Builder locked(boolean locked) {
			locked_ = locked;
			return this;
		}

		@JsonProperty("maiden_name")
		public Builder maidenName(String maidenName) {
			maidenName_ = maidenName;
			return this;
		}

		/**
		 * Stores the caller's list itself; because the constructor does not copy it either, later
		 * changes made through that reference show in every Profile built from this value.
		 */
		@JsonProperty("managers")
		public Builder managers(List<String> managers) {
			managers_ = managers;
			return this;
		}

		/**
		 * Kept by reference, like the list setters, so the built Profile and the caller share one
		 * map.
		 */
		@JsonProperty("marriage_orders")
		public Builder marriageOrders(Map<String, Number> marriageOrders) {
			marriageOrders_ = marriageOrders;
			return this;
		}

		@JsonProperty("master_profile")
		public Builder masterProfile(boolean masterProfile) {
			masterProfile_ = masterProfile;
			return this;
		}

		@JsonProperty("merged_into")
		public Builder mergedInto(String mergedInto) {
			mergedInto_ = mergedInto;
			return this;
		}

		@JsonProperty("merge_note")
		public Builder mergeNote(String mergeNote) {
			mergeNote_ = mergeNote;
			return this;
		}

		@JsonProperty("merge_pending")
		public Builder mergePending(boolean mergePending) {
			mergePending_ = mergePending;
			return this;
		}

		@JsonProperty("middle_name")
		public Builder middleName(String middleName) {
			middleName_ = middleName;
			return this;
		}

		@JsonProperty("mugshot_urls")
		public Builder mugshotUrls(PhotoImageSizeMap mugshotUrls) {
			mugshotUrls_ = mugshotUrls;
			return this;
		}

		@JsonProperty("name")
		public Builder name(String name) {
			name_ = name;
			return this;
		}

		/**
		 * The map is stored as given and replaces any map set earlier on this builder.
		 */
		@JsonProperty("names")
		public Builder names(Map<String, Names> names) {
			names_ = names;
			return this;
		}

		@JsonProperty("nicknames")
		public Builder nicknames(List<String> nicknames) {
			nicknames_ = nicknames;
			return this;
		}

		@JsonProperty("occupation")
		public Builder occupation(String occupation) {
			occupation_ = occupation;
			return this;
		}

		/**
		 * The list of PhoneNumber objects is stored by reference, as with managers().
		 */
		@JsonProperty("phone_numbers")
		public Builder phoneNumbers(List<PhoneNumber> phoneNumbers) {
			phoneNumbers_ = phoneNumbers;
			return this;
		}

		@JsonProperty("photos_updated_at")
		public Builder photosUpdatedAt(String photosUpdatedAt) {
			photosUpdatedAt_ = photosUpdatedAt;
			return this;
		}

		@JsonProperty("photo_urls")
		public Builder photoUrls(PhotoImageSizeMap photoUrls) {
			photoUrls_ = photoUrls;
			return this;
		}

		@JsonProperty("premium_start_date")
		public Builder premiumStartDate(String premiumStartDate) {
			premiumStartDate_ = premiumStartDate;
			return this;
		}

		@JsonProperty("profile_url")
		public Builder profileUrl(String profileUrl) {
			profileUrl_ = profileUrl;
			return this;
		}

		@JsonProperty("project_ids")
		public Builder projectIds(List<String> projectIds) {
			projectIds_ = projectIds;
			return this;
		}

		@JsonProperty("relationship")
		public Builder relationship(String relationship) {
			relationship_ = relationship;
			return this;
		}

		@JsonProperty("requested_merges")
		public Builder requestedMerges(List<String> requestedMerges) {
			requestedMerges_ = requestedMerges;
			return this;
		}

		@JsonProperty("suffix")
		public Builder suffix(String suffix) {
			suffix_ = suffix;
			return this;
		}

		@JsonProperty("title")
		public Builder title(String title) {
			title_ = title;
			return this;
		}

		/**
		 * Stores the list as given; a null argument clears any earlier list, and
		 * Profile.getUnions() then returns null.
		 */
		@JsonProperty("unions")
		public Builder unions(List<String> unions) {
			unions_ = unions;
			return this;
		}

		@JsonProperty("updated_at")
		public Builder updatedAt(String updatedAt) {
			updatedAt_ = updatedAt;
			return this;
		}

		public Builder updatedFromGeniAt(Timestamp updatedFromGeniAt) {
			updatedFromGeniAt_ = updatedFromGeniAt;
			return this;
		}

		@JsonProperty("url")
		public Builder url(String url) {
			url_ = url;
			return this;
		}

		@JsonProperty("videos_updated_at")
		public Builder videosUpdatedAt(String videosUpdatedAt) {
			videosUpdatedAt_ = videosUpdatedAt;
			return this;
		}
	}
	
	public static class Fields {
		public static final String ABOUT_ME = "about_me";
		public static final String ACCOUNT_TYPE = "account_type";
		public static final String BAPTISM = "baptism";
		public static final String BIG_TREE = "big_tree";
		public static final String BIRTH = "birth";
		public static final String BIRTH_ORDER = "birth_order";
		public static final String BLOCK_EXISTS = "block_exists";
		public static final String BURIAL = "burial";
		public static final String CAUSE_OF_DEATH = "cause_of_death";
		public static final String CLAIMED = "claimed";
		public static final String CREATED_AT = "created_at";
		public static final String CREATED_BY = "created_by";
		public static final String CREATOR = "creator";
		public static final String CURATOR = "curator";
		public static final String CURRENT_RESIDENCE = "current_residence";
		public static final String DATA_CONFLICT = "data_conflict";
		public static final String DEATH = "death";
		public static final String DELETED = "deleted";
		public static final String DISPLAY_NAME = "display_name";
		public static final String DOCUMENTS_UPDATED_AT = "documents_updated_at";
		public static final String EMAIL = "email";
		public static final String FIRST_NAME = "first_name";
		public static final String GENDER = "gender";
		public static final String GET_EMAIL = "get_email";
		public static final String GUID = "guid";
		public static final String ID = "id";
		public static final String IS_ALIVE = "is_alive";
		public static final String LANGUAGE = "language";
		public static final String LAST_NAME = "last_name";
		public static final String LIVING = "living";
		public static final String LOCATION = "location";
		public static final String LOCKED = "locked";
		public static final String MAIDEN_NAME = "maiden_name";
		public static final String MANAGERS = "managers";
		public static final String MARRIAGE_ORDERS = "marriage_orders";
		public static final String MASTER_PROFILE = "master_profile";
		public static final String MERGE_NOTE = "merge_note";
		public static final String MERGE_PENDING = "merge_pending";
		public static final String MERGED_INTO = "merged_into";
		public static final String MIDDLE_NAME = "middle_name";
		public static final String MUGSHOT_URLS = "mugshot_urls";
		public static final String NAME = "name";
		public static final String NAMES = "names";
		public static final String NICKNAMES = "nicknames";
		public static final String OCCUPATION = "occupation";
		public static final String PHONE_NUMBERS = "phone_numbers";
		public static final String PHOTO_URLS = "photo_urls";
		public static final String PHOTOS_UPDATED_AT = "photos_updated_at";
		public static final String PREMIUM_START_DATE = "premium_start_date";
		public static final String PROFILE_URL = "profile_url";
		public static final String PROJECT_IDS = "project_ids";
		/**
		 * The key behind isPublic, used as a string because public is a Java keyword.
		 */
		public static final String PUBLIC = "public";
		public static final String RELATIONSHIP = "relationship";
		public static final String REQUESTED_MERGES = "requested_merges";
		public static final String SUFFIX = "suffix";
		public static final String TITLE = "title";
		public static final String UNIONS = "unions";
		public static final String UPDATED_AT = "updated_at";
		public static final String URL = "url";
		public static final String VIDEOS_UPDATED_AT = "videos_updated_at";
		
		/**
		 * Matches the key bound by Builder.detailStrings().
		 */
		public static final String DETAIL_STRINGS = "detail_strings";
	}
}
