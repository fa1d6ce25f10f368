import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

  /**
   * Job 1: startApp hands over to the ad stand-in, which builds the game (settings, players, home
   * icon, saved level) and shows it: the logo, the splash with LOADING, then the main menu.
   */
  @Test
  public void startShowsLogoThenSplashThenMainMenu() throws Exception {
    Phone.start();
    assertArrayEquals(new byte[] {2, 1}, Phone.midlet.setting);
    assertArrayEquals(new byte[] {2, 1}, Phone.record("SETTING"));
    assertEquals(1, Phone.midlet.level);
    assertArrayEquals(new byte[] {0, 0, 0, 1}, Phone.record("SCORE"));
    assertNotNull(Phone.midlet.mp2);
    assertNotNull(Phone.midlet.imgHome);

    int logo = Phone.colour("/res/logo.png");
    int splash = Phone.colour("/res/splash.png");
    int font = Phone.colour("/res/font0.png");
    Phone.waitFor(() -> Phone.pixel(180, 320) == logo);
    Phone.waitFor(() -> Phone.pixel(180, 320) == splash && Phone.pixel(136, 545) == font);
    Phone.mainMenu();
    assertEquals(Phone.colour("/res/mainMenu.png"), Phone.pixel(20, 20));
    assertEquals(Phone.colour("/res/menutext1.png"), Phone.pixel(180, 260));
  }
}
