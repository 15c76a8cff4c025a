// Stand-in for the link type of the library that app.track.TrackedItem was copied from (not known, and not
// served): a link from a source to a target.
package app.track;

public interface Link {
    Source getSource();

    Target getTarget();
}
