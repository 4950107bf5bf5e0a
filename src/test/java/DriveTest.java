import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** A held turn key turns the car at a tile boundary; fuel drains. */
public class DriveTest {
  @Test
  public void heldKeyTurnsTheCarAndFuelDrains() {
    Game g= new Game();
    g.newGame();
    int fuel= g.work[21];
    g.press(Game.LEFT, "turned left and moved", () -> g.work[5] == 2 && g.work[3] < 30);
    g.frames(6);
    assertTrue(g.work[21] < fuel);
  }
}
