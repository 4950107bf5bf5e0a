/*
 * Checks that round select reaches index 7 at most, can wind back to the first round, and can
 * start round index 2. Starting the round must pass through states 11, 17, 18, 19 and 4 before
 * play. On that round, holding fire must lay no smoke.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** # on the title opens round select; fire starts the chosen round. */
public class RoundSelectTest {
  @Test
  public void roundSelectStartsTheChosenRoundHeldAtTheReachedOne() {
    Game g= new Game();
    g.press('#', "round select", () -> g.work[0] == 24);
    assertTrue(g.offers("戻る"));
    g.press(Game.RIGHT, "highest reached", () -> g.work[9] == 7);
    // UP past the highest reached round does not take hold: two frames later the index is back at
    // 7.
    g.press(Game.UP, "one more", () -> g.work[9] != 7);
    g.frames(2);
    assertEquals(7, g.work[9]);
    g.press(Game.LEFT, "first round", () -> g.work[9] == 0);
    g.press(Game.UP, "round 2", () -> g.work[9] == 1);
    g.press(Game.UP, "round 3", () -> g.work[9] == 2);
    List<Integer> states= new ArrayList<Integer>();
    g.display().keyPressed(Game.FIRE);
    // Fire stays held. Each change of work[0] is appended, which gives the order of states on the
    // way to play.
    g.waitFor("play", () -> {
      if (states.isEmpty() || states.get(states.size() - 1) != g.work[0]) states.add(g.work[0]);
      return g.work[0] == 9;
    });
    assertTrue(states.toString(), states.containsAll(java.util.Arrays.asList(11, 17, 18, 19, 4)));
    assertEquals(2, g.work[9]);
    // a special round: fire lays no smoke
    g.frames(8);
    assertEquals(0, g.work[20]);
  }
}
