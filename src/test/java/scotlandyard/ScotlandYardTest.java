/*
 * Drives ScotlandYard games on a nine-node graph with Mr X as Black and the detectives Blue and
 * Green. Players either answer at once with their last valid move or never answer. With answering
 * players, a spectator list records each move as others see it, so a test can trace a whole game.
 * With idle players, tests inspect valid moves, play one chosen move with a queued token, or check
 * the winners right after joining.
 */
package scotlandyard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ScotlandYardTest {
  /** Answers at once with the last of its valid moves. */
  static final Player kLast = (location, moves, token, receiver) -> receiver.playMove(moves.get(moves.size() - 1), token);
  /** Keeps its turn. */
  static final Player kIdle = (location, moves, token, receiver) -> { };

  static Map<Ticket, Integer> tickets(int taxi, int bus, int underground, int doubles, int secret) {
    Map<Ticket, Integer> tickets = new EnumMap<Ticket, Integer>(Ticket.class);
    tickets.put(Ticket.Taxi, taxi);
    tickets.put(Ticket.Bus, bus);
    tickets.put(Ticket.Underground, underground);
    tickets.put(Ticket.DoubleMove, doubles);
    tickets.put(Ticket.SecretMove, secret);
    return tickets;
  }

  /** Taxi 1-2-3-4-5-6 in a line, bus 1-7, ferry 1-8, underground 1-9. */
  static ScotlandYardGraph graph() {
    ScotlandYardGraph graph = new ScotlandYardGraph();
    for (int i = 1; i < 6; i++) {
      graph.addEdge(i, i + 1, Ticket.Taxi);
    }
    graph.addEdge(1, 7, Ticket.Bus);
    // The ferry edge is typed SecretMove, so only a secret ticket crosses it.
    graph.addEdge(1, 8, Ticket.SecretMove);
    graph.addEdge(1, 9, Ticket.Underground);
    return graph;
  }

  /** A game of Mr X and the detectives Blue and Green at the given locations. */
  static ScotlandYard game(int rounds, int x, Map<Ticket, Integer> xTickets, int blue, int green, boolean answer) {
    ScotlandYard game = new ScotlandYard(2, new ArrayList<Boolean>(Collections.nCopies(rounds, false)),
        graph(), new MapQueue<Integer, Token>(), 1);
    // Marks round 2 as the one where Mr X is shown, or round 1 when only two rounds exist, so the
    // index stays in range.
    game.rounds.set(Math.min(2, rounds - 1), true);
    Player bot = answer ? kLast : kIdle;
    // Detectives get 5 taxi and 5 bus tickets but none for the underground or the ferry.
    game.join(bot, Colour.Blue, blue, tickets(5, 5, 0, 0, 0));
    game.join(bot, Colour.Black, x, xTickets);
    game.join(bot, Colour.Green, green, tickets(5, 5, 0, 0, 0));
    return game;
  }

  static MoveTicket x(Ticket ticket, int target) {
    return MoveTicket.instance(Colour.Black, ticket, target);
  }

  @Test
  public void gamePlaysToItsEnd() {
    ScotlandYard game = game(5, 3, tickets(5, 5, 5, 0, 0), 1, 6, true);
    List<Move> seen = new ArrayList<Move>();
    game.spectate(seen::add);
    // Black comes first even though it joined second.
    assertEquals(Arrays.asList(Colour.Black, Colour.Blue, Colour.Green), game.getPlayers());
    // Since every player answers at once, this single call plays the whole game before it returns.
    game.startRound();
    // Mr X 3-4-3-4-3, Blue 1-7-1-7-1 by bus, Green 6-5-6-5-6; round 2 alone is revealed.
    List<Integer> shown = new ArrayList<Integer>();
    for (Move move : seen) {
      if (move.colour == Colour.Black) {
        // A hidden move reports Mr X's last shown location, or 0 before any is shown, so the moves
        // to 4, 3, 4, 3 give 0, 3, 3, 3.
        shown.add(((MoveTicket) move).target);
      }
    }
    assertEquals(12, seen.size());
    assertEquals(Arrays.asList(0, 3, 3, 3), shown);
    assertTrue(game.isGameOver());
    assertEquals(Collections.singleton(Colour.Black), game.getWinningPlayers());
    assertEquals(4, game.getRound());
    assertEquals(1, game.getPlayerTickets(Colour.Blue, Ticket.Bus));
    // Blue's four spent bus tickets go to Mr X: 5 + 4 = 9.
    assertEquals(9, game.getPlayerTickets(Colour.Black, Ticket.Bus));
  }

  @Test
  public void joinTakesEachColourOnceUntilAllHaveJoined() {
    // With one detective, Blue and Black fill the game, so Green is turned away.
    ScotlandYard game = new ScotlandYard(1, Arrays.asList(false, true), graph(), new MapQueue<Integer, Token>(), 1);
    assertTrue(game.join(kIdle, Colour.Blue, 2, tickets(1, 0, 0, 0, 0)));
    // A colour that has joined cannot join again, even at another location.
    assertFalse(game.join(kIdle, Colour.Blue, 3, tickets(1, 0, 0, 0, 0)));
    assertFalse(game.isReady());
    assertTrue(game.getWinningPlayers().isEmpty());
    assertTrue(game.join(kIdle, Colour.Black, 2, tickets(1, 0, 0, 0, 0)));
    assertFalse(game.join(kIdle, Colour.Green, 4, tickets(1, 0, 0, 0, 0)));
    assertTrue(game.isReady());
  }

  @Test
  public void validMovesNeedTicketsAndFreeTargets() {
    // Mr X at 1 with a taxi, an underground, a double and a secret ticket; Blue blocks 9.
    ScotlandYard game = game(5, 1, tickets(1, 0, 1, 1, 1), 9, 6, false);
    // Underground to 9 is blocked by Blue, and a secret ticket stands in for any other, reaching 7
    // by bus and 8 by ferry.
    Set<Move> singles = new HashSet<Move>(Arrays.asList(x(Ticket.Taxi, 2), x(Ticket.SecretMove, 2), x(Ticket.SecretMove, 7),
        x(Ticket.SecretMove, 8)));
    Set<Move> all = new HashSet<Move>(singles);
    // Doubles go only through 2: from 7 the bus back needs a bus ticket, and from 8 the ferry
    // needs the secret ticket already spent. A second leg may return to 1.
    all.add(MoveDouble.instance(Colour.Black, x(Ticket.Taxi, 2), x(Ticket.SecretMove, 1)));
    all.add(MoveDouble.instance(Colour.Black, x(Ticket.Taxi, 2), x(Ticket.SecretMove, 3)));
    all.add(MoveDouble.instance(Colour.Black, x(Ticket.SecretMove, 2), x(Ticket.Taxi, 1)));
    all.add(MoveDouble.instance(Colour.Black, x(Ticket.SecretMove, 2), x(Ticket.Taxi, 3)));
    List<Move> moves = game.validMoves(Colour.Black);
    assertEquals(all, new HashSet<Move>(moves));
    assertEquals(all.size(), moves.size());
    // With one move of Mr X left in the rounds there is no double move.
    assertEquals(singles, new HashSet<Move>(game(2, 1, tickets(1, 0, 1, 1, 1), 9, 6, false).validMoves(Colour.Black)));
    // Blue's only edge from 9 is underground and it has no such ticket, so it can only pass.
    assertEquals(Arrays.asList(MovePass.instance(Colour.Blue)), game.validMoves(Colour.Blue));
    assertEquals(Arrays.asList(MoveTicket.instance(Colour.Green, Ticket.Taxi, 5)), game.validMoves(Colour.Green));
  }

  @Test
  public void doubleMovePlaysBothMovesForOneTicket() {
    ScotlandYard game = game(5, 1, tickets(1, 0, 1, 1, 1), 9, 6, false);
    List<Move> seen = new ArrayList<Move>();
    game.spectate(seen::add);
    // Puts a token numbered 1000 for Black under key 1, the last constructor value, then plays
    // with that same number.
    game.queue.put(1, new Token(1000, Colour.Black));
    game.playMove(MoveDouble.instance(Colour.Black, x(Ticket.Taxi, 2), x(Ticket.SecretMove, 3)), 1000);
    // Spectators see the two legs separately: round 1 is hidden and shows 0, while round 2 is
    // shown and gives 3.
    assertEquals(Arrays.asList(x(Ticket.Taxi, 0), x(Ticket.SecretMove, 3)), seen);
    assertEquals(2, game.getRound());
    for (Ticket ticket : new Ticket[] {Ticket.Taxi, Ticket.DoubleMove, Ticket.SecretMove}) {
      assertEquals(0, game.getPlayerTickets(Colour.Black, ticket));
    }
    assertEquals(Colour.Blue, game.getCurrentPlayer());
  }

  @Test
  public void eachWayToWin() {
    Set<Colour> detectives = new HashSet<Colour>(Arrays.asList(Colour.Blue, Colour.Green));
    // A detective stands on Mr X.
    assertEquals(detectives, game(5, 3, tickets(5, 0, 0, 0, 0), 3, 6, false).getWinningPlayers());
    // Mr X is to move and cannot: the ferry from 8 needs a secret ticket.
    ScotlandYard stuck = game(5, 8, tickets(5, 5, 5, 0, 0), 2, 6, false);
    // From 8 the only edge is the ferry, and Mr X has no secret ticket.
    assertTrue(stuck.validMoves(Colour.Black).isEmpty());
    assertEquals(detectives, stuck.getWinningPlayers());
    // No detective can move: Blue has no underground ticket, Green no secret one.
    ScotlandYard free = game(5, 3, tickets(5, 0, 0, 0, 0), 9, 8, false);
    assertEquals(Collections.singleton(Colour.Black), free.getWinningPlayers());
    assertTrue(free.isGameOver());
    free.startRound();
    // Starting a round of a finished game queues no token.
    assertTrue(free.queue.isEmpty());
  }
}
