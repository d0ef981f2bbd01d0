package sources.main.global;

import java.io.Serializable;

/**
 * Base class of the app's entities. Serializable so that entities can travel as Intent extras and
 * be stored in preferences.
 */
public class SFObject implements Serializable {
    /**
     * A fixed id keeps SFObject's own serialized form stable; subclasses still need their own.
     */
    private static final long serialVersionUID = 1L;
}
