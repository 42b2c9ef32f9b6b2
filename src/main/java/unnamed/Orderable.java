package unnamed;

/**
 * An object that can be put in order against another of its kind.
 */
public interface Orderable {

    /**
     * Returns a negative number, 0 or a positive number as this comes before, with or after other.
     */
    public int compareTo(Orderable other);
}
