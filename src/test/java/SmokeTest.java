import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fire lays smoke behind the car for 2 fuel a puff, never on a special round. */
public class SmokeTest {
  @Test
  public void fireLaysSmokeForTwoFuelAPuff() {
    Game g= new Game();
    g.newGame();
    g.pause();
    g.work[22]= 100000;	// the fuel timer held, so only smoke costs fuel
    int fuel= g.work[21];
    g.resume();
    g.press(Game.FIRE, "smoke armed", () -> g.work[20] != 0);
    g.waitFor("three puffs", () -> g.work[21] == fuel - 6);
    g.frames(4);
    assertEquals(0, g.work[20]);
    assertEquals(fuel - 6, g.work[21]);
    int smoke= 0;
    for (int[] column : RallyX.smap) {
      for (int c : column) if (c >= 0x39 && c <= 0x3c) smoke++;
    }
    assertTrue(smoke > 0);
  }

  @Test
  public void noSmokeOnASpecialRound() {
    Game g= new Game();
    g.press('#', "round select", () -> g.work[0] == 24);
    g.press(Game.UP, "round 2", () -> g.work[9] == 1);
    g.press(Game.UP, "round 3", () -> g.work[9] == 2);
    g.press(Game.FIRE, "special round", () -> g.work[0] == 11);
    g.waitFor("play", () -> g.work[0] == 9);
    g.display().keyPressed(Game.FIRE);
    g.frames(8);
    assertEquals(0, g.work[20]);
  }
}
