/*
 * Pairs a name with a description and serves as the value type of a project's strings map.
 * Instances are created through Jackson.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;

@Immutable
public class ProjectDescription implements Serializable {

    private static final long serialVersionUID = -5010069726066875782L;
    private final String description_;
    private final String name_;

    @JsonCreator
    private ProjectDescription(
            @JsonProperty("description") final String description,
            @JsonProperty("name") final String name) {
        description_ = description;
        name_ = name;
    }

    public String description() {
        return description_;
    }

    public String name() {
        return name_;
    }
}
