/*
 * Holds one project returned by the API. Jackson builds it through the annotated constructor,
 * which maps snake_case JSON keys onto fields and passes any error to the base class. strings maps
 * keys to a ProjectDescription, each holding a name and a description; the keys are not
 * interpreted here.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;

@Immutable
public class Project extends ApiReturnValue {

    private static final long serialVersionUID = 493506742733322987L;
    private final String createdAt_;
    private final String description_;
    private final String id_;
    private final String name_;
    private final Map<String, ProjectDescription> strings_;
    private final String updatedAt_;
    private final String url_;

    /**
     * Jackson binds each parameter by its JSON name, so the parameter order differs from the field
     * order without effect. Direct callers must follow this order.
     */
    @JsonCreator
    public Project(
            @JsonProperty("error") final @Nullable ApiError error,
            @JsonProperty("created_at") final String createdAt,
            @JsonProperty("description") final String description,
            @JsonProperty("id") final String id,
            @JsonProperty("name") final String name,
            @JsonProperty("updated_at") final String updatedAt,
            @JsonProperty("url") final String url,
            @JsonProperty("strings") final Map<String, ProjectDescription> strings) {
        super(error);
        createdAt_ = createdAt;
        description_ = description;
        id_ = id;
        name_ = name;
        updatedAt_ = updatedAt;
        url_ = url;
        strings_ = strings;
    }

    public String createdAt() {
        return createdAt_;
    }

    public String description() {
        return description_;
    }

    public String id() {
        return id_;
    }

    public String name() {
        return name_;
    }

    /**
     * Returns the map exactly as it was passed to the constructor.
     */
    public Map<String, ProjectDescription> strings() {
        return strings_;
    }

    public String updatedAt() {
        return updatedAt_;
    }

    public String url() {
        return url_;
    }
}
