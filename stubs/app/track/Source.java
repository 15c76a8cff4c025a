// Stand-in for the source type of the library that app.track.TrackedItem was copied from (not known, and
// not served): app.track.TrackedItem only holds one.
package app.track;

public interface Source {
}
