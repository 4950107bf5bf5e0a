/*
 * Checks that a paused game keeps its state and its car's y still over ten frames, whether the
 * Pause soft key or the host pauses it.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pause, or the host pausing the MIDlet, freezes play; Resume continues. */
public class PauseTest {
  @Test
  public void pauseFreezesAndResumeContinues() {
    Game g= new Game();
    g.newGame();
    g.pause();
    int y= g.work[4];
    g.frames(10);
    assertEquals(9, g.work[0]);
    assertEquals(y, g.work[4]);
    g.resume();
    g.waitFor("car moves", () -> g.work[4] != y);

    // This is a host pause through the MIDlet access, not the soft key. It must also freeze the
    // car and leave Resume offered.
    org.microemu.MIDletBridge.getMIDletAccess(g.midlet).pauseApp();
    int y2= g.work[4];
    g.frames(10);
    assertEquals(y2, g.work[4]);
    assertTrue(g.offers("再開"));
    g.resume();
    g.waitFor("car moves", () -> g.work[4] != y2);
  }
}
