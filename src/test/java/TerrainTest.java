import java.util.ArrayDeque;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shipped terrain data: each of the four patterns gives a round with ten reachable flags. */
public class TerrainTest {
  @Test
  public void everyPatternPlacesTenFlagsReachableFromTheStart() {
    Game g= new Game();
    g.newGame();
    for (int pattern= 0; pattern < 4; pattern++) {
      if (pattern > 0) {
        // the round before the next pattern's first, cleared by its tenth flag with no fuel left
        g.pause();
        g.work[9]= pattern * 4 - 2;
        g.work[33]= 9;
        g.work[21]= 0;
        g.takeFlag(0);
        g.waitFor("next round", () -> g.work[0] == 9);
      }
      assertEquals(pattern, g.work[46]);
      boolean[][] seen= new boolean[64][112];
      ArrayDeque<int[]> todo= new ArrayDeque<int[]>();
      todo.add(new int[] {30, 100});
      seen[30][100]= true;
      int walls= 0;
      while (!todo.isEmpty()) {
        int[] p= todo.poll();
        for (int d= 0; d < 4; d++) {
          int x= p[0] + 2 * RallyX.dirtab[4][d], y= p[1] + 2 * RallyX.dirtab[5][d];
          if (!g.wallCheck(p[0], p[1], d) || !g.wallCheck(p[0] + RallyX.dirtab[4][d], p[1] + RallyX.dirtab[5][d], d)) {
            walls++;
          } else if (!seen[x][y]) {
            seen[x][y]= true;
            todo.add(new int[] {x, y});
          }
        }
      }
      assertTrue(walls > 0);
      for (int q= 0; q < 10; q++) {
        assertTrue("flag " + q, RallyX.Flags[q][2] != 0 && seen[RallyX.Flags[q][0] * 2][RallyX.Flags[q][1] * 2]);
      }
    }
  }
}
