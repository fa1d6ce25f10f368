/*
 * Models a tappable on-screen button with two states, 0 for idle and 1 for pressed, and the state
 * picks the image to draw. contains is called with a press point and arms the button when that
 * point is inside. click is called with a release point and returns true only if the button was
 * armed and the point is still inside, disarming it either way. paint draws the image for the
 * current state at the button's top-left corner.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Button {

   private int x, y, width, height;
   /**
    * Used as an index into both images and colors, so it must stay 0 or 1.
    */
   private byte state = 0;
   private byte kind = 1;
   private Image[] images;
   private Sprite hitSprite;
   private int[] colors = new int[] {
           0, 0xFF0000};
   private String label = "button";
   private int spare = 0;
   private static byte buttonCount;

   public Button() {
      images = new Image[2];
   }

   public Button(int x, int y, Image img1, Image img2) {
      this.x = x;
      this.y = y;

      if (images == null) {
         images = new Image[2];
      }
      try {
         images[0] = img1;
      } catch (Exception e) {
      }

      try {
         images[1] = img2;
      } catch (Exception e) {
      }

      // With only one image given, the pressed state reuses it, so paint still draws something
      // while the button is armed.
      if (images[1] == null && images[0] != null) {
         images[1] = images[0];
      }

      // Size comes from the first non-null image. With no image, width and height stay 0 and the
      // rectangle test below can never pass.
      if (images[0] != null) {
         this.width = images[0].getWidth();
         this.height = images[0].getHeight();
      } else if (images[1] != null) {
         this.width = images[1].getWidth();
         this.height = images[1].getHeight();
      }

      kind = 1;
      buttonCount++;
      label = "button" + buttonCount;
   }

   public final boolean contains(int x, int y) {
      boolean val = false;
      // An already armed button is not tested again, so repeated presses return false until click
      // resets the state.
      if (state == 0) {
         if (kind == 2 && images != null) {
            if (hitSprite == null) {
               hitSprite = new Sprite(Image.createImage(2, 2));
            }
            hitSprite.setPosition(x, y);

            if (images[0] != null) {
               val = hitSprite.collidesWith(images[0], this.x, this.y, false);
            } else {
               val = hitSprite.collidesWith(images[1], this.x, this.y, false);
            }
         } else {
            // Both edges are exclusive: with x 10 and width 20, only 11 to 29 count as a hit.
            val = x > this.x && x < this.x + width
                && y > this.y && y < this.y + height;
         }

         if (val) {
            state = 1;
         }
      }
      return val;
   }

   public final boolean click(int x, int y) {
      if (state == 1) {
         state = 0;
         // Reuses the press test as the release test: it re-arms only when the release point is
         // inside.
         contains(x, y);
         if (state == 1) {
            state = 0;
            return true;
         }
      }
      return false;
   }

   public final void paint(Graphics g) {
      if (images != null) {
         if (images[state] != null) {
            g.drawImage(images[state], x, y, Graphics.LEFT | Graphics.TOP);
         }
      } else {
         if (colors[state] != -1) {
            g.setColor(colors[state]);
            g.fillRect(x, y, width, height);
         }

         g.setColor(0);
         g.drawString(label, 0, 0, Graphics.LEFT | Graphics.TOP);
      }
   }
}
