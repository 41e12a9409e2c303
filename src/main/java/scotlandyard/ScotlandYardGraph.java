package scotlandyard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of the game: undirected edges between locations, each labelled with the
 * ticket that travels it. A ferry edge is labelled SecretMove.
 */
public class ScotlandYardGraph {
  private Map<Integer, List<Edge>> edges = new HashMap<Integer, List<Edge>>();

  /**
   * Adds an edge both ways.
   * 
   * @param a
   *            One location.
   * @param b
   *            The other location.
   * @param ticket
   *            The ticket that travels the edge.
   */
  public void addEdge(int a, int b, Ticket ticket) {
    getEdgesFrom(a).add(new Edge(b, ticket));
    getEdgesFrom(b).add(new Edge(a, ticket));
  }

  /**
   * Gets the edges from a location.
   * 
   * @param node
   *            The location.
   * @return The edges from it.
   */
  public List<Edge> getEdgesFrom(int node) {
    return edges.computeIfAbsent(node, n -> new ArrayList<Edge>());
  }

  /**
   * An edge from a location to its target.
   */
  public static class Edge {
    public final int target;
    public final Ticket ticket;

    Edge(int target, Ticket ticket) {
      this.target = target;
      this.ticket = ticket;
    }
  }
}
