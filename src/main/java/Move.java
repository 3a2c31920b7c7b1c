/**
 * Holds three ints; Copy overwrites them from another move, returning this.
 */
public class Move {
  public int x1 = 0;
  public int x2 = 0;
  public int y2 = 0;
  
  public Move Copy(Move m) {
    x1 = m.x1;
    x2 = m.x2;
    y2 = m.y2;
    return this;
  }
}
