package scotlandyard;

/**
 * The secret of a turn and whose turn it is.
 */
public class Token {
  private final Integer token;
  private final Colour colour;

  /**
   * Creates an instance of the {@code Token} class.
   * 
   * @param token
   *            The secret of the turn.
   * @param colour
   *            The player whose turn it is.
   */
  public Token(Integer token, Colour colour) {
    this.token = token;
    this.colour = colour;
  }

  /**
   * Gets the secret of the turn.
   * 
   * @return The secret.
   */
  public Integer getToken() {
    return token;
  }

  /**
   * Gets whose turn it is.
   * 
   * @return The player's colour.
   */
  public Colour getColour() {
    return colour;
  }
}
