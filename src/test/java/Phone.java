import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless mode, once per test JVM, as the phone
 * would, and drives its canvas through the canvas's own key and pointer handlers.
 */
class Phone {

  static PenaltyKickMidlet midlet;
  static PenaltyKickCanvas canvas;

  interface Condition {
    boolean holds() throws Exception;
  }

  /** Starts the MIDlet and waits for the main menu. */
  static void start() throws Exception {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
        "--resizableDevice", "360", "640", "PenaltyKickMidlet"});
    midlet = (PenaltyKickMidlet) MIDletBridge.getCurrentMIDlet();
    waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
    canvas = (PenaltyKickCanvas) Display.getDisplay(midlet).getCurrent();
  }

  /** Waits until the main menu shows with its buttons made. */
  static void mainMenu() throws Exception {
    waitFor(() -> page(PenaltyKickCanvas.MENU_MAIN) && get("exitButton") != null);
  }

  /** Waits for the condition, then for the game loop to finish the tick that brought it. */
  static void waitFor(Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(2);
    }
    if (canvas != null) {
      int tick = num("scrollOffset");
      while (num("scrollOffset") == tick) {
        Thread.sleep(2);
      }
    }
  }

  static Object get(String name) throws Exception {
    Field field = PenaltyKickCanvas.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(canvas);
  }

  static int num(String name) throws Exception {
    return ((Number) get(name)).intValue();
  }

  static void set(String name, Object value) throws Exception {
    Field field = PenaltyKickCanvas.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(canvas, value);
  }

  /** Every roll of the game comes out 0: power 4, no wind, the keeper's roll 0. */
  static void noLuck() throws Exception {
    set("random", new Random() {
      public int nextInt() {
        return 0;
      }
    });
  }

  /** A key press held until the game loop has read it (300 ms at most) and acted, then released. */
  static void key(int keyCode) throws Exception {
    canvas.keyPressed(keyCode);
    settle();
    canvas.keyReleased(keyCode);
  }

  static void touch(int x, int y) throws Exception {
    canvas.pointerPressed(x, y);
    settle();
    canvas.pointerReleased(x, y);
  }

  private static void settle() throws Exception {
    long end = System.currentTimeMillis() + 300;
    waitFor(() -> num("pressedKey") == 0 || System.currentTimeMillis() > end);
  }

  static boolean screen(int gameState) throws Exception {
    return num("gameState") == gameState;
  }

  static boolean page(int menuPage) throws Exception {
    return screen(PenaltyKickCanvas.STATE_INIT) && num("menuPage") == menuPage;
  }

  /** The colour at (x, y) of the scene painted on a canvas of the given size. */
  static int pixel(int width, int height, int x, int y) {
    Image image = Image.createImage(width, height);
    canvas.paint(image.getGraphics());
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  static int pixel(int x, int y) {
    return pixel(360, 640, x, y);
  }

  /** The flat colour of a placeholder image. */
  static int colour(String path) throws Exception {
    int[] rgb = new int[1];
    Image.createImage(path).getRGB(rgb, 0, 1, 0, 0, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /**
   * From the main menu: Play, then, with the level panel showing, the given level is put in place
   * and the panel's box touched, which also starts aiming.
   */
  static void newGame(int level) throws Exception {
    touch(180, 260);
    waitFor(() -> screen(PenaltyKickCanvas.GAME_PAUSE));
    set("level", level);
    touch(300, 200);
    waitFor(() -> num("shotState") == PenaltyKickCanvas.STATE_AIMING);
  }

  /** Back to the main menu from wherever the game is, through the in-game menu. */
  static void leaveGame() throws Exception {
    while (!page(PenaltyKickCanvas.MENU_MAIN)) {
      if (screen(PenaltyKickCanvas.GAME_PAUSE)) {
        touch(300, 200);
      } else if (!screen(PenaltyKickCanvas.STATE_INIT)) {
        canvas.hideNotify();
        touch(180, 291);
      } else {
        touch(300, 615);
      }
    }
  }

  /** Record 1 of a record store. */
  static byte[] record(String name) throws Exception {
    RecordStore store = RecordStore.openRecordStore(name, false);
    byte[] data = store.getRecord(1);
    store.closeRecordStore();
    return data;
  }

  /** From aiming: turns the aim by steps of 4 degrees (positive with key 6), kicks at once and waits for the result. */
  static void shoot(int steps) throws Exception {
    for (int i = 0; i < Math.abs(steps); i++) {
      key(steps > 0 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
    }
    key(Canvas.KEY_NUM5);
    key(Canvas.KEY_NUM5);
    waitFor(() -> num("shotState") == PenaltyKickCanvas.STATE_CAMERA_ZOOMING);
  }
}
