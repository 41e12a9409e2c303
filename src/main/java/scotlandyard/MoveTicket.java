package scotlandyard;

/**
 * A move to a location, paid for with one ticket.
 */
public class MoveTicket extends Move {
  public final Ticket ticket;
  public final int target;

  private MoveTicket(Colour colour, Ticket ticket, int target) {
    super(colour);
    this.ticket = ticket;
    this.target = target;
  }

  /**
   * Makes a ticket move.
   * 
   * @param colour
   *            The player's colour.
   * @param ticket
   *            The ticket used.
   * @param target
   *            The location moved to.
   * @return The move.
   */
  public static MoveTicket instance(Colour colour, Ticket ticket, int target) {
    return new MoveTicket(colour, ticket, target);
  }

  @Override
  public String toString() {
    return colour + " " + ticket + " " + target;
  }
}
