package linkify;

/**
 * Builds links in a target of type T. Each added click resolver gives a new builder; execute
 * applies the links to the target and returns the result.
 */
public interface LinkBuilder<T> {
    /**
     * Returns a builder that also asks the given resolver before a link's own click runs. This
     * builder is left as it is.
     */
    LinkBuilder addClickResolver(OnClickResolver resolver);

    Object execute();
}
