/*
 * Holds a fixed source and target link, an owner, a deadline and a grid size in rows and columns.
 * The deadline is checked against a time the caller passes in.
 */
package app.track;

public class TrackedItem implements Link {

  public final Source source;
  public final Target target;
  public final long deadline;
  public final Owner owner;
  public final int rows;
  public final int columns;

  public TrackedItem(
      long deadline, Owner owner, Source source, Target target, int columns, int rows) {
    this.deadline = deadline;
    this.owner = owner;
    this.source = source;
    this.target = target;
    this.columns = columns;
    this.rows = rows;
  }

  @Override
  public Source getSource() {
    return source;
  }

  @Override
  public Target getTarget() {
    return target;
  }

  public Owner getOwner() {
    return owner;
  }

  public long getDeadline() {
    return deadline;
  }

  /**
   * Strictly before: an item whose deadline equals now is not yet expired.
   */
  public boolean isExpired(long now) {
    return deadline < now;
  }
}
