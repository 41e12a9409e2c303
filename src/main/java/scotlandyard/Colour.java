package scotlandyard;

/**
 * The colours of the players: Black is Mr X, the others are detectives.
 */
public enum Colour {
  Black, Blue, Green, Red, White, Yellow
}
