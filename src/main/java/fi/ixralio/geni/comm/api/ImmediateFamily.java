package fi.ixralio.geni.comm.api;

import java.io.Serializable;
import java.util.Collection;

/** Members of the immediate family of a profile. */
public class ImmediateFamily implements Serializable {
    /**
     * The collection is kept exactly as passed, not copied. Later changes to it show through
     * parents().
     */
    public ImmediateFamily(Profile focus, Collection<Profile> parents) {
        this.focus_ = focus;
        this.parents_ = parents;
    }

    private static final long serialVersionUID = -4887374045675506580L;

    private final Profile focus_;
    private final Collection<Profile> parents_;

    /** The profile whose immediate family this is. */
    public Profile focus() {
        return focus_;
    }

    /** The focus's parent profiles. */
    public Collection<Profile> parents() {
        return parents_;
    }
}
