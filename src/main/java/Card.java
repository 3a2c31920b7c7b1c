/**
 * Holds five ints; Copy overwrites them from another card, returning this.
 */
public class Card {
  public int vis = 0;
  public int v = 0;
  public int s = 0;
  public int x = 0;
  public int y = 0;

  public Card Copy(Card c) {
    vis = c.vis;
    v = c.v;
    s = c.s;
    x = c.x;
    y = c.y;
    return this;
  }
};
