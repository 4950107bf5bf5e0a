/*
 * Enters round select with '#', moves up to round index 1 and starts it. Then it drives onto a
 * rock and checks that the game loses a car and restarts the same round. Finally it crashes with
 * one car left on round index 10, and the game returns to the title with that round kept.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A rock or a red car costs a car; losing the last ends the game and keeps the round. */
public class MissTest {
  @Test
  public void missesCostCarsAndTheLastEndsTheGame() {
    Game g= new Game();
    g.press('#', "round select", () -> g.work[0] == 24);
    g.press(Game.UP, "round 2", () -> g.work[9] == 1);
    g.press(Game.FIRE, "round 2 starts", () -> g.work[0] != 24);
    g.waitFor("play", () -> g.work[0] == 9);
    g.pause();
    int rock= 0;
    while (RallyX.Rocks[rock][2] == 0) rock++;
    g.driveOnto(RallyX.Rocks[rock][0], RallyX.Rocks[rock][1], "miss", () -> g.work[0] == 7 || g.work[0] == 14);
    g.waitFor("round restarts", () -> g.work[0] == 9);
    assertEquals(2, g.work[32]);
    assertEquals(1, g.work[9]);
    g.pause();
    // With the last car gone, the crash ends the game instead of restarting the round.
    g.work[32]= 1;
    g.work[9]= 10;
    g.crash();
    g.waitFor("title", () -> g.work[0] == 3);
    assertEquals(10, g.work[51]);
    assertEquals(10, Game.record()[9]);
    assertTrue(g.offers("スタート"));
  }
}
