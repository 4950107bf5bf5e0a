import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules play rests on: walls and field edges, and the record's ints. */
public class RulesTest {
  @Test
  public void wallCheckBlocksWallsAndFieldEdges() {
    Game g= new Game();
    g.newGame();
    g.pause();
    assertFalse(g.wallCheck(0, 50, 2));	// left edge
    assertFalse(g.wallCheck(62, 50, 0));	// right edge
    assertFalse(g.wallCheck(30, 0, 3));	// top edge
    assertFalse(g.wallCheck(30, 110, 1));	// bottom edge
    assertTrue(g.wallCheck(30, 100, 3));	// the start, heading up
    int[][] map= RallyX.map;
    for (int x= 0; x < 62; x+= 2) {
      for (int y= 0; y < 112; y+= 2) {
        if (map[x][y] >= 0x34) assertEquals(map[x + 2][y] >= 0x34 && map[x + 2][y + 1] >= 0x34, g.wallCheck(x, y, 0));
      }
    }
  }

  @Test
  public void recordIntsRoundTripNegativeValuesBigEndian() {
    Game g= new Game();
    Object canvas= g.canvas();
    Game.call(canvas.getClass(), canvas, "putRSint", 11, -123456);
    assertEquals(-123456, Game.call(canvas.getClass(), canvas, "getRSint", 11));
    Game.call(canvas.getClass(), canvas, "putRSint", 11, 0x01020304);
    byte[] sdata= (byte[]) Game.field(g.midlet, "sdata");
    assertEquals(1, sdata[11]);
    assertEquals(4, sdata[14]);
  }
}
