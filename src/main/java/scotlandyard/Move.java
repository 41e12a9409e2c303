package scotlandyard;

/**
 * A move of a player. Moves are equal when they are of one kind and say the same.
 */
public abstract class Move {
  public final Colour colour;

  protected Move(Colour colour) {
    this.colour = colour;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && obj.getClass() == getClass() && obj.toString().equals(toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }
}
