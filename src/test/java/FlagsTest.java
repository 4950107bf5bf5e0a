import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Flags score n x 10 (doubled after the S flag), the L flag's bonus, the tenth clears. */
public class FlagsTest {
  @Test
  public void flagsScoreAndTheTenthStartsTheNextRound() {
    Game g= new Game();
    g.newGame();
    g.pause();
    g.work[18]= 0;	// no red cars in the way
    g.work[22]= 100000;	// the fuel timer held
    int plain= 0;
    while (RallyX.Flags[plain][2] != 0x3d) plain++;
    g.takeFlag(plain);
    assertEquals(10, g.work[10]);
    g.takeFlag(9);	// S flag, second: 2 x 10, doubled
    assertEquals(50, g.work[10]);
    g.work[21]= 20;
    g.takeFlag(8);	// L flag, third: 60, then 4 a step of 6 fuel, and the fuel comes back
    g.resume();
    g.waitFor("fuel bonus", () -> g.work[43] == 0);
    assertEquals(50 + 60 + 4 * 4, g.work[10]);
    assertEquals(20, g.work[21]);
    g.pause();
    for (int q= 0; q < 8; q++) {
      if (RallyX.Flags[q][2] != 0) g.takeFlag(q);
    }
    // flags 4 to 10 doubled, and the 20 fuel left becomes 16 more
    g.waitFor("next round", () -> g.work[0] == 9);
    assertEquals(1, g.work[9]);
    assertEquals(126 + 2 * 10 * (4 + 5 + 6 + 7 + 8 + 9 + 10) + 16, g.work[10]);
  }

  @Test
  public void theRoundAfterIndex63WrapsTo32AndTheClearIsKept() {
    Game g= new Game();
    g.newGame();
    g.pause();
    g.work[9]= 63;
    g.work[34]= 30;
    g.work[33]= 9;
    g.work[21]= 0;
    g.takeFlag(0);
    g.waitFor("next round", () -> g.work[0] == 9);
    assertEquals(32, g.work[9]);
    assertEquals(27, g.work[34]);
    assertEquals(63, Game.record()[9]);
  }
}
