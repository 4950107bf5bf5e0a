/*
 * Starting from the title, checks that a new game sets round 0, three cars and one red car, places
 * every flag tile on the map, and offers Pause.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start on the title builds round 1 and play begins. */
public class NewGameTest {
  @Test
  public void startBuildsRoundOneAndPlayBegins() {
    Game g= new Game();
    g.newGame();
    assertEquals(0, g.work[9]);
    assertEquals(3, g.work[32]);
    assertEquals(1, g.work[18]);	// red cars of round 1
    int special= 0, lucky= 0;
    for (int q= 0; q < 10; q++) {
      // Flag tile (fx,fy) is read at map cell (2·fx,2·fy), the same doubled grid that driveOnto
      // and TerrainTest use.
      int code= RallyX.map[RallyX.Flags[q][0] * 2][RallyX.Flags[q][1] * 2];
      assertEquals(RallyX.Flags[q][2], code);
      if (code == 0x41) special++;
      if (code == 0x45) lucky++;
    }
    assertEquals(1, special);
    assertEquals(1, lucky);
    assertTrue(g.offers("中断"));
  }
}
