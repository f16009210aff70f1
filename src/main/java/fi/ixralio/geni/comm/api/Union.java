/*
 * Holds one union from the API: its partners, its children split into birth, adopted and foster
 * lists, the marriage and divorce events, a status, and identifiers. Jackson fills it through the
 * annotated constructor. Unions also calls that constructor directly to wrap a single union whose
 * fields sit at the top level of a response.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.io.Serializable;
import java.util.List;

@Immutable
public final class Union implements Serializable {

    private static final long serialVersionUID = -3871189056883065841L;
    private final List<String> children_;
    private final List<String> adoptedChildren_;
    private final List<String> fosterChildren_;
    private final Event divorce_;
    private final Event marriage_;
    /**
     * A primitive, so unlike the other fields it cannot hold null.
     */
    private final long guid_;
    private final String id_;
    private final List<String> partners_;
    private final String status_;
    private final String url_;
    private final Date marriageDate_;
    private final Location marriageLocation_;

    /**
     * Jackson binds parameters by JSON name, but Unions passes them positionally. Reordering or
     * inserting parameters here therefore means updating that call in the same order.
     */
    @JsonCreator
    public Union(
            @JsonProperty("adopted_children") final List<String> adoptedChildren,
            @JsonProperty("children") final List<String> children,
            @JsonProperty("divorce") final Event divorce,
            @JsonProperty("foster_children") final List<String> fosterChildren,
            @JsonProperty("guid") final long guid,
            @JsonProperty("id") final String id,
            @JsonProperty("marriage") final Event marriage,
            @JsonProperty("marriage_date") final Date marriageDate,
            @JsonProperty("marriage_location") final Location marriageLocation,
            @JsonProperty("partners") final List<String> partners,
            @JsonProperty("status") final String status,
            @JsonProperty("url") final String url) {
        adoptedChildren_ = adoptedChildren;
        children_ = children;
        divorce_ = divorce;
        fosterChildren_ = fosterChildren;
        guid_ = guid;
        id_ = id;
        marriage_ = marriage;
        marriageDate_ = marriageDate;
        marriageLocation_ = marriageLocation;
        partners_ = partners;
        status_ = status;
        url_ = url;
    }

    public List<String> adoptedChildren() {
        return adoptedChildren_;
    }

    public List<String> children() {
        return children_;
    }

    public Event divorce() {
        return divorce_;
    }

    public List<String> fosterChildren() {
        return fosterChildren_;
    }

    public long guid() {
        return guid_;
    }

    public String id() {
        return id_;
    }

    public Event marriage() {
        return marriage_;
    }

    /**
     * Returns the separately supplied marriage_date value. Nothing here reconciles it with the
     * date inside marriage().
     */
    @Deprecated
    public Date marriageDate() {
        return marriageDate_;
    }

    /**
     * Like marriageDate(), this is kept apart from the marriage event and is returned as received.
     */
    @Deprecated
    public Location marriageLocation() {
        return marriageLocation_;
    }

    public List<String> partners() {
        return partners_;
    }

    public String status() {
        return status_;
    }

    public String url() {
        return url_;
    }
}
