import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

  /**
   * Job 7: the first Play shows the loading page until the sprites load, then the level panel,
   * whose box starts play; a later Play goes straight to the panel.
   */
  @Test
  public void playLoadsSpritesThenShowsLevelPanel() throws Exception {
    Phone.start();
    Phone.mainMenu();
    Phone.touch(180, 260);
    assertTrue(Phone.page(PenaltyKickCanvas.GAME_LOADING));
    assertEquals(Phone.colour("/penalty kick/ground_stadium.png"), Phone.pixel(20, 20));

    Phone.waitFor(() -> Phone.screen(PenaltyKickCanvas.GAME_PAUSE));
    assertEquals(1, Phone.num("level"));
    assertEquals(10, Phone.num("ballsLeft"));
    assertEquals(Phone.colour("/penalty kick/level-box.png"), Phone.pixel(300, 400));
    Phone.touch(300, 200);
    assertTrue(Phone.screen(PenaltyKickCanvas.GAME_PLAY));

    Phone.leaveGame();
    Phone.touch(180, 260);
    assertTrue(Phone.screen(PenaltyKickCanvas.GAME_PAUSE));
  }
}
