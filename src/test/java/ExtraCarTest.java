import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Crossing 2,000 (shown 20,000) adds one car, once. */
public class ExtraCarTest {
  @Test
  public void crossingTwentyThousandAddsOneCarOnce() {
    Game g= new Game();
    g.newGame();
    g.pause();
    g.work[18]= 0;	// no red cars in the way
    g.work[10]= 1995;
    g.takeFlag(0);
    g.frames(2);
    assertEquals(4, g.work[32]);
    g.takeFlag(1);
    g.frames(2);
    assertEquals(4, g.work[32]);
  }
}
