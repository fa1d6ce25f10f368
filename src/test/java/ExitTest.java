import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

  /** Job 6: Exit unloads the images, drops the sound players and the end ad stand-in ends the MIDlet. */
  @Test
  public void exitEndsTheMidlet() throws Exception {
    Phone.start();
    Phone.mainMenu();
    Phone.touch(300, 615);
    assertNull(Phone.canvas.panelBackground);
    assertNull(Phone.midlet.mp1);
    assertNull(Phone.midlet.mp2);
    Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
