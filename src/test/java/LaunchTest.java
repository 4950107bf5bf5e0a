import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The host starts the MIDlet, the first run creates the record, the title waits. */
public class LaunchTest {
  @Test
  public void firstRunCreatesTheRecordAndTheTitleWaits() {
    Game g= new Game();
    assertEquals(480, g.canvas().getWidth());
    assertEquals(240, g.canvas().getHeight());
    assertEquals(50, g.work[55]);
    assertTrue(g.offers("スタート") && g.offers("ヘルプ"));
    byte[] r= Game.record();
    assertEquals(19, r.length);
    assertEquals(1, r[2]);	// sound on
    assertEquals(1, r[10]);	// first launch counted
  }
}
