import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play, with every roll of the game at 0: power 4, no wind, the keeper's roll 0. From the kick
 * spot, 5 steps of key 6 (aim 70) score, 12 (aim 42) go wide, and a straight shot is saved.
 */
public class PlayTest {

  static final int FIRE = Canvas.KEY_NUM5;

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
    Phone.mainMenu();
    Phone.noLuck();
  }

  @After
  public void leave() throws Exception {
    Phone.midlet.setting = new byte[] {2, 1};
    Phone.leaveGame();
  }

  /**
   * Job 8: aim by keys, touch and drag, then power and kick; the ball flies to the result, which
   * shows with the press-5 prompt, and fire takes the next ball.
   */
  @Test
  public void aShotFliesToItsResultAndFireTakesTheNextBall() throws Exception {
    Phone.newGame(1);
    assertEquals(4, Phone.num("windStrength"));
    assertEquals(0, Phone.num("windDirection"));
    assertEquals(Phone.colour("/penalty kick/wind-selection.png"), Phone.pixel(16, 620));
    assertEquals(Phone.colour("/penalty kick/wind_default.png"), Phone.pixel(48, 620));
    assertEquals(Phone.colour("/penalty kick/arrow.png"), Phone.pixel(60, 600));

    Phone.key(Canvas.KEY_NUM4);
    assertEquals(266, Phone.num("arcAngle"));
    Phone.key(Phone.canvas.getKeyCode(Canvas.RIGHT));
    assertEquals(270, Phone.num("arcAngle"));
    Phone.touch(60, 300);
    assertEquals(266, Phone.num("arcAngle"));
    Phone.canvas.pointerDragged(280, 432);
    assertEquals(315, Phone.num("arcAngle"));
    Phone.canvas.pointerDragged(180, 400);
    assertEquals(270, Phone.num("arcAngle"));

    Phone.shoot(5);
    assertTrue((Boolean) Phone.get("goalScored"));
    assertEquals(1, Phone.num("score"));
    assertEquals(Phone.colour("/penalty kick/goal.png"), Phone.pixel(180, 60));
    assertEquals(Phone.colour("/penalty kick/press5.png"), Phone.pixel(180, 420));
    Phone.key(FIRE);
    assertEquals(PenaltyKickCanvas.STATE_WAIT, Phone.num("shotState"));
    assertEquals(9, Phone.num("ballsLeft"));
  }

  /**
   * The flight's rules: the keeper saves a straight shot unless he has committed early, a wide one
   * misses, the posts deflect, the wall stops.
   */
  @Test
  public void theBallMeetsKeeperPostsAndWall() throws Exception {
    Phone.newGame(1);
    Phone.shoot(0);
    assertFalse((Boolean) Phone.get("goalScored"));
    assertEquals(0, Phone.num("deflectionType"));
    assertEquals(Phone.colour("/penalty kick/goal1.png"), Phone.pixel(180, 60));
    next();
    Phone.shoot(12);
    assertFalse((Boolean) Phone.get("goalScored"));
    assertEquals(5, Phone.num("deflectionType"));
    next();
    // Off the right post and in; off the outer side of it and away.
    Phone.shoot(7);
    assertEquals(2, Phone.num("deflectionType"));
    assertTrue((Boolean) Phone.get("goalScored"));
    next();
    Phone.shoot(8);
    assertEquals(3, Phone.num("deflectionType"));
    assertFalse((Boolean) Phone.get("goalScored"));
    assertEquals(1, Phone.num("score"));
    next();
    // With 7 balls left on level 1 the keeper commits early, and a straight shot goes in.
    Phone.shoot(0);
    assertTrue((Boolean) Phone.get("goalScored"));
    Phone.leaveGame();

    // From level 2 a defender stands where aim 70 scored on level 1.
    Phone.newGame(2);
    Phone.set("ballsLeft", 9);
    Phone.shoot(5);
    assertEquals(7, Phone.num("deflectionType"));
    assertFalse((Boolean) Phone.get("goalScored"));
  }

  /**
   * Jobs 9 and 15: 6 goals on level 1 promote to level 2's panel and SCORE keeps 2; too few goals
   * end in game over, where the left icon plays the level again and the right one leaves.
   */
  @Test
  public void levelEndPromotesOrEndsTheGame() throws Exception {
    Phone.newGame(1);
    assertArrayEquals(new byte[] {0, 0, 0, 1}, Phone.record("SCORE"));
    Phone.set("ballsLeft", 1);
    Phone.set("score", 5);
    Phone.shoot(5);
    Phone.key(FIRE);
    assertTrue(Phone.screen(PenaltyKickCanvas.GAME_PAUSE));
    assertEquals(2, Phone.num("level"));
    assertEquals(15, Phone.num("ballsLeft"));
    assertEquals(2, Phone.midlet.level);
    assertArrayEquals(new byte[] {0, 0, 0, 2}, Phone.record("SCORE"));

    Phone.touch(300, 200);
    Phone.set("ballsLeft", 1);
    Phone.set("score", 9);
    Phone.shoot(12);
    Phone.key(FIRE);
    assertTrue(Phone.screen(PenaltyKickCanvas.GAME_OVER));
    assertEquals(Phone.colour("/penalty kick/tagain.png"), Phone.pixel(180, 440));
    Phone.touch(30, 620);
    assertTrue(Phone.screen(PenaltyKickCanvas.GAME_PLAY));
    assertEquals(2, Phone.num("level"));
    assertEquals(15, Phone.num("ballsLeft"));

    Phone.set("ballsLeft", 1);
    Phone.shoot(12);
    Phone.key(FIRE);
    assertTrue(Phone.screen(PenaltyKickCanvas.GAME_OVER));
    Phone.touch(330, 620);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
    assertArrayEquals(new byte[] {0, 0, 0, 2}, Phone.record("SCORE"));
  }

  /**
   * Jobs 10 and 15: 18 goals on level 4 complete the game, SCORE keeps the capped level 4; a touch
   * returns to the main menu, otherwise the level panel follows.
   */
  @Test
  public void eighteenGoalsOnLevelFourCompleteTheGame() throws Exception {
    for (int touch = 1; touch >= 0; touch--) {
      Phone.newGame(4);
      Phone.set("ballsLeft", 1);
      Phone.set("score", 17);
      Phone.shoot(12);
      Phone.key(Canvas.KEY_STAR);
      Phone.key(FIRE);
      assertTrue(Phone.screen(PenaltyKickCanvas.GAME_COMPLETE));
      assertEquals(4, Phone.midlet.level);
      assertArrayEquals(new byte[] {0, 0, 0, 4}, Phone.record("SCORE"));
      assertEquals(Phone.colour("/penalty kick/gover.png"), Phone.pixel(180, 420));
      if (touch == 1) {
        Phone.waitFor(() -> Phone.num("stateTimer") > 10);
        Phone.touch(180, 300);
        assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
      } else {
        Phone.waitFor(() -> Phone.screen(PenaltyKickCanvas.GAME_PAUSE));
      }
    }
  }

  /** Job 11: the home icon, the right soft key and hiding the screen open the in-game menu. */
  @Test
  public void inGameMenuOpensResumesTogglesAndLeaves() throws Exception {
    Phone.newGame(1);
    Phone.touch(340, 30);
    assertTrue(Phone.screen(PenaltyKickCanvas.GAME_MENU));
    assertEquals(Phone.colour("/res/resume.png"), Phone.pixel(180, 236));
    Phone.touch(180, 236);
    assertTrue(Phone.screen(PenaltyKickCanvas.GAME_PLAY));
    Phone.key(-7);
    assertTrue(Phone.screen(PenaltyKickCanvas.GAME_MENU));
    Phone.touch(180, 236);
    Phone.canvas.hideNotify();
    assertTrue(Phone.screen(PenaltyKickCanvas.GAME_MENU));

    Phone.touch(180, 346);
    Phone.touch(180, 401);
    assertArrayEquals(new byte[] {0, 0}, Phone.record("SETTING"));
    Phone.touch(180, 346);
    Phone.touch(180, 401);
    assertArrayEquals(new byte[] {1, 1}, Phone.record("SETTING"));
    Phone.touch(180, 291);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
  }

  /** Job 12: a goal plays the crowd and vibrates, a miss plays the other sound; off means off. */
  @Test
  public void soundsAndVibrationFollowTheSettings() throws Exception {
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(printed, true));
    try {
      Phone.newGame(1);
      Phone.shoot(5);
      Vector<Object> crowd = heard(Phone.midlet.mp1);
      Phone.waitFor(() -> crowd.contains("endOfMedia"));
      assertTrue(printed.toString().contains("startVibra 100 1000"));
      next();
      assertNull(Phone.midlet.mp1);

      Phone.midlet.setting = new byte[] {0, 0};
      printed.reset();
      Phone.shoot(5);
      assertTrue((Boolean) Phone.get("goalScored"));
      assertNull(Phone.midlet.mp1);
      assertFalse(printed.toString().contains("startVibra"));
      next();

      Phone.midlet.setting = new byte[] {2, 1};
      Phone.shoot(12);
      Vector<Object> miss = heard(Phone.midlet.mp2);
      Phone.waitFor(() -> miss.contains("endOfMedia"));
      assertFalse(printed.toString().contains("startVibra"));
    } finally {
      System.setOut(out);
    }
  }

  /** Job 13: with sound on, the music starts when play begins and is dropped when the screen hides. */
  @Test
  public void musicPlaysDuringPlayOnlyWithSoundOn() throws Exception {
    Phone.newGame(1);
    Phone.canvas.hideNotify();
    assertNull(Phone.midlet.mp);
    // A player that is not playing, here prefetched, is closed too as it is dropped.
    Player music = Manager.createPlayer(getClass().getResourceAsStream("/penalty kick/powerra.mid"), "audio/midi");
    music.prefetch();
    Phone.midlet.mp = music;
    Phone.canvas.hideNotify();
    assertEquals(Player.CLOSED, music.getState());
    Phone.leaveGame();

    Phone.midlet.setting[0] = 0;
    Phone.newGame(1);
    assertNull(Phone.midlet.mp);
    Phone.leaveGame();

    Phone.midlet.setting[0] = 2;
    Phone.newGame(1);
    assertNotNull(Phone.midlet.mp);
    assertNotEquals(Player.UNREALIZED, Phone.midlet.mp.getState());
  }

  /** Job 14: the * key adds a goal. */
  @Test
  public void starKeyAddsAGoal() throws Exception {
    Phone.newGame(1);
    Phone.key(Canvas.KEY_STAR);
    assertEquals(1, Phone.num("score"));
  }

  private static void next() throws Exception {
    Phone.key(FIRE);
    Phone.key(FIRE);
    Phone.waitFor(() -> Phone.num("shotState") == PenaltyKickCanvas.STATE_AIMING);
  }

  private static Vector<Object> heard(Player player) {
    Vector<Object> events = new Vector<Object>();
    player.addPlayerListener((p, event, data) -> events.add(event));
    return events;
  }
}
