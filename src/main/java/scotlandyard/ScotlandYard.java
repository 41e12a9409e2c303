package scotlandyard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The game model, which holds the rules: Mr X (Black) plays first, then the
 * detectives in the order they joined.
 */
public class ScotlandYard implements ScotlandYardView, Receiver {
  protected ScotlandYardGraph graph;
  protected int noOfPlayers;
  protected int mrXLocation;
  protected int round;
  protected List<Boolean> rounds;
  protected Integer gameId;
  protected MapQueue<Integer, Token> queue;
  private List<PlayerData> players = new ArrayList<PlayerData>();
  private List<Spectator> spectators = new ArrayList<Spectator>();
  private int current;
  private Random random = new Random();

  /**
   * Creates an instance of {@code ScotlandYard}.
   * 
   * @param numberOfDetectives
   *            How many detectives play beside Mr X.
   * @param rounds
   *            For each round, whether Mr X's location is revealed after the move
   *            that reaches it; round 0 is the start.
   * @param graph
   *            The map.
   * @param queue
   *            Where the pending turn's {@link Token} is kept under the game's id.
   * @param gameId
   *            The game's id.
   */
  public ScotlandYard(int numberOfDetectives,
                      List<Boolean> rounds,
                      ScotlandYardGraph graph,
                      MapQueue<Integer, Token> queue,
                      Integer gameId) {
    this.noOfPlayers = numberOfDetectives + 1;
    this.rounds = rounds;
    this.graph = graph;
    this.queue = queue;
    this.gameId = gameId;
  }

  /**
   * Adds a player to the game.
   * 
   * @param player
   *            The player.
   * @param colour
   *            Its colour.
   * @param location
   *            Its starting location.
   * @param tickets
   *            Its tickets.
   * @return Whether it joined: false when the colour has joined or the game is full.
   */
  public boolean join(Player player, Colour colour, int location, Map<Ticket, Integer> tickets) {
    if (getPlayer(colour) != null || isReady()) {
      return false;
    }
    players.add(colour == Colour.Black ? 0 : players.size(), new PlayerData(player, colour, location, tickets));
    return true;
  }

  /**
   * Adds a spectator, who is told every move.
   * 
   * @param spectator
   *            The spectator.
   */
  public void spectate(Spectator spectator) {
    spectators.add(spectator);
  }

  /**
   * Gets if all the players have joined.
   * 
   * @return Whether the game is ready.
   */
  public boolean isReady() {
    return players.size() == noOfPlayers;
  }

  /**
   * Starts the current player's turn, when the game is ready and not over.
   */
  public void startRound() {
    if (isReady() && !isGameOver()) {
      turn();
    }
  }

  /**
   * Keeps a new token for the current player and asks it to move.
   */
  public void turn() {
    PlayerData player = players.get(current);
    Integer token = random.nextInt();
    queue.put(gameId, new Token(token, player.getColour()));
    player.getPlayer().notify(player.getLocation(), validMoves(player.getColour()), token, this);
  }

  /**
   * Plays the current player's move, then starts the next player's turn. A token
   * other than the pending one is ignored.
   */
  @Override
  public void playMove(Move move, Integer token) {
    Token pending = queue.get(gameId);
    if (pending == null || !pending.getToken().equals(token) || !queue.remove(gameId, pending)) {
      return;
    }
    play(move);
    current = (current + 1) % players.size();
    startRound();
  }

  private void play(Move move) {
    if (move instanceof MoveDouble) {
      play(((MoveDouble) move).move1);
      play(((MoveDouble) move).move2);
      getPlayer(move.colour).getTickets().merge(Ticket.DoubleMove, -1, Integer::sum);
      return;
    }
    if (move instanceof MoveTicket) {
      MoveTicket ticketMove = (MoveTicket) move;
      PlayerData player = getPlayer(move.colour);
      player.setLocation(ticketMove.target);
      player.getTickets().merge(ticketMove.ticket, -1, Integer::sum);
      if (move.colour != Colour.Black) {
        getPlayer(Colour.Black).getTickets().merge(ticketMove.ticket, 1, Integer::sum);
      } else {
        round++;
        if (rounds.get(round)) {
          mrXLocation = ticketMove.target;
        }
        move = MoveTicket.instance(Colour.Black, ticketMove.ticket, mrXLocation);
      }
    }
    for (Spectator spectator : spectators) {
      spectator.notify(move);
    }
  }

