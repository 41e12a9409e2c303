package scotlandyard;

/**
 * Watches the game, implemented by the caller.
 */
public interface Spectator {
  /**
   * Tells the spectator of a move that was played.
   * 
   * @param move
   *            The move; Mr X's shows his last revealed location as its target.
   */
  public void notify(Move move);
}
