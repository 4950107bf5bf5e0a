import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** * turns sound off and on, saved; with sound off no note is sent. */
public class SoundTest {
  @Test
  public void starTogglesTheSavedSettingAndMutesNotes() {
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    PrintStream stdout= System.out;
    System.setOut(new PrintStream(out, true));
    try {
      Game g= new Game();
      g.newGame();
      assertTrue(out.toString().contains("Carnavi-sound: 24"));	// the start note, with no audio device
      g.press('*', "sound off", () -> Game.record()[2] == 0);
      out.reset();
      g.pause();	// pausing plays a note when sound is on
      assertFalse(out.toString().contains("Carnavi-sound"));
      g.resume();
      g.press('*', "sound on", () -> Game.record()[2] == 1);
      g.pause();
      assertTrue(out.toString().contains("Carnavi-sound: 25"));
      assertEquals(9, g.work[0]);
    } finally {
      System.setOut(stdout);
    }
  }
}
