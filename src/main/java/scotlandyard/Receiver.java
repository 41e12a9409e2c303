package scotlandyard;

/**
 * Takes the move that a player chose.
 */
public interface Receiver {
  /**
   * Plays a move.
   * 
   * @param move
   *            The move.
   * @param token
   *            The secret of the turn that the move answers.
   */
  public void playMove(Move move, Integer token);
}
