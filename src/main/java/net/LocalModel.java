package net;

import java.util.List;
import java.util.Map;
import java.util.Set;

import scotlandyard.Colour;
import scotlandyard.MapQueue;
import scotlandyard.Move;
import scotlandyard.Player;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.ScotlandYardView;
import scotlandyard.Spectator;
import scotlandyard.Ticket;
import scotlandyard.Token;

/**
 * The local model stores the current state of the game, which has been reported from
 * the server. It is a modified game model without any rules for the game.
 */
public interface LocalModel {
  /**
   * Sets up a fresh game from settings reported by the server. Returns whether the settings were
   * taken.
   */
  public boolean initialise(int detectives,
                            List<Boolean> revealTable,
                            ScotlandYardGraph graph,
                            MapQueue<Integer, Token> queue,
                            Integer id);

  /**
   * Places a player directly where the server says it is, with no rule check on the move.
   */
  public void setPlayerLocation(Colour colour, int location);

  public boolean join(Player player,
                      Colour colour,
                      int location,
                      Map<Ticket, Integer> tickets);

  public void spectate(Spectator spectator);

  public ScotlandYardView getView();

  public void setGameOver();

  public void setWinningPlayers(Set<Colour> winners);

  public void turn();

  public void playMove(Move move, Integer id);

  public void startRound();

  public List<Move> validMoves(Colour colour);
}
