/*
 * Checks the whole-degree trigonometry against worked values: sines and cosines of angles outside
 * 0..90, bearings in every quadrant, distances to a line square to a bearing, and a point rotated
 * then projected. The tests call only static methods or freshly made objects, so none needs the
 * phone started.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RulesTest {

  @Test
  public void sineAndCosineTakeAnyAngle() {
    assertEquals(0, Trig.sin(0));
    assertEquals(16384, Trig.sin(90));
    // -14 wraps to 346, which is past 270, so the result is minus SINES[14]; its cosine reads
    // sin(76).
    assertEquals(-3964, Trig.sin(-14));
    assertEquals(15897, Trig.cos(-14));
    assertEquals(-9397, Trig.sin(325));
    assertEquals(16384, Trig.sin(450));
    assertEquals(-16384, Trig.cos(180));
    assertEquals(0, Trig.cos(-90));
    assertEquals(8192, Trig.sin(150));
    assertEquals(-8192, Trig.cos(240));
  }

  @Test
  public void bearingRunsFromPlusXTowardPlusY() {
    assertEquals(270, Trig.angleBetween(180, 532, 180, 400));
    assertEquals(90, Trig.angleBetween(156, 230, 158, 850));
    assertEquals(0, Trig.angleBetween(0, 0, 10, 0));
    assertEquals(135, Trig.angleBetween(0, 0, -10, 10));
    assertEquals(225, Trig.angleBetween(0, 0, -10, -10));
    assertEquals(315, Trig.angleBetween(180, 532, 280, 432));
    assertEquals(20, Trig.angleBetween(0, 0, 100, 36));
  }

  @Test
  public void distanceToTheLineSquareToTheBearing() {
    assertEquals(685, Trig.distanceToLine(156, 230, 158, 915, 90));
    assertEquals(2, Trig.distanceToLine(156, 230, 158, 915, 0));
    // 30 * cos 53 (9860) plus 40 * sin 53 (13085) is 819200, exactly 50 after the shift by 14.
    assertEquals(50, Trig.distanceToLine(0, 0, 30, 40, 53));
  }

  @Test
  public void pointsRotateAndProjectOntoTheScreen() {
    Matrix4 turn = new Matrix4();
    turn.rotateY(90);
    Vec4 point = new Vec4(100, 5, 200);
    point.transform(turn);
    assertArrayEquals(new int[] {200, 5, -100, 1}, point.coords);

    turn.rotateX(0);
    point.set(100, 50, 500);
    point.transform(turn);
    point.project(250);
    assertArrayEquals(new int[] {230, 295, 0, 1}, point.coords);
  }
}
