import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A game over with a new high score shows it; Back returns to the title. */
public class HighScoreTest {
  @Test
  public void aNewHighScoreIsShownAndStored() {
    Game g= new Game();
    g.newGame();
    g.pause();
    g.work[10]= 1500;	// above the floor of 1000
    g.work[32]= 1;
    g.work[9]= 9;
    g.crash();
    g.waitFor("high score screen blinks", () -> g.work[0] == 12 && g.work[62] == 2);
    assertTrue(g.offers("戻る"));
    byte[] r= Game.record();
    assertTrue(g.work[10] >= 1500);	// a flag passed on the way may add to it
    assertEquals(g.work[10], Game.recordInt(r, 5));
    assertEquals(9, r[9]);
    g.command("戻る");
    g.waitFor("title", () -> g.work[0] == 3);
    assertEquals(0, g.work[62]);
    assertTrue(g.offers("スタート"));
  }
}
