import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The help menu opens a topic page; Back returns to the menu, then to the title. */
public class HelpTest {
  @Test
  public void helpOpensAPageAndBackReturns() {
    Game g= new Game();
    g.command("ヘルプ");
    g.waitFor("help menu", () -> g.work[0] == 22);
    g.press(Game.DOWN, "next topic", () -> (Integer) Game.field(g.canvas(), "menulist") != 0);
    int topic= (Integer) Game.field(g.canvas(), "menulist");
    g.press(Game.FIRE, "page", () -> (Integer) Game.field(g.canvas(), "menustate") != 0);
    assertEquals(topic + 1, Game.field(g.canvas(), "menustate"));
    if (topic == 1) {	// the long page scrolls
      g.press(Game.DOWN, "scroll", () -> (Integer) Game.field(g.canvas(), "textcol") != 0);
    }
    g.command("戻る");
    g.waitFor("menu", () -> (Integer) Game.field(g.canvas(), "menustate") == 0);
    assertEquals(22, g.work[0]);
    g.command("戻る");
    g.waitFor("title", () -> g.work[0] == 3);
    assertTrue(g.offers("スタート"));
  }
}
