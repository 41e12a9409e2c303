package scotlandyard;

import java.util.List;

/**
 * A player of the game, implemented by the caller.
 */
public interface Player {
  /**
   * Tells the player that it is to move. The player answers, at once or later, with
   * {@code receiver.playMove(move, token)}.
   * 
   * @param location
   *            The player's location.
   * @param moves
   *            The player's valid moves.
   * @param token
   *            The secret of this turn.
   * @param receiver
   *            The game that takes the move.
   */
  public void notify(int location, List<Move> moves, Integer token, Receiver receiver);
}
