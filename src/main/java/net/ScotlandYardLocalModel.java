/*
 * Keeps a client-side copy of the game that is filled in from outside through initialise,
 * setPlayerLocation, setGameOver and setWinningPlayers, rather than worked out by game rules. It
 * extends ScotlandYard, so move generation and the view come from the base class and run on this
 * stored state. Call initialise first, since it creates the winners set that getWinningPlayers
 * reads.
 */
package net;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scotlandyard.Colour;
import scotlandyard.MapQueue;
import scotlandyard.Move;
import scotlandyard.MovePass;
import scotlandyard.ScotlandYard;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.ScotlandYardView;
import scotlandyard.Token;

/**
 * The {@code ScotlandYardLocalModel} class is a modified game model without any rules
 * for the game.
 */
public class ScotlandYardLocalModel extends ScotlandYard implements LocalModel {
  protected boolean gameOver;
  private Set<Colour> winners;

  /**
   * Creates an instance of {@code ScotlandYardLocalModel}.
   */
  public ScotlandYardLocalModel() {
    // The base model gets zero and nulls here; initialise supplies the real values later.
    super(0, null, null, null, null);
  }

  @Override
  public boolean initialise(int detectives,
                            List<Boolean> revealTable,
                            ScotlandYardGraph graph,
                            MapQueue<Integer, Token> queue,
                            Integer id) {
    this.gameOver = false;
    this.graph = graph;
    // Mr X counts as a player, so 5 detectives give 6 players.
    this.noOfPlayers = detectives + 1;
    this.mrXLocation = 0;
    this.round = 0;
    this.rounds = revealTable;
    this.gameId = id;
    this.queue = queue;
    this.winners = new HashSet<Colour>();
    return true;
  }

  @Override
  public void setPlayerLocation(Colour colour, int location) {
    getPlayer(colour).setLocation(location);
  }

  @Override
  public ScotlandYardView getView() {
    return this;
  }

  @Override
  public void setGameOver() {
    gameOver = true;
  }

  @Override
  public List<Move> validMoves(Colour player) {
    // While Black's recorded location is 0, the only move offered is a single pass; any other
    // location goes to the base rules.
    if (player.equals(Colour.Black) &&
        getPlayer(player).getLocation().equals(0)) {
      List<Move> moves = new ArrayList<Move>();
      moves.add(MovePass.instance(player));
      return moves;
    } else {
      return super.validMoves(player);
    }
  }

  @Override
  public void setWinningPlayers(Set<Colour> winners) {
    this.winners = winners;
  }

  @Override
  public Set<Colour> getWinningPlayers() {
    // An empty set means no winners have been given, so the base class works them out; a non-empty
    // set is returned as it stands.
    if (winners.size() == 0) {
      return super.getWinningPlayers();
    } else {
      return winners;
    }
  }

  @Override
  public boolean isGameOver() {
    // True only after setGameOver; never derived from the board.
    return gameOver;
  }
}
