package scotlandyard;

import java.util.HashMap;
import java.util.Map;

/**
 * A player in a game: the {@link Player}, its colour, location and tickets.
 */
public class PlayerData {
  private Player player;
  private Colour colour;
  private Integer location;
  private Map<Ticket, Integer> tickets;

  /**
   * Creates an instance of the {@code PlayerData} class.
   * 
   * @param player
   *            The player.
   * @param colour
   *            Its colour.
   * @param location
   *            Its location.
   * @param tickets
   *            Its tickets, copied.
   */
  public PlayerData(Player player, Colour colour, int location, Map<Ticket, Integer> tickets) {
    this.player = player;
    this.colour = colour;
    this.location = location;
    this.tickets = new HashMap<Ticket, Integer>(tickets);
  }

  /** @return The player. */
  public Player getPlayer() {
    return player;
  }

  /** @return Its colour. */
  public Colour getColour() {
    return colour;
  }

  /** @return Its location. */
  public Integer getLocation() {
    return location;
  }

  /** @param location Its new location. */
  public void setLocation(int location) {
    this.location = location;
  }

  /**
   * Gets the player's tickets, which the game changes in place.
   * 
   * @return The number of each ticket.
   */
  public Map<Ticket, Integer> getTickets() {
    return tickets;
  }
}
