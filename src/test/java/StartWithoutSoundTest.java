import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Runs with ALSA_CONFIG_PATH at an empty file (see pom.xml): a phone whose speaker cannot be opened. */
public class StartWithoutSoundTest {

  /** Job 1 without sound: the players cannot be made, yet the saved level and the home icon are read. */
  @Test
  public void startWithoutSoundStillReadsLevelAndHomeIcon() throws Exception {
    Phone.start();
    assertNull(Phone.midlet.mp1);
    assertEquals(1, Phone.midlet.level);
    Phone.mainMenu();
    Phone.newGame(1);
    assertEquals(Phone.colour("/penalty kick/home-icon.png"), Phone.pixel(340, 30));
  }
}
