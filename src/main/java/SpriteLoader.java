/*
 * Fills the canvas's player, goalie, panel, goal and ball images as a Runnable. The seven goalie
 * frames are wrapped in Sprites. game.loadFinished is raised once the images before the goalie
 * frames are loaded, and again at the end.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads sprite images.
 */
final class SpriteLoader implements Runnable {

   private final PenaltyKickCanvas game;

   SpriteLoader(PenaltyKickCanvas game) {
      this.game = game;
   }

   public final void run() {
      try {
         game.playerImage = Image.createImage("/penalty kick/player.png");
         game.goalieSprites = new Sprite[7];
         game.goalieSprites[0] = new Sprite(Image.createImage("/penalty kick/goli0.png"));
         game.resultPanel = Image.createImage("/penalty kick/level-box.png");
         game.scoreboardImage = Image.createImage("/penalty kick/scoreboard.png");
         game.goalImage = Image.createImage("/penalty kick/newgoalp.png");
         game.ballImage = Image.createImage("/penalty kick/ball.png");
         // Raised before goalie frames 1 to 6 load, so code waiting on the flag may run while
         // those array slots are still null.
         game.loadFinished = true;
         game.goalieSprites[1] = new Sprite(Image.createImage("/penalty kick/goli1.png"));
         game.goalieSprites[2] = new Sprite(Image.createImage("/penalty kick/goli2.png"));
         game.goalieSprites[3] = new Sprite(Image.createImage("/penalty kick/goli3.png"));
         game.goalieSprites[4] = new Sprite(Image.createImage("/penalty kick/goli4.png"));
         game.goalieSprites[5] = new Sprite(Image.createImage("/penalty kick/goli5.png"));
         game.goalieSprites[6] = new Sprite(Image.createImage("/penalty kick/goli6.png"));
      } catch (Exception ex) {
      }
      // This runs even when a load failed, and then the remaining slots stay null.
      game.loadFinished = true;
   }
}