  /**
   * Gets a player's valid moves: a detective with none has a pass, Mr X none.
   * 
   * @param colour
   *            The player's colour.
   * @return The moves.
   */
  public List<Move> validMoves(Colour colour) {
    PlayerData player = getPlayer(colour);
    List<Move> moves = new ArrayList<Move>();
    List<MoveTicket> singles = ticketMoves(colour, player.getLocation(), player.getTickets());
    moves.addAll(singles);
    if (colour == Colour.Black && count(player.getTickets(), Ticket.DoubleMove) > 0 && round + 2 < rounds.size()) {
      for (MoveTicket first : singles) {
        Map<Ticket, Integer> left = new HashMap<Ticket, Integer>(player.getTickets());
        left.merge(first.ticket, -1, Integer::sum);
        for (MoveTicket second : ticketMoves(colour, first.target, left)) {
          moves.add(MoveDouble.instance(colour, first, second));
        }
      }
    }
    if (moves.isEmpty() && colour != Colour.Black) {
      moves.add(MovePass.instance(colour));
    }
    return moves;
  }

  private List<MoveTicket> ticketMoves(Colour colour, int location, Map<Ticket, Integer> tickets) {
    Set<Integer> taken = new HashSet<Integer>();
    for (PlayerData player : players) {
      if (player.getColour() != Colour.Black) {
        taken.add(player.getLocation());
      }
    }
    Set<MoveTicket> moves = new LinkedHashSet<MoveTicket>();
    for (ScotlandYardGraph.Edge edge : graph.getEdgesFrom(location)) {
      if (taken.contains(edge.target)) {
        continue;
      }
      if (count(tickets, edge.ticket) > 0) {
        moves.add(MoveTicket.instance(colour, edge.ticket, edge.target));
      }
      if (colour == Colour.Black && count(tickets, Ticket.SecretMove) > 0) {
        moves.add(MoveTicket.instance(colour, Ticket.SecretMove, edge.target));
      }
    }
    return new ArrayList<MoveTicket>(moves);
  }

  private static int count(Map<Ticket, Integer> tickets, Ticket ticket) {
    return tickets.getOrDefault(ticket, 0);
  }

  /**
   * Gets a player's data.
   * 
   * @param colour
   *            The player's colour.
   * @return The player's data, or null where that colour has not joined.
   */
  protected PlayerData getPlayer(Colour colour) {
    for (PlayerData player : players) {
      if (player.getColour() == colour) {
        return player;
      }
    }
    return null;
  }

  @Override
  public List<Colour> getPlayers() {
    List<Colour> colours = new ArrayList<Colour>();
    for (PlayerData player : players) {
      colours.add(player.getColour());
    }
    return colours;
  }

  @Override
  public Colour getCurrentPlayer() {
    return players.get(current).getColour();
  }

  @Override
  public int getPlayerLocation(Colour colour) {
    return colour == Colour.Black ? mrXLocation : getPlayer(colour).getLocation();
  }

  @Override
  public int getPlayerTickets(Colour colour, Ticket ticket) {
    return count(getPlayer(colour).getTickets(), ticket);
  }

  @Override
  public int getRound() {
    return round;
  }

  @Override
  public boolean isGameOver() {
    return isReady() && !getWinningPlayers().isEmpty();
  }

  /**
   * Gets the winners: the detectives when one stands on Mr X or he cannot move on his
   * turn; Mr X when his turn comes after the last round or no detective can move.
   */
  @Override
  public Set<Colour> getWinningPlayers() {
    Set<Colour> winners = new HashSet<Colour>();
    if (!isReady()) {
      return winners;
    }
    List<Colour> detectives = getPlayers().subList(1, players.size());
    boolean mrXToMove = getCurrentPlayer() == Colour.Black;
    boolean detectivesStuck = true;
    for (Colour detective : detectives) {
      if (getPlayer(detective).getLocation().equals(getPlayer(Colour.Black).getLocation())) {
        winners.addAll(detectives);
        return winners;
      }
      detectivesStuck &= validMoves(detective).equals(List.of(MovePass.instance(detective)));
    }
    if (mrXToMove && validMoves(Colour.Black).isEmpty()) {
      winners.addAll(detectives);
    } else if ((mrXToMove && round == rounds.size() - 1) || detectivesStuck) {
      winners.add(Colour.Black);
    }
    return winners;
  }
}
