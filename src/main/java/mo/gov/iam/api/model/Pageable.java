package mo.gov.iam.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * result pageable container.
 *
 * @param <T> the type parameter
 */
public class Pageable<T> implements Serializable {

    /**
     * the containing element list.
     */
    public List<T> content;

    /**
     * Flag to indicate whether this page is the last one.
     */
    public boolean last;

    /**
     * total element count.
     */
    public int totalElements;

    /**
     * page number.
     */
    public int number;

    /**
     * total pages.
     */
    public int totalPages;

    /**
     * Instantiates a new paginated list.
     */
    public Pageable() {
    }

    /**
     * Gets content.
     *
     * @return the content
     */
    public List<T> getContent() {
        // Returns the public field itself, so callers share the same list and changes through
        // either reference are seen by both.
        return content;
    }

    /**
     * Gets number.
     *
     * @return the number
     */
    public int getNumber() {
        // Returned as stored; this class fixes neither the base (zero or one) nor any range check
        // against totalPages.
        return number;
    }

    /**
     * Is last.
     *
     * @return the boolean
     */
    public boolean isLast() {
        return last;
    }

}
