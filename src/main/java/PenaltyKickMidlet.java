/*
 * Runs the game's lifecycle. startApp and exit each pass a table of options to a new AdBanner.
 * constructorMainApp builds the canvas and loads the settings, the sound players and the saved
 * level, and startMainApp shows the canvas and starts it. Three players, numbered 0 to 2, are made
 * up front, remade on demand by startPlayer and released by stopPlayer. Two record stores keep
 * state: SETTING holds two bytes (volume step and vibration flag) and SCORE holds one int, the
 * best level reached.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class PenaltyKickMidlet extends MIDlet implements GameHost {

  private Display display;
  private PenaltyKickCanvas game;
  /**
   * Shared by every store method; each one reopens it and closes it before returning.
   */
  public RecordStore rs;
  public int score = 0;
  /**
   * The best level reached, kept between 1 and 4 by the store methods and verifyScore.
   */
  public int level;
  /**
   * Index 0 is the volume step, where 0 means no sound. Index 1 is the vibration flag, where 1
   * means on.
   */
  public byte[] setting = new byte[2];
  public Image imgHome;
  public byte mode;
  public Player mp, mp1, mp2;
  public boolean hasVolumeControl = false;
  public Displayable vservDisplayable;

  /**
   * A player that cannot be made is left null for startPlayer to try again. Any other exception
   * skips every later step, including reading the saved level, and is swallowed.
   */
  public void constructorMainApp() {
    try {
      // The canvas receives level before getHighScores has read the saved value at the end of this
      // method.
      game = new PenaltyKickCanvas(this, level);
      display = Display.getDisplay(this);

      // Settings are read before sound starts, so startPlayer sees the stored volume.
      getSettings();
      try {
        mp = Manager.createPlayer(this.getClass().getResourceAsStream("/penalty kick/powerra.mid"), "audio/midi");
        mp1 = Manager.createPlayer(this.getClass().getResourceAsStream("/penalty kick/crowd.wav"), "audio/x-wav");
        mp2 = Manager.createPlayer(this.getClass().getResourceAsStream("/penalty kick/03.wav"), "audio/x-wav");
      } catch (Exception e) {
      }
      imgHome = Image.createImage("/penalty kick/home-icon.png");
      checkVolumeControl();
      getHighScores();
    } catch (Exception e) {
    }
  }

  public void resumeMainApp()
  {
    Display.getDisplay(this).setCurrent(vservDisplayable);
  }

  /**
   * Relies on constructorMainApp having set display and game; otherwise display is null here.
   */
  public void startMainApp()
  {
    display.setCurrent(game);
    game.start();
  }

  public void startApp() {
	  Hashtable hashTable = new Hashtable();
	   hashTable.put("adTitle", "");
	   hashTable.put("zoneId", "ZONE_ID");
	   hashTable.put("categoryId", "30");
	   hashTable.put("viewMandatory", "false");
	   hashTable.put("showAt", "start");
	   new AdBanner(this, hashTable);
        }

  public void pauseApp() {
  }

  /**
   * Releases the canvas images and all players before building the closing AdBanner, so nothing is
   * left playing.
   */
  public void exit() {
    if (game != null) {
      game.unloadImages();
      game = null;
    }
    cleanSound();
	Hashtable hashTable = new Hashtable();
	hashTable.put("adTitle", "");
	hashTable.put("zoneId", "ZONE_ID");
	hashTable.put("categoryId", "30");
	hashTable.put("viewMandatory", "false");
	hashTable.put("showAt", "end");
	new AdBanner(this, hashTable);
  }


  public void destroyApp(boolean unconditional) {
  }

  public void checkVolumeControl() {
    try {
      // Only checks that the class exists. If it does not, the lookup throws and hasVolumeControl
      // stays false.
      Class.forName("javax.microedition.media.control.VolumeControl");
      hasVolumeControl = true;
    } catch (Exception e) {
      System.out.println("volume controll error");
    }
  }

  public void startPlayer(int type) {
    // A volume step of 0 turns off every sound, including players that were already created.
    if (setting[0]>0) {
      try {
        Control con[] = null;
        switch (type) {
          case 0:
            if (mp == null) {
              mp = Manager.createPlayer(this.getClass().getResourceAsStream(
                  "/penalty kick/powerra.mid"), "audio/midi");
              // Prefetching right after a rebuild readies the player so that start can begin
              // playback.
              mp.prefetch();
            }
            mp.start();
            con = mp.getControls();
            break;
          case 1:
            if (mp1 == null) {
              mp1 = Manager.createPlayer(this.getClass().getResourceAsStream(
                  "/penalty kick/crowd.wav"), "audio/x-wav");
              mp1.prefetch();
            }
            mp1.start();
            con = mp1.getControls();
            break;
          case 2:
            if (mp2 == null) {
              mp2 = Manager.createPlayer(this.getClass().getResourceAsStream(
                  "/penalty kick/03.wav"), "audio/x-wav");
              mp2.prefetch();
            }
            mp2.start();
            con = mp2.getControls();
            break;
        }
        // con stays null when type is not 0, 1 or 2, so an unknown type starts nothing.
        if(con==null) return;
        VolumeControl vc = null;

        for (int i = 0; i < con.length; i++) {
          if (con[i] instanceof VolumeControl) {
            vc = (VolumeControl) con[i];
            break;
          }
        }
        if (vc != null) {
          // Volume is the step times 20: the default step 2 gives level 40, and step 5 gives the
          // top level of 100.
          vc.setLevel(setting[0] * 20);
        }
      } catch (Exception e) {
      }
    }

  }


  /**
   * Any player not yet closed is stopped and closed, and the reference is always dropped, so the
   * next startPlayer builds a new one.
   */
  public void stopPlayer(int type) {
    try {
      switch (type) {
        case 0:
          // The closed-state check stops a second stopPlayer from calling stop on a closed player.
          if (mp != null && mp.getState() != Player.CLOSED) {
            mp.stop();
            mp.close();
          }
          if (mp != null) {
            mp = null;
          }
          break;
        case 1:
          if (mp1 != null && mp1.getState() != Player.CLOSED) {
            mp1.stop();
            mp1.close();
          }
          if (mp1 != null) {
            mp1 = null;
          }
          break;
        case 2:
          if (mp2 != null && mp2.getState() != Player.CLOSED) {
            mp2.stop();
            mp2.close();
          }
          if (mp2 != null) {
            mp2 = null;
          }
          break;
      }
    } catch (Exception e) {
    }
  }

  public void vibrate() {
    if (setting[1] == 1) {
      try {
        // If the vibration class is missing or the call throws, control falls back to
        // Display.vibrate for 300 ms.
        Class.forName("com.nokia.mid.ui.DeviceControl");
        DeviceControl.startVibra(100, 1000);
      } catch (Exception e) {
        display.vibrate(300);
      }
    }
  }

  /**
   * Stops, closes and drops all three players.
   */
  public void cleanSound() {
    stopPlayer(0);
    stopPlayer(1);
    stopPlayer(2);
  }

  public void verifyScore(int score) {

    // Only a new best is saved, capped at 4. With level 2, a score of 6 gives level 4 and mode 1.
    // With level 4, a score of 5 is clamped back to 4 and still saves.
    if (score > level) {
      level = score;
      if(level>=4)
      {
        level=4;
      }
      mode = 1;
      setHighScore();
    }
  }

  public void getHighScores() {
    try {
      rs = RecordStore.openRecordStore("SCORE", true);
      // The first run seeds the store with level 1 as a four-byte int. Record stores number
      // records from 1, so this becomes record 1.
      if (rs.getNumRecords() == 0) {
        ByteArrayOutputStream out = new
            ByteArrayOutputStream(60);
        DataOutputStream dout = new
            DataOutputStream(out);

        level = 1;

        dout.writeInt(level);
        dout.flush();
        dout.close();
        byte[] dat = out.toByteArray();

        rs.addRecord(dat, 0, dat.length);
        out.close();
      } else {
        // Reads back the single int that was written into record 1.
        byte[] st = rs.getRecord(1);

        DataInputStream ds = new DataInputStream(new
            ByteArrayInputStream(st, 0, st.length));

        level = ds.readInt();

        ds.close();
      }
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  }

  public void resetHighScore() {
    try {
      rs = RecordStore.openRecordStore("SCORE", true);
      ByteArrayOutputStream out = new ByteArrayOutputStream(60);
      DataOutputStream dout = new DataOutputStream(out);
      level = 1;
      dout.writeInt(level);

      dout.flush();
      dout.close();

      byte[] dat = out.toByteArray();

      out.close();
      // Overwrites record 1, which must already exist; getHighScores creates it. Otherwise the
      // exception is swallowed and only the in-memory level changes.
      rs.setRecord(1, dat, 0, dat.length);
      rs.closeRecordStore();
    } catch (Exception e) {
    }

  }

  public void setHighScore() {
    try {
      rs = RecordStore.openRecordStore("SCORE", true);
      ByteArrayOutputStream out = new ByteArrayOutputStream(60);
      DataOutputStream dout = new DataOutputStream(out);

      dout.writeInt(level);
      dout.flush();
      dout.close();
      byte[] dat = out.toByteArray();
      out.close();
      rs.setRecord(1, dat, 0, dat.length);
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  }

  public void getSettings() {
    try {
      rs = RecordStore.openRecordStore("SETTING", true);
      if (rs.getNumRecords() == 0) {
        // The defaults are volume step 2 and vibration on, matching the values set just below.
        byte[] dat = new byte[] {
            2, 1};
        rs.addRecord(dat, 0, setting.length);

        setting[0] = 2;
        setting[1] = 1;
      } else {
        byte[] st1 = rs.getRecord(1);
        // The stored array replaces setting itself, so setting's length follows the length of the
        // record.
        setting = st1;
      }
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  }

  public void setSettings() {
    try {
      rs = RecordStore.openRecordStore("SETTING", true);
      // Writes both bytes back to record 1, which getSettings creates on first run.
      rs.setRecord(1, setting, 0, setting.length);
      rs.closeRecordStore();
    } catch (Exception e) {

    }
  }
}
