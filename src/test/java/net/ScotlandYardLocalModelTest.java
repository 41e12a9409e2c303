/*
 * Drives a local model through joining, setting a location, checking moves and turn tokens, then
 * setting the result, and reads it back through its view. Each token the player is notified with
 * is recorded, so the test can answer turns with right, wrong and used tokens.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import scotlandyard.Colour;
import scotlandyard.MapQueue;
import scotlandyard.Move;
import scotlandyard.MovePass;
import scotlandyard.MoveTicket;
import scotlandyard.Player;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.ScotlandYardView;
import scotlandyard.Ticket;
import scotlandyard.Token;

public class ScotlandYardLocalModelTest {
  @Test
  public void localModelFollowsTheReportedGame() {
    ScotlandYardGraph graph = new ScotlandYardGraph();
    graph.addEdge(1, 2, Ticket.Taxi);
    graph.addEdge(2, 3, Ticket.Taxi);
    List<Integer> tokens = new ArrayList<Integer>();
    // The player never answers by itself, so every move is played by the test.
    Player player = (location, moves, token, receiver) -> tokens.add(token);
    Map<Ticket, Integer> tickets = new HashMap<Ticket, Integer>(Map.of(Ticket.Taxi, 2));
    LocalModel model = new ScotlandYardLocalModel();
    model.initialise(1, Arrays.asList(false, true, false), graph, new MapQueue<Integer, Token>(), 7);
    model.join(player, Colour.Black, 0, tickets);
    model.join(player, Colour.Blue, 1, tickets);
    model.setPlayerLocation(Colour.Blue, 2);
    // Edges from 2 are listed in the order they were added, so the move to 1 comes before the move
    // to 3.
    assertEquals(Arrays.asList(MoveTicket.instance(Colour.Blue, Ticket.Taxi, 1),
        MoveTicket.instance(Colour.Blue, Ticket.Taxi, 3)), model.validMoves(Colour.Blue));
    Move pass = MovePass.instance(Colour.Black);
    // Black starts at 0, which has no edges, and the test expects a lone pass.
    assertEquals(Arrays.asList(pass), model.validMoves(Colour.Black));

    ScotlandYardView view = model.getView();
    model.startRound();
    // A wrong token is ignored; at Integer.MAX_VALUE the sum wraps to Integer.MIN_VALUE, which
    // still differs.
    model.playMove(pass, tokens.get(0) + 1);
    assertEquals(Colour.Black, view.getCurrentPlayer());
    // A new boxed Integer of the same value is accepted, so tokens are compared by value.
    model.playMove(pass, Integer.valueOf(tokens.get(0).intValue()));
    assertEquals(Colour.Blue, view.getCurrentPlayer());
    // The first token was used up, so this move is ignored and no third turn is started.
    model.playMove(pass, tokens.get(0));
    assertEquals(Colour.Blue, view.getCurrentPlayer());
    assertEquals(2, tokens.size());

    model.setWinningPlayers(Collections.singleton(Colour.Blue));
    model.setGameOver();
    assertTrue(view.isGameOver());
    assertEquals(Collections.singleton(Colour.Blue), view.getWinningPlayers());
  }
}
