package scotlandyard;

/**
 * Two ticket moves played in one turn for one DoubleMove ticket.
 */
public class MoveDouble extends Move {
  public final MoveTicket move1;
  public final MoveTicket move2;

  private MoveDouble(Colour colour, MoveTicket move1, MoveTicket move2) {
    super(colour);
    this.move1 = move1;
    this.move2 = move2;
  }

  /**
   * Makes a double move.
   * 
   * @param colour
   *            The player's colour.
   * @param move1
   *            The first move.
   * @param move2
   *            The second move, from the first move's target.
   * @return The move.
   */
  public static MoveDouble instance(Colour colour, MoveTicket move1, MoveTicket move2) {
    return new MoveDouble(colour, move1, move2);
  }

  @Override
  public String toString() {
    return colour + " Double " + move1 + ", " + move2;
  }
}
