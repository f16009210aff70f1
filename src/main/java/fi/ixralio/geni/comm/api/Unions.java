/*
 * Holds the list of unions returned by the API. It accepts either a response with a results array
 * or a single union whose fields sit at the top level. The creator takes both sets of properties
 * at once. When results is absent, it packs the single-union fields into a new Union and stores it
 * as the only element.
 */
package fi.ixralio.geni.comm.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.Immutable;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

@Immutable
public final class Unions extends ApiReturnValue {

    private static final long serialVersionUID = -1936113986448404534L;
    private final List<Union> results_;

    @JsonCreator
    public Unions(
            @JsonProperty("error") final @Nullable ApiError error,
            @JsonProperty("results") final List<Union> results,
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
        super(error);
        // When the results key is missing or null, the response is treated as one union. The list
        // then always has exactly one Union, built from whatever single-union values arrived.
        if (results != null) {
            // The deserialized list is stored as passed, and the single-union parameters are
            // ignored.
            results_ = results;
        } else {
            // A single union was returned instead of a result list
            results_ = new ArrayList<>();
            // Arguments are positional and must match the parameter order of the Union
            // constructor: adopted children, children, divorce, foster children, guid, id,
            // marriage, marriage date, marriage location, partners, status, url.
            results_.add(new Union(adoptedChildren, children, divorce,
                    fosterChildren, guid, id, marriage, marriageDate,
                    marriageLocation, partners, status, url));
        }
    }

    public List<Union> results() {
        return results_;
    }
}
