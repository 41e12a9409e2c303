package scotlandyard;

/**
 * The move of a player who cannot move.
 */
public class MovePass extends Move {
  private MovePass(Colour colour) {
    super(colour);
  }

  /**
   * Makes a pass.
   * 
   * @param colour
   *            The player's colour.
   * @return The move.
   */
  public static MovePass instance(Colour colour) {
    return new MovePass(colour);
  }

  @Override
  public String toString() {
    return colour + " Pass";
  }
}
