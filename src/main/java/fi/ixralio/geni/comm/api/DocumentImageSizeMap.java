package fi.ixralio.geni.comm.api;

import java.util.HashMap;

/** Image addresses of a document, keyed by size name. */
public final class DocumentImageSizeMap extends HashMap<String, String> {

    private static final long serialVersionUID = -3406930370522441765L;
}
