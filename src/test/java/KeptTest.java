import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** High score, reached round and sound survive a restart on the host's file record store. */
public class KeptTest {
  @Test
  public void aRestartReadsTheRecordBack() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("home").toString());
    Game g= new Game("file");
    g.newGame();
    g.press('*', "sound off", () -> ((byte[]) Game.field(g.midlet, "sdata"))[2] == 0);
    g.pause();
    g.work[10]= 1234;
    g.work[32]= 1;
    g.work[9]= 12;
    g.crash();
    g.waitFor("high score screen", () -> g.work[0] == 12);

    Game again= new Game("file");
    assertEquals(g.work[10], again.work[11]);
    assertEquals(12, again.work[51]);
    assertEquals(0, Game.record()[2]);
    assertEquals(2, Game.record()[10]);	// second launch counted
  }
}
