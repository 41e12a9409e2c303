package scotlandyard;

import java.util.List;
import java.util.Set;

/**
 * What may be seen of a game.
 */
public interface ScotlandYardView {
  /**
   * @return The players' colours, in the order they play.
   */
  public List<Colour> getPlayers();

  /**
   * @return The colour of the player whose turn it is.
   */
  public Colour getCurrentPlayer();

  /**
   * @param colour
   *            A player's colour.
   * @return The player's location; for Mr X his last revealed one, 0 before that.
   */
  public int getPlayerLocation(Colour colour);

  /**
   * @param colour
   *            A player's colour.
   * @param ticket
   *            A ticket.
   * @return How many of that ticket the player holds.
   */
  public int getPlayerTickets(Colour colour, Ticket ticket);

  /**
   * @return The number of moves Mr X has made.
   */
  public int getRound();

  /**
   * @return Whether the game is over.
   */
  public boolean isGameOver();

  /**
   * @return The colours of the winners; empty while nobody has won.
   */
  public Set<Colour> getWinningPlayers();
}
