/*
 * Fills the canvas's image fields as a Runnable, then raises game.loadFinished so the canvas can
 * tell that loading has ended. Each image is written straight into a field of the shared
 * PenaltyKickCanvas. Anything reading those fields before the flag turns true may find them still
 * null.
 */
import javax.microedition.lcdui.Image;

/**
 * Loads all menu/UI images.
 */
final class MenuImageLoader implements Runnable {

   private final PenaltyKickCanvas game;

   MenuImageLoader(PenaltyKickCanvas game) {
      this.game = game;
   }

   public final void run() {
      // A single try covers every load, so the first missing or unreadable resource stops every
      // load after it. Those later fields keep whatever they held before.
      try {
         game.panelBackground = Image.createImage("/res/mainMenu.png");
         game.backgroundImage = Image.createImage("/penalty kick/ground_stadium.png");
         game.bottomBar = Image.createImage("/penalty kick/bottom.png");
         game.powerIcon = Image.createImage("/penalty kick/power.png");
         game.windIcon = Image.createImage("/penalty kick/windpower.png");
         game.windArrow = Image.createImage("/penalty kick/arrow.png");
         game.scoreDigits = Image.createImage("/penalty kick/numbers.png");
         game.scoredImage = Image.createImage("/penalty kick/goal.png");
         game.failImage = Image.createImage("/penalty kick/goal1.png");
         game.shadowImage = Image.createImage("/penalty kick/shadow1.png");
         game.flightShadowImage = Image.createImage("/penalty kick/shadow2.png");
         game.aimGauge = Image.createImage("/penalty kick/arc.png");
         game.aimTarget = Image.createImage("/penalty kick/pointer.png");
         game.defenderImage = Image.createImage("/penalty kick/blocker.png");
         game.adBoardImage = Image.createImage("/penalty kick/ads.png");
         game.pressFireImage = Image.createImage("/penalty kick/press5.png");
         Image.createImage("/penalty kick/sbfont.png");
         game.tryAgainImage = Image.createImage("/penalty kick/tagain.png");
         game.gameCompleteImage = Image.createImage("/penalty kick/gover.png");
         game.windBarEmpty = Image.createImage("/penalty kick/wind_default.png");
         game.windBarFull = Image.createImage("/penalty kick/wind-selection.png");
         game.powerBarEmpty = Image.createImage("/penalty kick/power_defalult.png");
         game.powerBarFull = Image.createImage("/penalty kick/power_selection.png");
         game.resultBadge = Image.createImage("/penalty kick/level_target.png");
         game.digitsLarge = Image.createImage("/penalty kick/level-num.png");
         game.yesImage = Image.createImage("/penalty kick/yes.png");
         game.noImage = Image.createImage("/penalty kick/No.png");
         game.menuBackground = Image.createImage("/res/band.png");
         game.resumeImage = Image.createImage("/res/resume.png");
         game.mainMenuImage = Image.createImage("/res/menu.png");
         // Each run replaces the toggle arrays with new two-element arrays instead of filling the
         // old ones.
         game.soundToggles = new Image[2];
         game.soundToggles[0] = Image.createImage("/res/sound0.png");
         game.soundToggles[1] = Image.createImage("/res/sound1.png");
         game.vibrateToggles = new Image[2];
         game.vibrateToggles[0] = Image.createImage("/res/vibration0.png");
         game.vibrateToggles[1] = Image.createImage("/res/vibration1.png");
      } catch (Exception e) {
         // The failure is only printed. No field records which image was the last to load.
         e.printStackTrace();
      }
      // This is set outside the try, so it becomes true even after a failed load. The flag alone
      // cannot tell success from failure.
      game.loadFinished = true;
   }
}
