import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad network's banner component. It shows no ad. With showAt "start" it calls
 * the host back to build and show the game, and with "end" it ends the MIDlet. The other keys are
 * the network's settings and are left alone.
 */
public class AdBanner {

  public AdBanner(MIDlet midlet, Hashtable settings) {
    Object showAt = settings.get("showAt");
    if ("start".equals(showAt)) {
      ((GameHost) midlet).constructorMainApp();
      ((GameHost) midlet).startMainApp();
    } else if ("end".equals(showAt)) {
      midlet.notifyDestroyed();
    }
  }
}
