import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: starts the MIDlet in the emulator as the README's Headless start does, and drives
 * it as a player does, through the host's key and soft-key dispatch.
 */
class Game {
  final RallyX midlet;
  final int[] work;

  /** Starts the MIDlet (the host's record store is memory unless rms says otherwise). */
  Game(String rms) {
    Object before= MIDletBridge.getCurrentMIDlet();
    Headless.main(new String[] {"--rms", rms, "--device", "carnavi/device.xml", "--appclassloader", "system",
        "RallyX", "--propertiesjad", "src/main/jad/carnavi.jad"});
    midlet= (RallyX) MIDletBridge.getCurrentMIDlet();
    assertTrue(midlet != before);
    work= midlet.work;
    waitFor("title waits for Start", () -> work[0] == 3);
  }

  Game() {
    this("memory");
  }

  static void waitFor(String what, BooleanSupplier cond) {
    long end= System.currentTimeMillis() + 60000;
    while (!cond.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
      try { Thread.sleep(2); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /** Lets n more frames be painted. */
  void frames(int n) {
    int f= work[19] + n;
    waitFor(n + " frames", () -> work[19] - f >= 0);
  }

  DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  Displayable canvas() {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Holds the key until cond holds, then lets it go. */
  void press(int key, String what, BooleanSupplier cond) {
    display().keyPressed(key);
    waitFor(what, cond);
    display().keyReleased(key);
    frames(1);
  }

  /** Presses a soft key by its label; fails if the screen does not offer it. */
  void command(String label) {
    Command c= softKey(label);
    if (c == null) fail("no soft key " + label);
    display().commandAction(c, canvas());
  }

  boolean offers(String label) {
    return softKey(label) != null;
  }

  Command softKey(String label) {
    for (Object c : (Vector) call(Displayable.class, canvas(), "getCommands")) {
      if (((Command) c).getLabel().equals(label)) return (Command) c;
    }
    return null;
  }

  /** Start on the title, and play begins. */
  void newGame() {
    command("スタート");
    waitFor("play", () -> work[0] == 9);
  }

  void pause() {
    command("中断");
    waitFor("paused", () -> work[16] == 1);
    frames(1);	// the frame under way ends
  }

  void resume() {
    command("再開");
    waitFor("resumed", () -> work[16] == 0);
  }

  /** From a pause, drives onto flag q; paused again after, unless the round ended. */
  void takeFlag(int q) {
    int taken= work[33];
    driveOnto(RallyX.Flags[q][0], RallyX.Flags[q][1], "flag " + q + " taken", () -> work[33] > taken);
    if (work[0] == 9) pause();
  }

  /** From a pause, puts the car two cells before tile (tx,ty), heading onto it on open road, and plays until done. */
  void driveOnto(int tx, int ty, String what, BooleanSupplier done) {
    for (int d= 0; d < 4; d++) {
      int x= tx * 2 - 2 * RallyX.dirtab[4][d], y= ty * 2 - 2 * RallyX.dirtab[5][d];
      if (x >= 0 && y >= 0 && x < 63 && y < 111 && RallyX.map[x][y] >= 0x34 && wallCheck(x, y, d)
          && wallCheck(x + RallyX.dirtab[4][d], y + RallyX.dirtab[5][d], d)) {
        work[3]= x;
        work[4]= y;
        work[5]= d;
        resume();
        waitFor(what, done);
        return;
      }
    }
    fail("no road into tile " + tx + "," + ty);
  }

  /** From a pause, the car meets the first red car; a miss follows. */
  void crash() {
    resume();
    waitFor("red cars move", () -> work[45] != 0);
    pause();
    work[3]= midlet.redw[0][0];
    work[4]= midlet.redw[0][1];
    resume();
    waitFor("miss", () -> work[0] == 7 || work[0] == 14);
  }

  boolean wallCheck(int x, int y, int d) {
    return (Boolean) call(canvas().getClass(), canvas(), "WallCheck", x, y, d);
  }

  static Object field(Object o, String name) {
    try {
      Field f= o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static Object call(Class<?> c, Object o, String name, Object... args) {
    try {
      for (Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(name) && m.getParameterCount() == args.length) {
          m.setAccessible(true);
          return m.invoke(o, args);
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    throw new IllegalArgumentException(name);
  }

  /** The game's record as the host stores it. */
  static byte[] record() {
    try {
      RecordStore rs= RecordStore.openRecordStore("RallyX", false);
      byte[] b= rs.getRecord(1);
      rs.closeRecordStore();
      return b;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static int recordInt(byte[] b, int ofs) {
    return b[ofs] << 24 | (b[ofs + 1] & 255) << 16 | (b[ofs + 2] & 255) << 8 | (b[ofs + 3] & 255);
  }

  static final int UP= Canvas.KEY_NUM2, DOWN= Canvas.KEY_NUM8, LEFT= Canvas.KEY_NUM4, RIGHT= Canvas.KEY_NUM6,
      FIRE= Canvas.KEY_NUM0;
}
