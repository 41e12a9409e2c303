package scotlandyard;

/**
 * The tickets that pay for a move.
 */
public enum Ticket {
  Taxi, Bus, Underground, DoubleMove, SecretMove
}
