import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
    Phone.mainMenu();
  }

  /** Job 2: a button acts only when a press inside it is released inside it. */
  @Test
  public void mainMenuButtonActsOnReleaseInside() throws Exception {
    Phone.canvas.pointerPressed(180, 340);
    Phone.canvas.pointerReleased(180, 100);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
    Phone.canvas.pointerPressed(180, 100);
    Phone.canvas.pointerReleased(180, 340);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
    // The rectangle's edges do not count: Help spans 80..280 across.
    Phone.touch(80, 340);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
    Phone.touch(81, 340);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_HELP));
    Phone.touch(300, 615);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
  }

  /** Job 3: Help draws its text in the bitmap font; Back returns to the main menu. */
  @Test
  public void helpPageShowsTextAndGoesBack() throws Exception {
    Phone.touch(180, 340);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_HELP));
    assertEquals(Phone.colour("/res/font0.png"), Phone.pixel(12, 165));
    assertEquals(Phone.colour("/res/back.png"), Phone.pixel(300, 615));
    Phone.touch(300, 615);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
  }

  /** Job 4: the sound and vibration rows toggle, are saved in SETTING and read back at a start. */
  @Test
  public void optionsToggleIsSavedAndReadBack() throws Exception {
    Phone.touch(180, 420);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_OPTIONS));
    assertEquals(Phone.colour("/res/sound1.png"), Phone.pixel(180, 290));
    Phone.touch(180, 290);
    assertEquals(Phone.colour("/res/sound0.png"), Phone.pixel(180, 290));
    Phone.touch(180, 370);
    assertEquals(Phone.colour("/res/vibration0.png"), Phone.pixel(180, 370));
    assertArrayEquals(new byte[] {0, 0}, Phone.record("SETTING"));

    Phone.midlet.setting = new byte[2];
    Phone.midlet.setting[0] = 5;
    Phone.midlet.getSettings();
    assertArrayEquals(new byte[] {0, 0}, Phone.midlet.setting);

    Phone.touch(180, 290);
    Phone.touch(180, 370);
    assertArrayEquals(new byte[] {1, 1}, Phone.record("SETTING"));
    Phone.touch(300, 615);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
  }

  /** Job 5: About shows the version text and the logo; Back returns to the main menu. */
  @Test
  public void aboutPageShowsVersionAndLogo() throws Exception {
    Phone.touch(180, 500);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_ABOUT));
    assertEquals(Phone.colour("/res/font0.png"), Phone.pixel(126, 185));
    assertEquals(Phone.colour("/res/logo.png"), Phone.pixel(180, 370));
    Phone.touch(300, 615);
    assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
  }

  /** Job 16: on a canvas of another size the 360x640 scene is centred, and so are its touches. */
  @Test
  public void sizeChangedCentresTheScene() throws Exception {
    Phone.canvas.sizeChanged(480, 800);
    try {
      int menu = Phone.colour("/res/mainMenu.png");
      assertEquals(0xFFFFFF, Phone.pixel(480, 800, 59, 79));
      assertEquals(menu, Phone.pixel(480, 800, 60, 80));
      assertEquals(menu, Phone.pixel(480, 800, 419, 719));
      assertEquals(0xFFFFFF, Phone.pixel(480, 800, 420, 720));
      // Touches land where the buttons are drawn: Help, then Back.
      Phone.touch(60 + 180, 80 + 340);
      assertTrue(Phone.page(PenaltyKickCanvas.MENU_HELP));
      Phone.touch(60 + 300, 80 + 615);
      assertTrue(Phone.page(PenaltyKickCanvas.MENU_MAIN));
    } finally {
      Phone.canvas.sizeChanged(360, 640);
    }
  }
}
