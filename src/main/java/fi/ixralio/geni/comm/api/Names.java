/*
 * Holds the name parts of a profile: display, first, last, maiden, middle, full name, nicknames,
 * suffix and title. Any part may be null. Jackson deserializes the class only through Builder.
 * Builder collects the values one setter per JSON key and then calls the private constructor. The
 * object has no setters, so after build() its values are fixed. Its toString lists the non-null
 * parts under their JSON key names, in declaration order.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;

import org.checkerframework.checker.nullness.qual.Nullable;

/** Name(s) for a profile. */
@Immutable
@JsonDeserialize(builder = Names.Builder.class)
public final class Names implements Serializable {
    /**
     * Private, so Builder is the only way to create an instance. Arguments arrive in declaration
     * order, from display name through title.
     */
    private Names(
            @Nullable String displayName,
            @Nullable String firstName,
            @Nullable String lastName,
            @Nullable String maidenName,
            @Nullable String middleName,
            @Nullable String name,
            @Nullable String nicknames,
            @Nullable String suffix,
            @Nullable String title) {
        this.displayName_ = displayName;
        this.firstName_ = firstName;
        this.lastName_ = lastName;
        this.maidenName_ = maidenName;
        this.middleName_ = middleName;
        this.name_ = name;
        this.nicknames_ = nicknames;
        this.suffix_ = suffix;
        this.title_ = title;
    }

    private static final long serialVersionUID = -6747646663451114968L;

    private final @Nullable String displayName_;
    private final @Nullable String firstName_;
    private final @Nullable String lastName_;
    private final @Nullable String maidenName_;
    private final @Nullable String middleName_;
    private final @Nullable String name_;
    private final @Nullable String nicknames_;
    private final @Nullable String suffix_;
    private final @Nullable String title_;

    public @Nullable String displayName() {
        return displayName_;
    }

    public @Nullable String firstName() {
        return firstName_;
    }

    public @Nullable String lastName() {
        return lastName_;
    }

    public @Nullable String maidenName() {
        return maidenName_;
    }

    public @Nullable String middleName() {
        return middleName_;
    }

    public @Nullable String name() {
        return name_;
    }

    public @Nullable String nicknames() {
        return nicknames_;
    }

    public @Nullable String suffix() {
        return suffix_;
    }

    public @Nullable String title() {
        return title_;
    }

    @Override
    public String toString() {
        // Output starts with Object.toString, that is, the class name, "@" and a hex hash. A null
        // part is skipped, and ", " goes only between parts that are present. For example, first
        // name "Jane" and last name "Doe" give "...Names@hash [first_name=Jane, last_name=Doe]",
        // and a Names with no parts gives "...Names@hash []".
        final StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(" [");
        boolean first = true;
        if (displayName_ != null) {
            first = false;
            builder.append("display_name=");
            builder.append(displayName_);
        }
        if (firstName_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("first_name=");
            builder.append(firstName_);
        }
        if (lastName_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("last_name=");
            builder.append(lastName_);
        }
        if (maidenName_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("maiden_name=");
            builder.append(maidenName_);
        }
        if (middleName_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("middle_name=");
            builder.append(middleName_);
        }
        if (name_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("name=");
            builder.append(name_);
        }
        if (nicknames_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("nicknames=");
            builder.append(nicknames_);
        }
        if (suffix_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("suffix=");
            builder.append(suffix_);
        }
        if (title_ != null) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append("title=");
            builder.append(title_);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Jackson creates the Builder with its no-argument constructor and calls one setter for each
     * key present. It then calls build(). A part whose key never appears stays null in the result.
     */
    public static class Builder {
        private @Nullable String displayName_;
        private @Nullable String firstName_;
        private String lastName_;
        private @Nullable String maidenName_;
        private @Nullable String middleName_;
        private @Nullable String name_;
        private @Nullable String nicknames_;
        private @Nullable String suffix_;
        private @Nullable String title_;

        /**
         * Reads the fields and never resets them. Calling it again gives a separate Names with the
         * same values.
         */
        public Names build() {
            return new Names(
                    displayName_,
                    firstName_,
                    lastName_,
                    maidenName_,
                    middleName_,
                    name_,
                    nicknames_,
                    suffix_,
                    title_);
        }

        /**
         * Every setter returns this for chaining and overwrites any earlier value. If a key
         * repeats, the value applied last is the one kept.
         */
        @JsonProperty("display_name")
        public Builder displayName(String displayName) {
            displayName_ = displayName;
            return this;
        }

        @JsonProperty("first_name")
        public Builder firstName(String firstName) {
            firstName_ = firstName;
            return this;
        }

        @JsonProperty("last_name")
        public Builder lastName(String lastName) {
            lastName_ = lastName;
            return this;
        }

        @JsonProperty("maiden_name")
        public Builder maidenName(String maidenName) {
            maidenName_ = maidenName;
            return this;
        }

        @JsonProperty("middle_name")
        public Builder middleName(String middleName) {
            middleName_ = middleName;
            return this;
        }

        @JsonProperty("name")
        public Builder name(String name) {
            name_ = name;
            return this;
        }

        /**
         * Nicknames are kept as one String exactly as received and are never split.
         */
        @JsonProperty("nicknames")
        public Builder nicknames(String nicknames) {
            nicknames_ = nicknames;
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
    }
}
