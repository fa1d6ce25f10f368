/*
 * Runs a penalty kick game, driven by keys and touch, on a fixed 360x640 scene centred in the
 * canvas. The thread started by start ticks about every 30 ms. While gameState is STATE_INIT it
 * drives the splash, menu and loading pages that menuPage selects. In play it animates the keeper
 * and moves one shot through aiming, power, release, flight, then deflection or goal, and a result
 * screen, with setShotState doing each step's entry work. Ball, keeper and defender world
 * positions are kept as Vec4 and projected into matching shadow vectors; zone tests use world
 * depth and height, while the defender hit test and paint use the projections. Key and touch
 * handlers write pressedKey, gameState or the menu page, which the next tick acts on, and
 * advanceLevel and setupLevel turn the score into level, ball count and placements.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class PenaltyKickCanvas extends GameCanvas implements Runnable
{
    // state constants
    public static final byte STATE_INIT = 20;

    /**
     * GAME_MENU is the in-game overlay with resume, main menu, sound and vibrate rows. The right
     * soft key, the top-right touch area and hideNotify all enter it.
     */
    public static final byte GAME_MENU = 1;
    /**
     * GAME_PLAY is the only state in which run advances the keeper animation and the shot state
     * machine.
     */
    public static final byte GAME_PLAY = 0;
    /**
     * GAME_OVER follows a finished level whose score missed the next threshold. Fire, or the
     * bottom-left touch area, sets GAME_PLAY again, and advanceLevel has already refilled the
     * balls for the same level.
     */
    public static final byte GAME_OVER = 2;
    /**
     * GAME_PAUSE shows the level result panel. run leaves it only when stateTimer is 0, which the
     * fire key sets, so the 300 stored on entry only matters as a nonzero value.
     */
    public static final byte GAME_PAUSE = 3;
    /**
     * GAME_COMPLETE counts stateTimer up to 50 ticks and then moves to GAME_PAUSE. A tap after
     * tick 10 goes back to the main menu instead.
     */
    public static final byte GAME_COMPLETE = 4;
    
    // menu pages
    public static final byte MENU_SPLASH = 0;
    /**
     * setMenuPage does entry work for three pages: MENU_MAIN builds the buttons once, MENU_HELP
     * builds helpText once, and GAME_LOADING starts the sprite loader thread.
     */
    public static final byte MENU_MAIN = 1;
    public static final byte MENU_HELP = 2;
    public static final byte MENU_OPTIONS = 3;
    public static final byte MENU_ABOUT = 4;
    /**
     * GAME_LOADING is a menuPage value, not a gameState. It is used while gameState is STATE_INIT.
     */
    public static final byte GAME_LOADING = 5;
    
    // shot state constants
    public static final byte STATE_WAIT = 0;
    /**
     * STATE_IDLE is where the constructor and resetGame leave the shot. run has no case for it, so
     * nothing moves until the GAME_PAUSE exit calls setShotState(STATE_WAIT).
     */
    public static final byte STATE_IDLE = 1;
    public static final byte STATE_AIMING = 2;
    public static final byte STATE_POWER = 3;
    public static final byte STATE_RELEASING = 4;
    public static final byte STATE_FLIGHT = 5;
    /**
     * STATE_DEFLECTION covers every way the ball can leave its planned path, and deflectionType
     * chooses the motion.
     */
    public static final byte STATE_DEFLECTION = 6;
    public static final byte STATE_GOAL = 7;
    /**
     * STATE_CAMERA_ZOOMING ends each shot. It shows the result banner and waits for fire, then
     * counts the ball and returns to STATE_WAIT.
     */
    public static final byte STATE_CAMERA_ZOOMING = 8;

    //key constant
    public static final byte KEY_UP = 1;
    public static final byte KEY_DOWN = 2;
    public static final byte KEY_LEFT = 3;
    public static final byte KEY_RIGHT = 4;
    public static final byte KEY_FIRE = 5;

    /**
     * The owning MIDlet, used for sound players, vibration, the settings array, score checks, the
     * home icon and exiting.
     */
    private PenaltyKickMidlet midlet;
    
    /**
     * canvasWidth and canvasHeight are the real canvas size. gameWidth and gameHeight are the
     * fixed 360x640 scene that everything is laid out in.
     */
    private int canvasWidth;
    private int canvasHeight;
    private int gameWidth;
    private int gameHeight;
    /**
     * These offsets centre the scene in the canvas. paint translates by them, and the pointer
     * handlers subtract them so that touches land in scene coordinates.
     */
    private int offsetX;
    private int offsetY;

    /**
     * The run loop keeps going only while this field refers to the running thread, so assigning a
     * new thread makes an older loop exit. paint draws nothing while it is null.
     */
    private Thread gameThread;
    /**
     * The Graphics of the paint call in progress. drawGoalie, drawDefenders, drawScore and
     * drawBallCount draw through it and are called only from paint.
     */
    private Graphics graphics;
    private Random random;
    /**
     * Timestamp taken at the top of each tick. Together with frameDuration it lets run sleep out
     * the rest of a 30 ms frame.
     */
    private long frameStartTime;
    private long frameDuration;

    /**
     * Starts at GAME_PLAY, but the constructor sets STATE_INIT before start can launch the loop.
     */
    private byte gameState = 0;
    /**
     * The page shown while gameState is STATE_INIT. It is assigned only in setMenuPage, so each
     * page's setup runs.
     */
    private byte menuPage = 0;

    /**
     * The step of the current shot. Change it through setShotState, which does each step's entry
     * work; resetGame is the only place that writes it directly.
     */
    private byte shotState = STATE_IDLE;

    /**
     * Scene, HUD and overlay images. unloadImages sets them back to null, and pointerReleased
     * treats a null playerImage as a sign that loading must run again.
     */
    public Image bottomBar;
    public Image scoredImage;
    public Image windArrow;
    public Image scoreDigits;
    public Image windIcon;
    public Image powerIcon;
    public Image goalImage;
    public Image ballImage;
    public Image shadowImage;
    public Image flightShadowImage;
    public Image aimGauge;
    public Image aimTarget;
    public Image scoreboardImage;
    public Image playerImage;
    public Image adBoardImage;
    public Image defenderImage;
    public Image backgroundImage;
    public Image windBarEmpty;
    public Image windBarFull;
    public Image powerBarEmpty;
    public Image powerBarFull;
    public Image tryAgainImage;
    public Image pressFireImage;
    public Image gameCompleteImage;
    public Image resultPanel;
    public Image resultBadge;
    public Image digitsLarge;
    public Image failImage;
    public Image yesImage;
    public Image noImage;
    /**
     * Keeper animation strips, indexed by goalieMode 0..6 in drawGoalie.
     */
    public Sprite[] goalieSprites;
    
    /**
     * The scene centre, (180, 320). It is subtracted from every world position before the
     * rotations, so the tilt pivots about the middle of the scene and not its corner.
     */
    private int originX;
    private int originY;
    private int pendingCount;
    /**
     * The viewing distance passed to every Vec4.project call.
     */
    private int zOffset = 250;
    /**
     * Degrees of tilt, applied once to viewMatrix about the x axis in the constructor.
     */
    private int tiltAngle = -14;

    /**
     * World positions use x across, y as height and z as depth toward the goal. Each *Shadow
     * vector holds the screen position projected from its partner, and paint draws at those
     * positions.
     */
    private Vec4 ball;
    private Vec4 ballShadow;
    private Vec4 goalieShadow;
    private Vec4 goalie;
    /**
     * These are assigned only on levels 2 to 4, and each use is guarded by level > 1 or reached
     * only from those levels.
     */
    private Vec4[] defenders;
    private Vec4[] defenderShadows;


    /**
     * The second rotation, applied after viewMatrix. It is set once as a rotation of 0 degrees
     * about y.
     */
    private Matrix4 sceneMatrix;

    // random roll for the keeper's reactions
    private int randomRoll;
    
    /**
     * Power level 0..11 while the bar swings and after release. -1 means none has been chosen yet
     * and leaves the power bar empty.
     */
    private int shotPower = -1;
    /**
     * Wind segments, 4..14, once aiming starts. -1 leaves the wind meter unfilled.
     */
    private int windStrength = -1;
    /**
     * -1, 0 or 1. It multiplies windStrength when the aim is fixed and moves the wind arrow 40 px
     * either way.
     */
    private int windDirection;
    /**
     * The world direction of the shot in degrees, used with Trig.cos for x and Trig.sin for z. 90
     * goes straight along +z toward the goal.
     */
    private int aimAngle;
    /**
     * A shared counter whose meaning depends on the state: the power phase in STATE_POWER, the
     * drop speed in STATE_GOAL, the old level inside setShotState, the tick count in
     * GAME_COMPLETE, and the resume flag in GAME_PAUSE.
     */
    private int stateTimer;
    /**
     * The start point of the current path. The flight and each deflection measure their travel
     * from here.
     */
    private int launchX;
    private int launchY;
    private int launchZ;
    /**
     * The frame within the current keeper strip. How it advances, and its upper bound, depend on
     * goalieMode.
     */
    private int animFrame;
    private int animTicks;
    /**
     * Selects the keeper behaviour in run and the sprite strip in drawGoalie, 0..6. Mode 0 loops
     * while nothing is happening. Modes 2, 3 and 6 have one-sided strips that are mirrored by
     * side.
     */
    private int goalieMode;
    /**
     * The absolute gap in degrees between aimAngle and keeperAngle at release. 0 means the shot
     * heads straight at the keeper, and the keeper's choices split at 14, 15, 20 and 30.
     */
    private int keeperDistance;
    /**
     * The distance covered along the current path. It grows by a fixed step per tick, 60 in flight
     * and 25 to 70 in deflections, and the path ends when it reaches flightLength.
     */
    private int flightProgress;
    private int flightLength;
    /**
     * The top of the arc. The ball's height gains peakHeight * sin(180 * progress / length).
     */
    private int peakHeight;
    private int deflectAngle;
    /**
     * The screen angle of the aim marker around the pivot at (180, 532), in degrees. 270 points
     * straight up.
     */
    private int arcAngle = 270;
    /**
     * The marker centre, placed 45 px from the pivot.
     */
    private int arcX;
    private int arcY;
    
    /**
     * Goals in the current level. advanceLevel compares this with the thresholds, and setShotState
     * clears it when the level's balls are used up.
     */
    private int score = 0;
    /**
     * 1 to 4 while playing, and 5 once the game is complete.
     */
    private int level;
    /**
     * Balls left in the level. CAMERA_ZOOMING subtracts one on fire, and STATE_WAIT ends the level
     * when it reaches 0.
     */
    private int ballsLeft = 0;
    /**
     * The direction from the ball to the keeper at release, in the same degrees as aimAngle.
     */
    private int keeperAngle;
    /**
     * 11 hides the kicker. Drawing happens only below 11, with the value picking the frame.
     */
    private int playerFrame = 11;
    /**
     * The tick counter that paces the kicker frames.
     */
    private int playerTicks;
    /**
     * The kicker image's left edge and its baseline. Each frame is drawn in the 217x259 box above
     * the baseline.
     */
    private int playerX = 148;
    private int playerY = 575;
    
    /**
     * Set on entering STATE_GOAL and cleared in STATE_WAIT. It picks the result banner, the sound
     * to start and the player to stop.
     */
    private boolean goalScored = false;
    /**
     * -1 lets the keeper react to the ball. 0, set at release on some shots, forces dive mode 3
     * and skips the later save and defender checks. Only STATE_GOAL and resetGame set it back to
     * -1.
     */
    private byte keeperTrigger = -1;

    /**
     * The tilt rotation, applied first in every projection.
     */
    private Matrix4 viewMatrix;
    /**
     * Set to false before the sprite loader starts. The splash and loading pages wait for it to be
     * true.
     */
    boolean loadFinished;
    /**
     * Ticks spent on the splash or loading page, used for their minimum display times.
     */
    private int loadTicks;

    /**
     * The in-game menu panel and its row images. The toggle arrays hold the image used when the
     * setting is 0 at index 0, and the one used when it is above 0 at index 1.
     */
    Image menuBackground;

    Image resumeImage;
    Image mainMenuImage;
    Image[] soundToggles;
    Image[] vibrateToggles;
    Image panelBackground;
    
    /**
     * Pixel widths per glyph, read by drawText at the index character code minus 33.
     */
    private static byte[] charWidths = new byte[]
    {
        //33 to 90
        3, 6, 12, 10, 15, 12, 3, 6, 6, 6, 11, 3,
        6, 3, 7, 9, 6, 9, 9, 10, 9, 9, 9, 9, 9, 3,
        3, 9, 10, 10, 9, 18, 12, 11, 12, 12, 11, 10,
        13, 12, 3, 8, 12, 9, 14, 12, 13, 11, 13, 13,
        11, 11, 12, 12, 18, 12, 13, 11,
        //91 to 126
        5, 7, 5, 8, 11, 4, 9, 9, 8, 9, 9, 7,
        9, 9, 3, 5, 9, 3, 13, 9, 9, 9, 9, 6,
        8, 5, 9, 10, 14, 9, 10, 9, 7, 3, 7, 11,
    
        0, 0,
        
        //33 to 90
        3, 6, 12, 10, 15, 12, 3, 6, 6, 6, 11, 3,
        6, 3, 7, 9, 6, 9, 9, 10, 9, 9, 9, 9, 9, 3,
        3, 9, 10, 10, 9, 18, 12, 11, 12, 12, 11, 10,
        13, 12, 3, 8, 12, 9, 14, 12, 13, 11, 13, 13,
        11, 11, 12, 12, 18, 12, 13, 11,
        //91 to 126
        5, 7, 5, 8, 11, 4, 9, 9, 8, 9, 9, 7,
        9, 9, 3, 5, 9, 3, 13, 9, 9, 9, 9, 6,
        8, 5, 9, 10, 14, 9, 10, 9, 7, 3, 7, 11,
    
        0, 0,
    
    };

    //buttons
    private Button playButton;
    /**
     * Main menu buttons, created on the first visit to MENU_MAIN. backButton and exitButton share
     * one spot; exit is painted on the main page and back on the sub-pages.
     */
    private Button optionsButton;
    private Button aboutButton;
    private Button helpButton;
    private Button backButton;
    private Button exitButton;
    
    
    
    /**
     * splashImage is dropped once the splash ends. fontImage is static so the static drawText can
     * use it.
     */
    private Image splashImage;
    private Image logoImage;
    private static Image fontImage;
    
    /**
     * Built on the first visit to the help page.
     */
    private String helpText = null;
    
    //********************* constructor
    public PenaltyKickCanvas(PenaltyKickMidlet midlet, int level)
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased, instead of leaving
        // them only to getKeyStates.
        super(false);

        // The canvas takes the whole display, and sizeChanged then centres the scene in it.
        this.setFullScreenMode(true);
        this.midlet = midlet;
        
        this.level = level;
        this.random = new Random();

        // The scene is laid out for a fixed 360x640 area. The offsets stay 0 until sizeChanged
        // reports another size.
        gameWidth = 360;
        gameHeight = 640;

        canvasWidth = 360;
        canvasHeight = 640;

        // The kicker's baseline is 590 until resetGame sets it to 575.
        playerY = gameHeight-50;
        
        offsetX = 0;
        offsetY = 0;

        // The ball starts on the spot at depth 230 and the keeper at depth 840, both centred at x
        // 180.
        ball = new Vec4(gameWidth >> 1, 1, 230);
        ballShadow = new Vec4(gameWidth >> 1, 1, 230);

        goalie = new Vec4(gameWidth >> 1, 1, 840);
        goalieShadow = new Vec4(gameWidth >> 1, 1, 840);

        // The projection pivot is the scene centre.
        originX = gameWidth >> 1;
        originY = gameHeight >> 1;
        pendingCount = 0;

        
        viewMatrix = new Matrix4();
        sceneMatrix = new Matrix4();

        // The matrices are set only here; everything later only reads them.
        viewMatrix.rotateX(tiltAngle);
        sceneMatrix.rotateY(0);

        // A failed load is swallowed and leaves the image null.
        try
        {
            logoImage = Image.createImage("/res/logo.png");
            splashImage = Image.createImage("/res/splash.png");

            fontImage = Image.createImage("/res/font0.png");
        }
        catch (Exception e){}

        // Start on the splash page while a MenuImageLoader given this canvas runs on its own
        // thread.
        gameState = STATE_INIT;
        setMenuPage(MENU_SPLASH);

        Thread thread = new Thread(new MenuImageLoader(this));
        thread.start();

        // With score 0, advanceLevel keeps the given level and sets the ball count (10 for level
        // 1). setupLevel then places the keeper and defenders.
        advanceLevel();
        setupLevel();

        stateTimer = 300;
    }
    
    //*********** run

    public final void start()
    {
        // Replacing gameThread makes any loop started earlier stop at its next check.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Drops the in-game images so the VM can reclaim them. Afterwards playerImage is null, which
     * sends the next Play through the loading page.
     */
    public final void unloadImages()
    {
        try
        {
            bottomBar = null;
            scoredImage = null;
            windArrow = null;
            scoreDigits = null;
            windIcon = null;
            powerIcon = null;
            goalImage = null;
            ballImage = null;
            shadowImage = null;
            flightShadowImage = null;
            aimGauge = null;
            aimTarget = null;
            scoreboardImage = null;
            playerImage = null;
            adBoardImage = null;
            defenderImage = null;

            // Each sprite slot is cleared before the array reference itself.
            if(goalieSprites != null)
            {
                for(byte b = 0; b < goalieSprites.length; b++)
                {
                    if(goalieSprites[b] != null)
                    {
                        goalieSprites[b] = null;
                    }
                }
            }
            goalieSprites = null;

            tryAgainImage = null;
            pressFireImage = null;
            gameCompleteImage = null;
            panelBackground = null;
            backgroundImage = null;

            vibrateToggles[0] = null;
            vibrateToggles[1] = null;

            soundToggles[0] = null;
            soundToggles[1] = null;
            resumeImage = null;

            mainMenuImage = null;
        }catch(Exception ex){}

	    // Asks for a collection straight away, then yields for 20 ms.
	    System.gc();

	    try
	    {
	        Thread.sleep(20);
	    }catch(Exception ex){}
    }    

    /**
     * Switches the menu page and does that page's setup: the main page builds its buttons once,
     * the help page builds its text once, and the loading page starts a SpriteLoader thread. Other
     * pages need no setup here.
     */
    private void setMenuPage(byte nextPage)
    {
        menuPage = nextPage;

        if(menuPage == MENU_MAIN)
        {
            // The buttons are built on the first visit only; a non-null playButton marks them as
            // created.
            if(playButton == null)
            {
                try
                {
                    Image buttonImage1 = Image.createImage("/res/menutext1.png");
                    Image buttonImage1Selected = Image.createImage("/res/menutextS1.png");
                    // Each button is centred horizontally at (360 - width) / 2, on rows 80 px
                    // apart starting at y 230. A 200 px wide image lands at x 80.
                    playButton = new Button((gameWidth-buttonImage1.getWidth())>>1, 230, buttonImage1, buttonImage1Selected);

                    Image buttonImage2 = Image.createImage("/res/menutext2.png");
                    Image buttonImage2Selected = Image.createImage("/res/menutextS2.png");
                    helpButton = new Button((gameWidth-buttonImage2.getWidth())>>1, 310, buttonImage2, buttonImage2Selected);

                    Image buttonImage3 = Image.createImage("/res/menutext3.png");
                    Image buttonImage3Selected = Image.createImage("/res/menutextS3.png");
                    optionsButton = new Button((gameWidth-buttonImage3.getWidth())>>1, 390, buttonImage3, buttonImage3Selected);

                    Image buttonImage4 = Image.createImage("/res/menutext4.png");
                    Image buttonImage4Selected = Image.createImage("/res/menutextS4.png");
                    aboutButton = new Button((gameWidth-buttonImage4.getWidth())>>1, 470, buttonImage4, buttonImage4Selected);


                    Image backIconImage = Image.createImage("/res/back.png");
                    // Back and exit share the bottom-right spot, 95 px in from the right edge and
                    // 45 px up from the bottom.
                    backButton = new Button(gameWidth-95,gameHeight-45, backIconImage, null);

                    Image exitImage = Image.createImage("/res/exit.png");
                    exitButton = new Button(gameWidth-95,gameHeight-45, exitImage, null);
                }
                catch(Exception ex)
                {
                }
            }
        }
        else if(menuPage == MENU_HELP)
        {
            // help page
            if(helpText == null)
            {
                // drawText breaks lines at each \n, 25 px apart.
                helpText = "Touch to the left or right of the\narc to determine the direction.\nThe blue bar on the left below\nshows the current wind direction\nand strength. This has influence\non the direction of flight of the\nball.\n\n" +
                "Touch the screen to select the\nshooting power and shoot the\nball.\n\n" +
                "Avoid the goal keeper and\nreach the target in the given\nnumber of balls.";
            }
        }
        else if(menuPage == GAME_LOADING)
        {
            // Cleared before the thread starts, so the GAME_LOADING tick cannot act on a true
            // value left from before.
            loadFinished = false;

            Thread thread = new Thread(new SpriteLoader(this));
            thread.start();
        }

    }

    /**
     * Changes the shot step and runs its entry actions. The calling tick finishes its current
     * case, so the new step's own tick code first runs on the next tick.
     */
    private void setShotState(byte nextState)
    {
        this.shotState = nextState;

        if(shotState == STATE_WAIT)
        {
            // Ball and shadow go back to the spot, and the launch point restarts from there.
            ball.set(gameWidth >> 1, 1, 230);
            ballShadow.set (gameWidth >> 1, 1, 230);
            launchX = ball.coords[0];
            launchY = ball.coords[1];
            launchZ = ball.coords[2];

            // Clears the counters and animation state of the finished shot.
            ballFrame = 0;
            flightProgress = 0;

            shotPower = -1;
            windStrength = -1;
            windDirection = 0;
            stateTimer = 0;

            // Any value but 1 keeps paint from drawing the goal over a ball, a test that applies
            // to lifted deflections.
            deflectionType = 5;
            goalScored = false;

            keeperLineHeight = 0;
            goalieMode = 0;
            animFrame = 0;
            deflectAngle = 0;

            // Hides the kicker until the next release.
            playerFrame = 11;
            keeperDistance = 0;
            animTicks = 0;

            defenderFrame = 0;

            // The level is over. stateTimer briefly holds the old level so the outcome can be
            // judged after advanceLevel. Level 2 with score 10 goes to level 3 and GAME_PAUSE.
            // Level 2 with score 7 stays at 2 and ends in GAME_OVER. Level 4 with score 18 becomes
            // 5 and GAME_COMPLETE.
            if(ballsLeft == 0)
            {
                stateTimer = level;
                advanceLevel();
                // verifyScore receives the level after advancing.
                midlet.verifyScore(level);

                // The score is cleared after advancing, so the next level counts from zero.
                score = 0;

                if(level < 6)
                {
                    if(level > stateTimer)
                    {
                        if(level == 5)
                        {
                            gameState = GAME_COMPLETE;
                            stateTimer = 0;
                        }
                        else
                        {
                            gameState = GAME_PAUSE;
                            stateTimer = 300;
                        }

                    }
                    else
                    {
                        gameState = GAME_OVER;
                        stateTimer = 0;
                    }
                }
            }

            // setupLevel runs before every shot, so on levels 3 and 4 the defenders can switch
            // sides between shots.
            setupLevel();

            // Positions changed above reach the screen only through these projections.
            updateBallShadow();
            updateGoalieShadow();
        }
        else if(shotState == STATE_AIMING)
        {
            // The range is 4..14, which matches the 14 segments of the wind meter that fill while
            // b < windStrength.
            windStrength = 4 + Math.abs(random.nextInt()%11);
            // Only the sign of the roll is kept, so windDirection is -1, 0 or 1. It stays 0 about
            // one time in eight, when the roll is a multiple of 8.
            windDirection = (random.nextInt()%8);

            if(windDirection < 0)
            {
                windDirection = -1;
            }
            else if(windDirection > 0)
            {
                windDirection = 1;
            }

            // The marker restarts pointing straight up. For arcAngle 270, the +4 here puts it
            // about 3 px right of the pivot (180, 532) and 45 px above it.
            arcAngle = 270;
            arcX = (gameWidth >> 1) + ((45 * Trig.cos(arcAngle + 4)) >> 14);
            arcY = 532 + ((45 * Trig.sin(arcAngle + 4)) >> 14);
        }

        else if(shotState == STATE_POWER)
        {
            stateTimer = 10;
            // The screen arc and the world aim run in opposite directions. Arc 270 (straight up
            // from the pivot) becomes aim 90, which moves the ball along +z only. Wind then tilts
            // the aim by windStrength degrees: arcAngle 270, windDirection 1 and windStrength 10
            // give aimAngle 80. Because arcAngle is held within 222..321 and the tilt is at most
            // 14, aimAngle lands within 25..152.
            aimAngle = (360 - arcAngle) - windDirection * windStrength;
        }
        else if(shotState == STATE_RELEASING)
        {
            // randomRoll is 0..5. It sets the length of a sideways push, decides between punch and
            // dive on high shots, and, compared with 5 - level, decides whether the keeper reaches
            // a wide shot.
            randomRoll = Math.abs(random.nextInt() % 6);

            // find the angle btw the keeper and the ball position initially
            keeperAngle = Trig.angleBetween(ball.coords[0]-24,  ball.coords[2], goalie.coords[0]-22, goalie.coords[2]);

            // depending on the level, some shots make the keeper commit to a dive early
            if(level == 1)
            {
                if((level + ballsLeft)%(level+3) == 0)
                {
                    keeperTrigger = 0;
                }
            }
            else if(level == 2)
            {
                if((level + ballsLeft)%(level+2) == 0)
                {
                    keeperTrigger = 0;
                }
            }
            else
            {
                if((level + ballsLeft)%(level+1) == 0)
                {
                    keeperTrigger = 0;
                }
            }

            // For example, aimAngle 80 and keeperAngle 90 give 10, which lands in the
            // keeperDistance < 15 cases.
            keeperDistance = Math.abs(aimAngle - keeperAngle);

            // playerFrame 0 shows the kicker. RELEASING then steps it every 2 ticks and starts the
            // flight once it passes 3.
            playerFrame = 0;
            
            // flightLength comes from the power swing, where shotPower is 0..11. Examples:
            // shotPower 0 gives 1050, shotPower 3 gives 1260, shotPower 4 gives 1130 and shotPower
            // 11 gives 1620.
            if(shotPower > 18)
            {
                flightLength = 1100 + shotPower * 70;
            }
            else if(shotPower > 3)
            {
                flightLength = 850 + shotPower * 70;
            }
            else if(shotPower > 7)
            {
                flightLength = 750 + shotPower * 70;
            }
            else
            {
                flightLength = 1050 + shotPower * 70;
            }

            // The arc's top is a quarter of the path, so 1260 gives 315.
            peakHeight = flightLength >> 2;
            flightProgress = 0;

            int keeperLineDistance = Trig.distanceToLine(ball.coords[0]-24, ball.coords[2], goalie.coords[0]-22, goalie.coords[2] + 65, 90);
            // flightProgress is used here only as a scratch value. The keeper-line distance from
            // distanceToLine is divided by the cosine of the aim's deviation from 90, in the same
            // 14-bit fixed point used everywhere (a Trig result shifted right by 14 counts as
            // 1.0). aimAngle stays within about 25..152, so the deviation stays under 90 and the
            // divisor is never zero. STATE_FLIGHT resets flightProgress to 0 before the ball
            // moves.
            flightProgress = (keeperLineDistance << 14) / Trig.cos(Math.abs(90-aimAngle));

            // keeperLineHeight is the arc term the flight adds to the ball's height, taken at the
            // keeper's line. It therefore predicts how high the ball will be when it reaches the
            // keeper, and the keeper's reactions compare it with bands such as 140, 180 and 251.
            // Example: flightLength 1260 gives peakHeight 315; a scratch progress of 630 gives
            // sin(90), so keeperLineHeight is 315.
            keeperLineHeight = (peakHeight * Trig.sin(flightProgress * 180 / flightLength)) >> 14;
        }
        else if(shotState == STATE_FLIGHT)
        {
            flightProgress = 0;
        }
        else if(shotState == STATE_DEFLECTION)
        {
            // The deflection starts from wherever the ball is now. The path left is what remains
            // of the original flight, and each deflectionType reshapes it below.
            launchX = ball.coords[0];
            launchY = ball.coords[1];
            launchZ = ball.coords[2];
            launchHeight = launchY;

            // Only the unused part of the original path remains. For example, flightLength 1260
            // with 900 covered leaves 360.
            flightLength -= flightProgress;

            flightProgress = 0;
            stateTimer = 0;

            // deflectionType 8 (a catch) has no case here because its tick handling ignores the
            // path fields.
            switch(deflectionType)
            {
                // Type 0 drops the ball back toward the kicker, starting from its current height
                // (peakHeight = launchY) and falling to 0. With shotPower below 12 the path is 400
                // / 3 = 133. launchHeight is 0 because this type's height formula needs no linear
                // drop.
                case 0:
                {
                    if(shotPower < 12)
                    {
                        flightLength = 400;
                    }

                    peakHeight = launchY;
                    launchHeight = 0;
                    flightLength /= 3;

                    break;
                }

                // Type 1 carries the ball on over three quarters of what is left, so 360 becomes
                // 270 with peak 67. Its tick keeps raising peakHeight.
                case 1:
                {
                    flightLength = flightLength * 3 >> 2;
                    peakHeight = flightLength >> 2;

                    break;
                }

                // Types 2 and 6 raise the direction by a third and lengthen the rest by half: aim
                // 90 becomes 120, and 360 becomes 540.
                case 2:
                case 6:
                {
                    flightLength = flightLength * 3 >> 1;
                    deflectAngle = aimAngle + aimAngle/3;
                    peakHeight = flightLength >> 2;

                    break;
                }
                // Types 3 and 7 lower the direction by a third and cut the rest to three quarters:
                // aim 90 becomes 60, and 360 becomes 270.
                case 3:
                case 7:
                {
                    flightLength = flightLength * 3 >> 2;
                    deflectAngle = aimAngle - aimAngle/3;
                    peakHeight = flightLength >> 2;
                    break;
                }

                // Types 4 and 5 start a fresh short path of 300 to 800 from randomRoll, with a low
                // arc a sixteenth of its length; roll 2 gives 500 and peak 31. Type 4 raises the
                // direction by a third and type 5 lowers it.
                case 4:
                {
                    flightLength = 300 + 100 * (randomRoll);
                    deflectAngle = aimAngle + aimAngle/3;
                    peakHeight = flightLength >> 4;

                    break;
                }
                case 5:
                {
                    flightLength = 300 + 100 * (randomRoll);
                    deflectAngle = aimAngle - aimAngle/3;
                    peakHeight = flightLength >> 4;

                    break;
                }
            }
        }
        else if(shotState == STATE_GOAL)
        {
            goalScored = true;

            stateTimer = 0;
            launchX = ball.coords[0];
            launchY = ball.coords[1];
            launchZ = ball.coords[2];
            // A goal is what frees the keeper again after a forced dive.
            keeperTrigger = -1;
        }
        else if(shotState == STATE_CAMERA_ZOOMING)
        {
            // Player 1 and a vibration for a goal, player 2 for a miss. CAMERA_ZOOMING stops the
            // same player when fire is pressed.
            if(goalScored)
            {
                midlet.startPlayer(1);
                midlet.vibrate();
            }
            else
            {
                midlet.startPlayer(2);
            }

            stateTimer = 0;

            launchX = ball.coords[0];
            launchY = ball.coords[1];
            launchZ = ball.coords[2];
        }
    }

    /**
     * Places the keeper, and on levels 2 to 4 the defenders, for the current level, then projects
     * the defenders. A level with no case here, such as 5, keeps the previous positions.
     */
    private void setupLevel()
    {
        switch(level)
        {
            // Level 1 has the keeper alone, centred at depth 850.
            case 1:
            {
                goalie = new Vec4(gameWidth >> 1, 1, 850);
                goalieShadow = new Vec4(gameWidth >> 1, 1, 850);

                break;
            }
            case 2:
            {
                defenders = new Vec4[2];
                defenderShadows = new Vec4[2];

                defenders[0] = new Vec4(-(3 + Math.abs(random.nextInt()%2)) *25, 1, 750);
               defenders[0] = new Vec4(-100, 1, 750);

                defenderShadows[0] = new Vec4(defenders[0].coords[0], defenders[0].coords[1], defenders[0].coords[2]);

                // The second defender stands at x 315 or 360, chosen at random.
                defenders[1] = new Vec4((7 + Math.abs(random.nextInt()%2)) *45, 1, 750);
                defenderShadows[1] = new Vec4(defenders[1].coords[0], defenders[1].coords[1], defenders[1].coords[2]);

                updateDefenders();

                goalie = new Vec4(gameWidth >> 1, 1, 850);
                goalieShadow = new Vec4(gameWidth >> 1, 1, 850);

                break;
            }
            case 3:
            {
                defenders = new Vec4[2];
                defenderShadows = new Vec4[2];

                // The pair stands 80 apart, either on the right (300 and 380) or on the left (-100
                // and -20). The keeper moves away from them: to x 230 when they are on the left,
                // 80 when they are on the right.
                int side = Math.abs(random.nextInt()%2);

                if(side == 1)
                {
                    defenders[0] = new Vec4(300, 1, 750);
                }
                else
                {
                    defenders[0] = new Vec4(-100, 1, 750);
                }
                defenderShadows[0] = new Vec4(defenders[0].coords[0], defenders[0].coords[1], defenders[0].coords[2]);

                defenders[1] = new Vec4(defenders[0].coords[0] +80, 1, 750);
                defenderShadows[1] = new Vec4(defenders[1].coords[0], defenders[1].coords[1], defenders[1].coords[2]);

                updateDefenders();

                // This test relies on the exact -100 set above to tell which side was chosen.
                if(defenders[0].coords[0] == -100)
                {
                    goalie = new Vec4((gameWidth >> 1) + 50, 1, 850);
                    goalieShadow = new Vec4((gameWidth >> 1) + 50, 1, 850);
                }
                else
                {
                    goalie = new Vec4((gameWidth >> 1) - 100, 1, 850);
                    goalieShadow = new Vec4((gameWidth >> 1) - 100, 1, 850);

                }
                break;
            }

            case 4:
            {
                defenders = new Vec4[3];
                defenderShadows = new Vec4[3];

                // As on level 3, but the pair stands at 300/380 or -50/30, and a third defender is
                // fixed at -130. The keeper goes to x 280 or 105.
                int side = Math.abs(random.nextInt()%2);

                if(side == 1)
                {
                    defenders[0] = new Vec4(300, 1, 750);
                }
                else
                {
                    defenders[0] = new Vec4(-50, 1, 750);
                }

                defenderShadows[0] = new Vec4(defenders[0].coords[0], defenders[0].coords[1], defenders[0].coords[2]);

                defenders[1] = new Vec4(defenders[0].coords[0] +80, 1, 750);
                defenderShadows[1] = new Vec4(defenders[1].coords[0], defenders[1].coords[1], defenders[1].coords[2]);

                defenders[2] = new Vec4(-130, 1, 750);
                defenderShadows[2] = new Vec4(defenders[2].coords[0], defenders[2].coords[1], defenders[2].coords[2]);

                updateDefenders();

                if(defenders[0].coords[0] == -50)
                {
                    goalie = new Vec4((gameWidth >> 1) + 100, 1, 850);
                    goalieShadow = new Vec4((gameWidth >> 1) + 100, 1, 850);
                }
                else
                {
                    goalie = new Vec4((gameWidth >> 1) - 75, 1, 850);
                    goalieShadow = new Vec4((gameWidth >> 1) - 75, 1, 850);
                }

                break;
            }
        }
    }

    /**
     * Projects the ball's world position into ballShadow: shift by the scene centre, apply the
     * tilt, then the scene rotation, then project with zOffset. The shift has to come first,
     * otherwise the rotations would pivot about the scene's corner.
     */
    private void updateBallShadow()
    {
        ballShadow.set( ball.coords[0], ball.coords[1], ball.coords[2]);
        ballShadow.add(-originX, -originY, 0);
        ballShadow.transform(viewMatrix);
        ballShadow.transform(sceneMatrix);

        ballShadow.project(zOffset);
    }

    /**
     * goalie is the keeper's world position and goalieShadow its projection. Changes to
     * goalie only show after this runs.
     */
    private void updateGoalieShadow()
    {
        goalieShadow.set(goalie.coords[0], goalie.coords[1], goalie.coords[2]);
        goalieShadow.add(-originX, -originY, 0);
        goalieShadow.transform(viewMatrix);
        goalieShadow.transform(sceneMatrix);

        goalieShadow.project(zOffset);
    }

    /**
     * Projects every defender into defenderShadows in the same way. Both arrays must be set and of
     * equal length, which setupLevel provides on levels 2 to 4.
     */
    private void updateDefenders()
    {
        int i = 0;

        while(i < defenders.length)
        {
                defenderShadows[i].set(defenders[i].coords[0], defenders[i].coords[1], defenders[i].coords[2]);
                defenderShadows[i].add(-originX, -originY, 0);
                defenderShadows[i].transform(viewMatrix);
                defenderShadows[i].transform(sceneMatrix);

                defenderShadows[i].project(zOffset);


            i++;
        }
    }
    
    /**
     * Moves to the next level when the score meets its threshold (6, 10, 15 and 18 goals) and
     * refills ballsLeft with 5 + 5 * level, which is 10, 15, 20 or 25. For example, level 3 with
     * 15 goals becomes level 4 with 25 balls. Reaching 18 on level 4 gives level 5 and
     * GAME_COMPLETE and leaves ballsLeft unchanged.
     */
    private void advanceLevel()
    {
        if(level == 1)
        {
            level = score >= 6? 2:1;
        }
        else if(level == 2)
        {
            level = score >= 10? 3:2;
        }
        else if(level == 3)
        {
            level = score >= 15? 4:3;
        }
        else if(level == 4)
        {
            if(score >= 18)
            {
                level = 5;

                stateTimer = 0;
                gameState = GAME_COMPLETE;
            }
        }

        if(level < 5)
        {
            ballsLeft = 5 + level * 5;
        }
    }

    /**
     * The game loop. Each pass scrolls the ads, advances the keeper animation and the shot or menu
     * state, repaints, and sleeps out the rest of 30 ms. All tick-driven state changes happen on
     * this thread, while key and touch handlers write pressedKey and gameState from the event
     * thread.
     */
    public final void run()
    {
        Thread tempThread = Thread.currentThread();

        while(gameThread == tempThread)
        {
            try
            {
                frameStartTime = System.currentTimeMillis();

                // The ad strip scrolls 2 px per frame through 0..198. paint draws three copies
                // about 200 px apart so the strip stays covered.
                scrollOffset  += 2;
                scrollOffset %= 200;

                // do keeper movement calc and animation

                switch(gameState)
                {
                    case GAME_PLAY:
                    {
                        // The keeper animation for the current goalieMode runs before the shot
                        // logic, so a mode chosen during this tick starts animating on the next
                        // tick.
                        switch(goalieMode)
                        {
                            case 0:
                            {
                                // Idle loop: one frame every 4 ticks up to frame 9, then a hold
                                // until animTicks passes 40 (first at 44), then back to frame 0.
                                animTicks++;

                                if((animTicks & 0x3) == 0)
                                {
                                    if(animFrame < 9)
                                    {
                                        animFrame++;
                                        animTicks = 0;
                                    }


                                    if(animTicks > 40)
                                    {
                                        animFrame = 0;
                                        animTicks = 0;
                                    }
                                }
                                break;
                            }

                            case 1: // high jump
                            {
                                animTicks++;

                                {
                                    // Straight-on high shots wait 15 ticks before a run of frames
                                    // that step every second tick up to 9. Reaching 9 resets
                                    // animTicks, which restarts the wait and holds frame 9. Angled
                                    // shots step every second tick with no wait.
                                    if(keeperDistance == 0)
                                    {
                                        if(animTicks > 15)
                                        {
                                            if(animTicks % 2 == 0)
                                            {
                                                if(animFrame < 9)
                                                {
                                                    animFrame++;
                                                }
                                                else
                                                {
                                                    animTicks = 0;
                                                }
                                            }
                                        }

                                    }
                                    else if(animTicks % 2 == 0)
                                    {
                                        if(animFrame < 9)
                                        {
                                            animFrame++;
                                        }


                                    }

                                    // Past frame 3 his screen x follows the ball's projection, so
                                    // the dive ends where the ball is. goalieShadow holds projected
                                    // coordinates, and the next updateGoalieShadow overwrites
                                    // this.
                                    if(animFrame > 3)
                                    {
                                        goalieShadow.coords[0] = ballShadow.coords[0];
                                    }
                                }


                                break;
                            }

                            case 2:
                            {
                                // Advances one frame per tick up to 13, the last frame of the mode
                                // 2 strip.
                                animTicks++;

                                if((animTicks & 0x0) == 0)
                                {
                                    if(animTicks > 0)
                                    {
                                        if(animFrame < 13)
                                        {
                                            animFrame++;
                                            animTicks = 0;
                                        }
                                    }
                                }
                                break;
                            }

                            case 3: // jump to frame 12
                            {
                                // The same for mode 3, up to frame 12.
                                animTicks++;

                                if((animTicks & 0x0) == 0)
                                {
                                    if(animTicks > 0)
                                    {
                                        if(animFrame < 12)
                                        {
                                            animFrame++;
                                            animTicks = 0;
                                        }
                                    }
                                }
                                break;
                            }

                            case 4: // still position
                            {
                                animTicks++;

                                // Frames advance toward 8, then the predicted height caps the
                                // pose. Example: keeperLineHeight 100 entering at frame 4 goes to
                                // 5, the final else sets 8, and the next tick clamps it to 6,
                                // where it stays. Heights 120..129 settle at 7 the same way, and
                                // 130 or more hold 8.
                                if(animFrame < 8)
                                {
                                    animFrame++;

                                    animTicks = 0;
                                }

                                if(keeperLineHeight < 120 && animFrame > 6)
                                {
                                    animFrame = 6;
                                }
                                else if(keeperLineHeight < 130 && animFrame > 7)
                                {
                                    animFrame = 7;
                                }
                                else
                                {
                                    animFrame = 8;
                                }
                                break;
                            }

                            case 5:
                            {
                                // Frames advance to 8, then the predicted height picks the pose:
                                // below 190 frame 5, below 210 frame 6, below 251 frame 7,
                                // otherwise the advancing frame. From frame 7 on, the keeper's
                                // screen x follows the ball.
                                animTicks++;

                                if(animFrame < 8)
                                {
                                    animFrame++;

                                    animTicks =0;
                                }

                                // jump to middle from offset
                                if(keeperLineHeight < 190)
                                {
                                    animFrame = 5;
                                }
                                else if(keeperLineHeight < 210)
                                {
                                    animFrame = 6;
                                }
                                else if(keeperLineHeight < 251)
                                {
                                    animFrame = 7;
                                }

                                if(animFrame > 6)
                                {
                                    goalieShadow.coords[0] = ballShadow.coords[0];
                                }
                                break;
                            }

                            case 6: // walk sideways
                            {
                                // For a gap above 20 degrees the keeper steps 1 px per frame
                                // toward the aim. After a full walk cycle his position moves 45
                                // units and he switches to dive mode 3.
                                if(keeperDistance > 20)
                                {
                                    if(animFrame < 9)
                                    {
                                        animFrame++;

                                        if(aimAngle < keeperAngle)
                                        {
                                            goalieShadow.coords[0]++;
                                        }
                                        else
                                        {
                                            goalieShadow.coords[0]--;
                                        }
                                    }
                                    else
                                    {
                                        // After a full cycle the world position moves 45, and
                                        // reprojecting replaces the pixel steps taken above.
                                        animFrame = 0;

                                        goalie.coords[0] += aimAngle>keeperAngle? -45:45;
                                        updateGoalieShadow();

                                        goalieMode = 3;
                                    }
                                }
                                else if(animTicks <= keeperDistance)
                                {
                                    // For gaps of 20 or less the keeper walks only while animTicks
                                    // is within keeperDistance. Each full cycle moves him 10 units
                                    // and restarts the walk at frame 3.
                                    if(animFrame < 9)
                                    {
                                        animFrame++;

                                        if(aimAngle < keeperAngle)
                                        {
                                            goalieShadow.coords[0]++;
                                        }
                                        else
                                        {
                                            goalieShadow.coords[0]--;
                                        }
                                    }
                                    else
                                    {
                                        animFrame = 3;

                                        goalie.coords[0] += aimAngle>keeperAngle? -10:10;
                                        updateGoalieShadow();
                                    }
                                }

                                // Counted after the branch, so at the check animTicks is the
                                // number of earlier walk ticks.
                                animTicks++;

                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }

                        switch(shotState)
                        {
                            case STATE_WAIT:
                            {
                                // Fire starts aiming. Clearing pressedKey makes one press one
                                // step.
                                if(pressedKey == KEY_FIRE)
                                {
                                    pressedKey = 0;
                                    setShotState(STATE_AIMING);
                                }
                                break;
                            }

                            case STATE_AIMING:
                            {
                                if(pressedKey == KEY_LEFT)
                                {
                                    // Each press moves the aim 4 degrees. Starting from 270, the
                                    // steps stop at 222 on the left and 318 on the right. The
                                    // marker is drawn 4 degrees further toward the side just
                                    // pressed.
                                    if(arcAngle > 225)
                                    {
                                        arcAngle -= 4;
                                        
                                        arcX = (gameWidth >> 1) + ((45 * Trig.cos(arcAngle - 4)) >> 14);
                                        arcY = 532 + ((45 * Trig.sin(arcAngle - 4)) >> 14);
                                    }

                                    pressedKey = 0;
                                }
                                else if(pressedKey == KEY_RIGHT)
                                {
                                    if(arcAngle < 317)
                                    {
                                        arcAngle += 4;
                                        arcX = (gameWidth >> 1) + ((45 * Trig.cos(arcAngle + 4)) >> 14);
                                        arcY = 532 + ((45 * Trig.sin(arcAngle + 4)) >> 14);
                                    }

                                    pressedKey = 0;
                                }
                                else if(pressedKey == KEY_FIRE)
                                {
                                    pressedKey = 0;
                                    arcX = 0;

                                    setShotState(STATE_POWER);
                                }

                                break;
                            }

                            case STATE_POWER:
                            {
                                stateTimer++;
                                stateTimer = stateTimer % 23;

                                // stateTimer cycles 0..22, and |t - 11| turns that into a triangle
                                // wave from 11 down to 0 and back. Entry sets the timer to 10, so
                                // the first tick reads 11 and gives shotPower 0; the value then
                                // climbs to 11 at t = 22 and t = 0 and falls again. The HUD fills
                                // shotPower + 1 of its 12 segments.
                                shotPower = Math.abs(stateTimer - 11);

                                if(pressedKey == KEY_FIRE)
                                {
                                    pressedKey = 0;
                                    setShotState(STATE_RELEASING);

                                }

                                break;
                            }

                            case STATE_RELEASING:
                            {
                                // The kicker steps one frame every second tick, and passing frame
                                // 3 starts the flight about 8 ticks after release.
                                playerTicks++;

                                if(playerTicks % 2 == 0)
                                {
                                    playerTicks = 0;
                                    playerFrame++;

                                    if(playerFrame > 3)
                                    {
                                        setShotState(STATE_FLIGHT);
                                    }
                                }

                                break;
                            }

                            case STATE_FLIGHT:
                            {

                                // Past depth 439, defenderFrame rises on every second 60-unit step,
                                // up to 6. It selects the defender animation frame.
                                if(ball.coords[2] > 439)
                                {
                                    if(defenderFrame < 6)
                                    {
                                        if(flightProgress % 120 == 0)
                                        {
                                            defenderFrame++;
                                        }
                                    }
                                }


                                // The ball moves 60 units along the path each tick. A flightLength
                                // of 1260 ends the flight on the 21st tick.
                                flightProgress += 60;

                                if(flightProgress < flightLength)
                                {
                                    // x and z follow the aim direction, while the height rides a
                                    // half-sine from launchY up to launchY + peakHeight and back
                                    // down.
                                    ball.coords[0] = launchX + (((flightProgress * Trig.cos(aimAngle))) >>14);
                                    ball.coords[2] = launchZ + (((flightProgress * Trig.sin(aimAngle))) >>14);
                                    ball.coords[1] = launchY + (((peakHeight * Trig.sin((flightProgress * 180) / flightLength)) >>14));

                                    // In the depth band 325..430 the keeper picks his move from
                                    // the predicted height at his line and the angle gap.
                                    // animFrame restarts at 0 on each tick the ball spends in this
                                    // band.
                                    if(ball.coords[2] > 325 && ball.coords[2] < 430)
                                    {
                                        animFrame = 0;

                                        if(keeperDistance == 0)
                                        {
                                            if(keeperLineHeight > 251)
                                            {

                                                goalieMode = 1;
                                            }
                                            else if(keeperLineHeight > 180)
                                            {
                                                goalieMode = 5;
                                            }
                                        }
                                        else if(keeperDistance > 30)
                                        {
                                            // animTicks restarts only on entering walk mode, so
                                            // later ticks in this band do not restart the walk.
                                            if(goalieMode != 6)
                                                animTicks = 0;

                                            goalieMode = 6;
                                        }
                                        else if(keeperDistance > 14)
                                        {
                                            if(keeperLineHeight < 181)
                                            {
                                                goalieMode = 2;
                                            }
                                            else
                                            {
                                                goalieMode = 3;
                                            }
                                        }
                                        else
                                        {
                                            if(goalieMode != 6)
                                                animTicks = 0;

                                            goalieMode = 6;
                                        }


                                        // A forced dive overrides whatever was chosen above.
                                        if(keeperTrigger == 0)
                                        {
                                            goalieMode = 3;
                                        }

                                    }

                                    else if(ball.coords[2] > 439 && ball.coords[2] < 481)
                                    {
                                        // The depth band 439..481 applies the forced dive again.
                                        if(keeperTrigger == 0)
                                        {
                                            goalieMode =  3;
                                        }

                                    }
                                    // defenders zone
                                    else if (ball.coords[2] > 651 && ball.coords[2] < 771)
                                    {
                                        // Defenders block only from level 2, below height 280, and
                                        // only when no dive is forced.
                                        if(level > 1 && keeperTrigger == -1 )
                                        {
                                            if(ball.coords[1] < 280)
                                            {
                                                // check whether the ball hits one of the defenders
                                                for(int i =0; i < defenders.length; i++)
                                                {
                                                    // The hit test runs in projected screen coordinates.
                                                    // The ball's centre (x + 14) must fall inside a 32
                                                    // px band that starts 10 px into the defender. Hits
                                                    // before x + 22 rebound with deflectionType 6; the
                                                    // rest rebound with deflectionType 7.
                                                    if((ballShadow.coords[0] + 14) > (defenderShadows[i].coords[0] + 10) && (ballShadow.coords[0] + 14) < (defenderShadows[i].coords[0] + 10) + 32)
                                                    {
                                                        if((ballShadow.coords[0] + 14) < (defenderShadows[i].coords[0] + 6) + 16)
                                                        {
                                                            deflectionType = 6;
                                                        }
                                                        else
                                                        {
                                                           deflectionType = 7;

                                                        }
                                                        setShotState(STATE_DEFLECTION);
                                                    }
                                                }

                                            }
                                        }

                                    }
                                    else if(ball.coords[2] > 780 && ball.coords[2] < 880)
                                    {
                                        // in the zone to jump or go into intermediate position
                                         if(keeperTrigger == -1)
                                         {
                                             // With no forced dive the keeper sets up here. A
                                             // straight-on shot below 140 gets mode 4, and a weak
                                             // one (shotPower below 4) also brings him 60 units
                                             // toward the kicker. For gaps under 15 he shifts
                                             // sideways by 5 or 6 units per degree, so a gap of 10
                                             // moves him 50 or 60, and the predicted height picks
                                             // his pose.
                                             if(keeperDistance == 0)
                                             {
                                                 if(keeperLineHeight < 140)
                                                 {
                                                    animFrame = 4;
                                                    goalieMode = 4;

                                                    if(shotPower < 4)
                                                    {
                                                        goalie.coords[2] -= 60;
                                                        updateGoalieShadow();
                                                    }
                                                 }
                                             }
                                             else if(keeperDistance < 15)
                                             {
                                                if(keeperLineHeight < 160)
                                                {
                                                    // A low shot makes him step in 40 units and take
                                                    // mode 4, the still position.
                                                    goalie.coords[0] += aimAngle>keeperAngle? -keeperDistance*5:keeperDistance*5;
                                                    goalie.coords[2] -= 40;

                                                    animFrame = 3;
                                                    goalieMode = 4;
                                                }
                                                else if(keeperLineHeight <= 221)
                                                {
                                                     // When aimAngle is larger he moves 6 units per
                                                     // degree toward lower x. Otherwise he moves toward
                                                     // higher x, by 5 per degree if keeperAngle is more
                                                     // than 6 off 90, else by 6.
                                                     goalie.coords[0] += aimAngle>keeperAngle? -keeperDistance*6:(Math.abs(90-keeperAngle)>6? keeperDistance*5:keeperDistance*6);
                                                     animFrame = 5;                                                     
                                                     goalieMode = 5;
                                                }
                                                else if(keeperLineHeight < 251)
                                                {
                                                     goalie.coords[0] += aimAngle>keeperAngle? -keeperDistance*5:keeperDistance*5;
                                                     animFrame = 8;
                                                     goalieMode = 5;
                                                }
                                                else
                                                {
                                                     goalie.coords[0] += aimAngle>keeperAngle? -keeperDistance*5:keeperDistance*5;
                                                     animFrame = 3;
                                                     goalieMode = 1;

                                                }
                                                // The projection has to be refreshed after every
                                                // keeper move in this band.
                                                updateGoalieShadow();
                                             }

                                         }

                                    }
                                    else if(ball.coords[2] >= 880 && ball.coords[2] <= 980)
                                    {
                                        // in the zone to kick
                                         if(keeperTrigger == -1)
                                         {
                                            // Depth 880..980 decides the save. With a gap under
                                            // 15: below height 210 the keeper catches (type 8);
                                            // from 210 to 328 the ball drops back (type 0); from
                                            // 329 to 370 a roll of 2 or more, 4 chances in 6,
                                            // lifts it away (type 1), and lower rolls leave him
                                            // diving; 371 and above passes over.
                                            if(keeperDistance < 15)
                                            {
                                                if(keeperLineHeight < 240)
                                                {
                                                    if(keeperLineHeight < 210 )
                                                    {
                                                        deflectionType = 8;
                                                        setShotState(STATE_DEFLECTION);
                                                        
                                                    }
                                                    else
                                                    {
                                                        deflectionType = 0;
                                                        setShotState(STATE_DEFLECTION);
                                                    }
                                                }
                                                else if(keeperLineHeight < 371)
                                                {
                                                    if(keeperLineHeight < 329  )
                                                    {
                                                        deflectionType = 0;
                                                        setShotState(STATE_DEFLECTION);
                                                    }
                                                    else
                                                    {
                                                        if(randomRoll > 1 )
                                                        {
                                                            deflectionType = 1;
                                                            ball.coords[1] += 10;
                                                            updateBallShadow();

                                                            setShotState(STATE_DEFLECTION);
                                                        }
                                                        else
                                                        {
                                                            goalieMode = 3;
                                                        }

                                                    }


                                                }
                                                
                                            }
                                            else if(keeperDistance < 30)
                                            {

                                                // With a gap of 15..29 the keeper reaches the ball
                                                // only when 5 - level is below randomRoll, which is
                                                // 1 chance in 6 on level 1 and 4 in 6 on level 4.
                                                // Low balls are pushed sideways, type 4 or 5 by
                                                // side; balls from 240 to 290 are punched up, with
                                                // 25 added to the height.
                                                if(keeperLineHeight < 240 && ball.coords[2] >= 780 )
                                                {
                                                    if((5-level) < randomRoll)
                                                    {
                                                        if(aimAngle > keeperAngle)
                                                        {
                                                            deflectionType = 4;
                                                            setShotState(STATE_DEFLECTION);
                                                        }
                                                        else
                                                        {
                                                            deflectionType = 5;
                                                            setShotState(STATE_DEFLECTION);
                                                        }
                                                    }
                                                }
                                                else if(keeperLineHeight < 291 && (5-level) < randomRoll)
                                                {
                                                    // punched
                                                    ball.coords[1] += 25;
                                                    updateBallShadow();

                                                    deflectionType = 1;
                                                    setShotState(STATE_DEFLECTION);
                                                }
                                            }

                                            // Runs even when no save happened, keeping
                                            // goalieShadow in step with goalie.
                                            updateGoalieShadow();
                                        }
                                    }
                                    else if(ball.coords[2] >= 980 && ball.coords[2] <= 1050)
                                    {
                                        // At the goal line, x -245..-221 or 591..611 with height
                                        // up to 306 is treated as the posts: deflectionType 2 or 3
                                        // deflects sideways. Height 307..350 across the mouth
                                        // drops the ball back with deflectionType 0, and 351..360
                                        // lifts it away with deflectionType 1.
                                        if(ball.coords[1] <= 306)
                                        {
                                            if((ball.coords[0] >= -245 && ball.coords[0] <= - 221) || (ball.coords[0] >= 591 && ball.coords[0] < 612))
                                            {
                                                deflectionType = 2;
                                                
                                                setShotState(STATE_DEFLECTION);
                                            }
                                            else if((ball.coords[0] >= -220 && ball.coords[0] <= -205) || (ball.coords[0] >= 612 && ball.coords[0] < 658))
                                            {
                                                deflectionType = 3;
                                                setShotState(STATE_DEFLECTION);
                                            }
                                        }
                                        else if(ball.coords[1] <= 350)
                                        {
                                            if(ball.coords[0] >= -221 && ball.coords[0] <= 615)
                                            {
                                                deflectionType = 0;
                                                setShotState(STATE_DEFLECTION);
                                            }
                                        }
                                        else if(ball.coords[1] <= 360)
                                        {
                                            if(ball.coords[0] >= -221 && ball.coords[0] <= 615)
                                            {
                                                deflectionType = 1;
                                                setShotState(STATE_DEFLECTION);
                                            }
                                        }
                                        
                                    }
                                    else if(ball.coords[2] >= 1050 && ball.coords[2] <= 1150)
                                    {

                                        // check for goal here
                                        if(ball.coords[1] <= 320)
                                        {
                                            // The score rises before STATE_GOAL is entered, so
                                            // paint shows it straight away.
                                            if(ball.coords[0] >= -229 && ball.coords[0] <= 660)
                                            {
                                                score++;
                                                setShotState(STATE_GOAL);
                                            }
                                        }                                        
                                    }
                                }
                                else
                                {
                                    // The path ran out with no goal and no deflection, so the shot
                                    // is a miss.
                                    setShotState(STATE_CAMERA_ZOOMING);
                                }

                                // The ball frame grows with depth and is capped at 11. For
                                // example, z 230 gives frame 3, and any z from 825 on gives frame
                                // 11. It selects a 49 px cell of ballImage.
                                ballFrame = ball.coords[2]/75;

                                if(ballFrame >= 11)
                                {
                                    ballFrame = 11;
                                }

                                // After release the kicker steps on one frame every 4 ticks until
                                // frame 11, where it is no longer drawn.
                                if(playerFrame < 11)
                                {
                                    playerTicks++;

                                    if((playerTicks & 0x3) == 0)
                                    {
                                        playerTicks = 0;
                                        playerFrame++;
                                    }
                                }

                                // Reproject after any change above so paint draws this tick's
                                // position.
                                updateBallShadow();

                                break;
                            }

                            case STATE_DEFLECTION:
                            {


                                ballFrame = ball.coords[2]/75;

                                if(ballFrame >= 11)
                                {
                                    ballFrame = 11;
                                }

                                switch(deflectionType)
                                {
                                    // goalkeeper punch
                                    case 4:
                                    case 5:
                                    {
                                        // A sideways push advances 70 units per tick in x only,
                                        // with z unchanged. The height rides its short arc minus a
                                        // straight drop from launchHeight, and at the end of the
                                        // path that drop equals launchHeight, which leaves the
                                        // ball on the ground.
                                        flightProgress += 70;

                                        if(flightProgress < flightLength)
                                        {
                                            ball.coords[0] = launchX + ((flightProgress * Trig.cos(deflectAngle)) >>14);
                                            ball.coords[1] = launchY + ((peakHeight * Trig.sin((flightProgress * 180) / flightLength)) >>14) - (launchHeight*flightProgress/flightLength);

                                            //check goal
                                            checkGoalZone();

                                        }
                                        else
                                        {
                                            setShotState(STATE_CAMERA_ZOOMING);
                                        }
                                        break;
                                    }

                                    case 1:
                                    {
                                        // A lifted ball advances 45 units per tick, with
                                        // peakHeight growing 40 per tick so the arc keeps
                                        // climbing. It runs until 40 past flightLength.
                                        flightProgress += 45;
                                        peakHeight += 40;

                                        if(flightProgress < flightLength + 40)
                                        {
                                            ball.coords[0] = launchX + ((flightProgress * Trig.cos(aimAngle)) >>14);
                                            ball.coords[2] = launchZ + ((flightProgress * Trig.sin(aimAngle)) >>14);
                                            ball.coords[1] = launchY - (launchHeight*flightProgress/flightLength) + ((peakHeight * Trig.sin((flightProgress * 180) / flightLength)) >>14);
                                        }
                                        else
                                        {
                                            setShotState(STATE_CAMERA_ZOOMING);
                                        }

                                        break;
                                    }

                                    case 2:
                                    case 3:
                                    case 6:
                                    case 7:
                                    {
                                        // 35 units per tick. Post hits (types 2 and 3) move in x
                                        // and z and can still score; defender rebounds (types 6
                                        // and 7) move only in x.
                                        flightProgress += 35;

                                        if(flightProgress < flightLength)
                                        {
                                            //deflectangle is in degrees
                                            ball.coords[0] = launchX + ((flightProgress * Trig.cos(deflectAngle)) >>14);

                                           if(deflectionType < 4)
                                            {
                                               ball.coords[2] = launchZ + ((flightProgress * Trig.sin(deflectAngle)) >>14);
                                                checkGoalZone();
                                           }

                                            
                                            ball.coords[1] = launchY + ((peakHeight * Trig.sin((flightProgress * 180) / flightLength)) >>14) -(launchHeight*flightProgress/flightLength);

                                            

                                        }
                                        else
                                        {
                                            setShotState(STATE_CAMERA_ZOOMING);
                                        }

                                        break;
                                    }

                                    case 8: // goalie saved it..
                                    {
                                        // While the ball is held, the keeper's screen x sticks to
                                        // it, and progress serves as a timer: 2 per tick, so the
                                        // hold lasts 16 ticks before the result.
                                        goalieShadow.coords[0] = ballShadow.coords[0];
                                        flightProgress += 2;
                                        if(flightProgress > 30)
                                        {
                                            flightProgress = 0;
                                            setShotState(STATE_CAMERA_ZOOMING);
                                        }

                                        break;
                                    }

                                    case 0:
                                    {
                                        // A dropped ball takes its frame from depth / 100 instead
                                        // of / 75, so depth 950 gives frame 9.
                                        ballFrame = ball.coords[2]/100;

                                        if(ballFrame >= 11)
                                        {
                                            ballFrame = 11;
                                        }



                                        // The ball moves back toward the kicker at 25 units per
                                        // tick, with z falling. Its height follows sin(90..180)
                                        // from peakHeight down to 0; halfway it is sin(135), about
                                        // 0.71 of the start height.
                                        flightProgress += 25;

                                        if(flightProgress < flightLength)
                                        {
                                            ball.coords[0] = launchX + ((flightProgress * Trig.cos(aimAngle))>>14);
                                            ball.coords[2] = launchZ - ((flightProgress * Trig.sin(aimAngle))>>14);
                                            ball.coords[1] = ((peakHeight * Trig.sin(90+(90 * flightProgress) / flightLength)) >>14);
                                        }
                                        else
                                        {
                                            setShotState(STATE_CAMERA_ZOOMING);
                                        }

                                        break;
                                    }
                                }

                                // The kicker keeps stepping through his frames during a
                                // deflection.
                                if(playerFrame < 11)
                                {
                                    playerTicks++;

                                    if((playerTicks & 0x3) == 0)
                                    {
                                        playerTicks = 0;
                                        playerFrame++;
                                    }
                                }

                                updateBallShadow();
                                break;
                            }

                            case STATE_GOAL:
                            {
                                // The ball drops into the net faster each tick, by 6, 10, 14 and
                                // so on, until its height is below 5.
                                stateTimer += 4;
                                ball.coords[1] -= 2+stateTimer;

                                updateBallShadow();

                                if(ball.coords[1] < 5)
                                {
                                    setShotState(STATE_CAMERA_ZOOMING);
                                }

                                // kicker steps on
                                if(playerFrame < 11)
                                {
                                    playerTicks++;

                                    if((playerTicks & 0x3) == 0)
                                    {
                                        playerTicks = 0;
                                        playerFrame++;
                                    }
                                }

                                break;
                            }

                            case STATE_CAMERA_ZOOMING:
                            {
                                // The kicker is hidden on the result screen.
                                if(playerFrame < 11)
                                {
                                    playerFrame = 11;
                                }

                                if(pressedKey == KEY_FIRE)
                                {
                                    pressedKey = 0;
                                    // ballsLeft is counted only on fire, so it drops once per
                                    // shot; STATE_WAIT then checks it for the end of the level.
                                    ballsLeft--;

                                    if(goalScored)
                                    {
                                        midlet.stopPlayer(1);
                                    }
                                    else
                                    {
                                        midlet.stopPlayer(2);
                                    }

                                    setShotState(STATE_WAIT);
                                }
                                break;
                            }

                        }

                        break;
                    }

                    case GAME_PAUSE:
                    {
                        // Play resumes only after fire has set stateTimer to 0. The ball is reset
                        // and player 0 restarts.
                        if(stateTimer == 0)
                        {
                            gameState = GAME_PLAY;
                            setShotState(STATE_WAIT);
                            midlet.startPlayer(0);
                        }

                        break;
                    }

                    case GAME_COMPLETE:
                    {
                        stateTimer++;

                        // About 1.5 s at 30 ms per tick.
                        if(stateTimer >= 50)
                        {
                            loadTicks = 0;
                            gameState = GAME_PAUSE;
                            setShotState(gameState);
                        }
                        
                        break;
                    }

                    case STATE_INIT:
                    {
                        switch(menuPage)
                        {
                             case MENU_SPLASH:
                            {
                                // blinkTicks cycles 0..30 and selects one of the three LOADING dot
                                // patterns in paint.
                                blinkTicks++;

                                if(blinkTicks > 30)
                                {
                                    blinkTicks = 0;
                                }

                                loadTicks++;

                                // The splash stays for at least 80 ticks and until loading has
                                // finished. paint shows the logo for the first 40 of those ticks.
                                if(loadTicks > 80 && loadFinished)
                                {
                                    splashImage = null;
                                    loadTicks = 0;
                                    setMenuPage(MENU_MAIN);
                                }

                                break;
                            }

                            case GAME_LOADING:
                            {
                                loadTicks++;
                                blinkTicks++;

                                if(blinkTicks > 30)
                                {
                                    blinkTicks = 0;
                                }

                                // After at least 30 ticks, resetGame starts level 1 on the result
                                // panel.
                                if(loadTicks > 30 && loadFinished)
                                {
                                    resetGame();
                                }

                                break;
                            }
                        }

                        break;
                    }

                }

                // repaint only queues a paint, and the frame is drawn on the event thread.
                repaint();

                frameDuration = System.currentTimeMillis() - frameStartTime;

                // Sleeps out the rest of 30 ms; after a slow tick the next one runs at once.
                if(frameDuration < 30)
                {
                    Thread.sleep(30 - frameDuration);
                }
            }
            catch (Exception ex)
            {
               // An exception in a tick is printed, and the loop carries on with the next tick.
               System.out.println("erir on runnnnnnnnnnnnnnnnnn");

               ex.printStackTrace();

            }
        }
    }

    /**
     * Drives the blinking LOADING dots.
     */
    private byte blinkTicks;

    protected final void showNotify()
    {
    }

    /**
     * When the canvas is hidden during play, all three players stop and play drops to the in-game
     * menu, unless the result panel is up. Nothing changes on the splash and menu pages.
     */
    protected final void hideNotify()
    {
        if(gameState == STATE_INIT)
        {
            return;
        }
                
        midlet.stopPlayer(0);
        midlet.stopPlayer(1);
        midlet.stopPlayer(2);

        if(gameState != GAME_PAUSE)
        {
            gameState = GAME_MENU;
        }
    }

    /**
     * The goal test used by deflected balls, with the same bounds as the flight's goal zone.
     */
    private void checkGoalZone()
    {
        if(ball.coords[2] >= 1050 && ball.coords[2] <= 1150)
        {

            // check for goal here
            if(ball.coords[1] <= 320)
            {
                if(ball.coords[0] >= -229 && ball.coords[0] <= 660)
                {
                    score++;
                    setShotState(STATE_GOAL);
                }
            }
        }
    }

    private static void drawText(String text, Graphics g, int x, int y)
    {
        int xpos = x;
        int ypos = y;

        // getBytes uses the platform's default encoding. Bytes outside 33..126, other than space
        // and newline, are skipped.
        byte[] dataBytes = text.getBytes();

        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();

        for(int c = 0; c < dataBytes.length; c++)
        {
            int target = dataBytes[c] - 33;

            switch(dataBytes[c])
            {
                case '\n':
                {
                    ypos += 25;
                    xpos = x;

                    if(ypos > prevClipY + prevClipH)
                    {
                        // end of the line so stop drawing
                        c = dataBytes.length;
                    }
                    break;
                }

                case ' ':
                {
                    xpos += 9;
                    break;
                }
                default:
                {
                    if (dataBytes[c] > ' ' && dataBytes[c] <= '~')
                    {
                        // The clip is the glyph's width plus 5 px wide, and 25 px tall.
                        g.clipRect(xpos, ypos, charWidths[target] + 5, 25);
                        // Glyphs sit in columns of 16, 23 px wide and 25 px tall. Index 32 ('A',
                        // code 65) is column 2, row 0, so the font image is shifted 46 px left.
                        g.drawImage(fontImage, xpos - 23*(target>>4), ypos - 25*(target-((target>>4) << 4)), Graphics.TOP | Graphics.LEFT);

                        xpos += charWidths[dataBytes[c] - 33] + 3;
                    }
                    break;
                }
            }

            g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);

            if(ypos > prevClipY + prevClipH)
            {
                // end of the line so stop drawing
                break;
            }
        }
    }

    private int offsetX2;
    /**
     * Cell 0..11 of the ball strip, 49 px each, growing with depth.
     */
    private int ballFrame;
    /**
     * The predicted ball height at the keeper's line, set at release. The keeper's moves compare
     * it with height bands.
     */
    private int keeperLineHeight;
    /**
     * The height removed linearly over a deflection, so the ball reaches the ground at the end of
     * its path.
     */
    private int launchHeight;
    /**
     * How the ball left its path: 0 drops back, 1 lifted, 2 and 3 off a post, 4 and 5 pushed
     * aside, 6 and 7 off a defender, 8 caught.
     */
    private byte deflectionType;

    private int scrollOffset;
    /**
     * Defender frame 0..6 in 27 px cells. It rises as the ball passes depth 439.
     */
    private int defenderFrame;

    
    
    /**
     * Nothing is drawn until start has set gameThread. The Graphics is kept in a field for the
     * draw helpers, which are only called from within this paint.
     */
    public final void paint(Graphics g)
    {
        if(gameThread != null)
        {            
            graphics = g;

            // White first covers the whole canvas, including any margin around the translated
            // scene.
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            
            // From here on, drawing is in scene coordinates, clipped to the 360x640 area.
            g.translate(offsetX, offsetY);
            g.setClip(0, 0, gameWidth, gameHeight);


            // ********************************** init menu drawing
            if(gameState == STATE_INIT)
            {
                switch(menuPage)
                {
                    case MENU_SPLASH:
                    {
                        // The logo shows for the first 40 ticks, then the splash with LOADING and
                        // one to three dots chosen by blinkTicks.
                        if(loadTicks > 40)
                        {
                            g.drawImage(splashImage, gameWidth >> 1, gameHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

                            if(blinkTicks < 10)
                            {
                                drawText("LOADING.", g, (gameWidth - 91) >> 1, gameHeight - 100);
                            }
                            else if(blinkTicks < 20)
                            {
                                drawText("LOADING..", g, (gameWidth - 91) >> 1, gameHeight - 100);
                            }
                            else
                            {                                
                                drawText("LOADING...", g, (gameWidth - 91) >> 1, gameHeight - 100);
                            }
                        }
                        else
                        {
                            g.drawImage(logoImage, gameWidth >> 1, gameHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        }

                        break;
                    }

                    case MENU_MAIN: // Main menu
                    {
                        // Nothing is drawn until panelBackground exists, so the main page stays
                        // blank while its images load.
                        if(panelBackground != null)
                        {
                            g.drawImage(panelBackground, gameWidth >> 1, gameHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

                            // draw button game list
                            playButton.paint(g);
                            optionsButton.paint(g);
                            helpButton.paint(g);
                            aboutButton.paint(g);
                            exitButton.paint(g);
                        }

                        break;

                    }
                    case MENU_HELP:    // Help
                    {
                        g.drawImage(panelBackground, gameWidth >> 1, gameHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

                        drawText(helpText, g, (gameWidth - 340) >> 1, 160);
                            
                        backButton.paint(g);
                        break;
                    }

                    case MENU_OPTIONS:    // Options
                    {
                        g.drawImage(panelBackground, gameWidth >> 1, gameHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

                       // The rows at y 270 and 345 match the 271..316 and 346..391 touch bands in
                       // pointerPressed.
                       if(midlet.setting[0] > 0)
                        {
                            // sound identifier 0 means it is turned off
                            g.drawImage(soundToggles[1], (gameWidth - 203) >> 1, (gameHeight >> 1) - 50, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(soundToggles[0], (gameWidth - 203) >> 1, (gameHeight >> 1) - 50, Graphics.TOP | Graphics.LEFT);
                        }

                        if(midlet.setting[1] > 0)
                        {
                            g.drawImage(vibrateToggles[1], (gameWidth - 203) >> 1, (gameHeight >> 1) - 50 + 75, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(vibrateToggles[0], (gameWidth - 203) >> 1, (gameHeight >> 1) - 50 + 75, Graphics.TOP | Graphics.LEFT);
                        }

                        backButton.paint(g);
                        break;

                    }
                    case MENU_ABOUT:    // About, Logo
                    {
                        g.drawImage(panelBackground, gameWidth >> 1, gameHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

                        drawText("Version 1.0", g, (gameWidth - 112)>>1, 180);
                        drawText("Developed by", g, (gameWidth - 143)>>1, 205);

                        g.drawImage(logoImage, gameWidth >> 1, (gameHeight >> 1) + 50, Graphics.VCENTER | Graphics.HCENTER);

                        backButton.paint(g);

                        break;
                    }

                    case GAME_LOADING:
                    {

                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                        if(blinkTicks < 10)
                        {
                            drawText("LOADING.", g, (gameWidth - 91) >> 1, gameHeight - 40);
                        }
                        else if(blinkTicks < 20)
                        {
                            drawText("LOADING..", g, (gameWidth - 91) >> 1, gameHeight - 40);
                        }
                        else
                        {
                            drawText("LOADING...", g, (gameWidth - 91) >> 1, gameHeight - 40);
                        }

                        break;
                    }
                }
            //******************** end init menu drawing
            }
            else
            {
                // The draw order builds depth: background, scoreboard, home icon, score and ads,
                // then goal, keeper, defenders and ball. Later layers redraw the goal, keeper or
                // defenders over the ball when it is at or behind the goal line.
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                g.drawImage(scoreboardImage, gameWidth >> 1, 20, Graphics.TOP | Graphics.HCENTER);

                // The home icon sits at top right, where pointerPressed opens the menu from a
                // 100x100 corner.
                g.drawImage(midlet.imgHome, gameWidth - 12, 12, Graphics.TOP | Graphics.RIGHT);

                // drawScore puts the last digit at x 198 and the earlier digits to its left.
                drawScore(score, 198, 105);

                g.drawImage(adBoardImage, 4 - scrollOffset, 295, Graphics.TOP | Graphics.LEFT);
                g.drawImage(adBoardImage, 4 - scrollOffset + 200, 295, Graphics.TOP | Graphics.LEFT);
                g.drawImage(adBoardImage, 4 - scrollOffset + 402, 295, Graphics.TOP | Graphics.LEFT);

                g.drawImage(goalImage, gameWidth >> 1, 250, Graphics.TOP | Graphics.HCENTER);

                // draw goalie behind the ball
                if(ball.coords[2] < 1050)
                {
                   drawGoalie();
                }

                // draw defenders
                try
                {
                    drawDefenders();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                switch(shotState)
                {
                    case STATE_WAIT:
                    case STATE_POWER:
                    case STATE_RELEASING:
                    {
                        // Before the kick, the ground shadow sits 10 px below the ball. The ball
                        // cell is cut from the strip through a 49x49 clip centred on its
                        // projection.
                        g.drawImage(shadowImage, ballShadow.coords[0], ballShadow.coords[1]+10 , Graphics.VCENTER | Graphics.HCENTER);
                        g.setClip(ballShadow.coords[0]-25, ballShadow.coords[1]-25, 49, 49);
                        g.drawImage(ballImage, ballShadow.coords[0]-25-ballFrame*49, ballShadow.coords[1]-25, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    
                    case STATE_AIMING:
                    {
                        g.setClip(0, 0, gameWidth, gameHeight);

                        // The gauge hangs from y 479 above the ball, and the marker sits at arcX,
                        // arcY.
                        g.drawImage(aimGauge, gameWidth >> 1, 479, Graphics.TOP | Graphics.HCENTER);
                        g.drawImage(aimTarget, arcX, arcY, Graphics.VCENTER | Graphics.HCENTER);

                        g.setClip(ballShadow.coords[0]-25, ballShadow.coords[1]-25, 49, 49);
                        g.drawImage(ballImage, ballShadow.coords[0]-25-ballFrame*49, ballShadow.coords[1]-25, Graphics.TOP | Graphics.LEFT);

                        break;
                    }

                    

                    case STATE_FLIGHT:
                    {
                        g.setClip(ballShadow.coords[0]-25, ballShadow.coords[1]-25, 49, 49);
                        g.drawImage(ballImage, ballShadow.coords[0]-25-ballFrame*49, ballShadow.coords[1]-25, Graphics.TOP | Graphics.LEFT);

                        g.setClip(0, 0, gameWidth, gameHeight);

                        // compute the 3d pos
                        if(ball.coords[2] < 1050)
                        {
                            // The shadow is moved back down by the arc term that lifted the ball,
                            // so it stays near the ground beneath it. Past the goal line it is not
                            // drawn.
                            g.drawImage(flightShadowImage, ballShadow.coords[0]-12, ballShadow.coords[1] -12 + ((peakHeight * Trig.sin((flightProgress * 180) / flightLength)) >> 14), Graphics.TOP | Graphics.LEFT);
                        }
                        
                        break;
                    }

                    case STATE_DEFLECTION:
                    case STATE_GOAL:
                    {
                        g.setClip(ballShadow.coords[0]-25, ballShadow.coords[1]-25, 49, 49);
                        g.drawImage(ballImage, ballShadow.coords[0]-25-ballFrame*49, ballShadow.coords[1]-25, Graphics.TOP | Graphics.LEFT);

                        break;
                    }

                    case STATE_CAMERA_ZOOMING:
                    {
                        g.setClip(ballShadow.coords[0]-25, ballShadow.coords[1]-25, 49, 49);
                        g.drawImage(ballImage, ballShadow.coords[0]-25-ballFrame*49, ballShadow.coords[1]-25, Graphics.TOP | Graphics.LEFT);

                        g.setClip(0, 0, gameWidth, gameHeight);

                        // The banner reflects the result of the shot that just ended.
                        if(goalScored)
                        {
                            g.drawImage(scoredImage, gameWidth >> 1, 38, Graphics.TOP | Graphics.HCENTER);
                        }
                        else
                        {
                            g.drawImage(failImage, gameWidth >> 1, 37, Graphics.TOP | Graphics.HCENTER);
                        }

                        break;
                    }
                }

                g.setClip(0, 0, gameWidth, gameHeight);

                // draw goalie and defenders on top
                if(ball.coords[2] >= 1050 && ball.coords[2] <= 1150)
                {
                   drawGoalie();
                   drawDefenders();
                }

                // A ball beyond the goal, or a punched ball past half its arc, gets the goal,
                // keeper and defenders drawn over it.
                if(ball.coords[2] > 1150 || deflectionType == 1 && flightProgress > (flightLength + 40)>>1)
                {
                   g.drawImage(goalImage, gameWidth >> 1, 250, Graphics.TOP | Graphics.HCENTER);
                   drawGoalie();
                   drawDefenders();
                }

                g.setClip(0, 0, gameWidth, gameHeight);

                // kicker
                if(playerFrame < 11)
                {
                    // playerImage is a strip of 217 px frames, and frame playerFrame is shown above
                    // playerY.
                    g.setClip(playerX, playerY-259, 217, 259);
                    g.drawImage(playerImage, playerX-217*playerFrame, playerY-259, Graphics.TOP | Graphics.LEFT);
                }

                g.setClip(0, 0, gameWidth, gameHeight);

                // Balls left, with the last digit at x 212.
                drawBallCount(ballsLeft, 212, 147);
                
                g.drawImage(bottomBar, 0, gameHeight, Graphics.BOTTOM | Graphics.LEFT);

                // The wind and power HUD is hidden on the game over screen.
                if(gameState != GAME_OVER)
                {
                    g.drawImage(windIcon, 10, gameHeight-12, Graphics.BOTTOM | Graphics.LEFT);

                    // draw wind meter
                    for(int b = 0; b < 14; b++)
                    {
                        // There are 14 wind segments, 8 px apart. They stay empty while
                        // windStrength is -1.
                        g.drawImage(windBarEmpty, 15+(b<<3), gameHeight-16, Graphics.BOTTOM | Graphics.LEFT);

                        if(windStrength >= 0)
                        {
                            if(b < windStrength)
                            {
                                g.drawImage(windBarFull, 15+(b<<3), gameHeight-16, Graphics.BOTTOM | Graphics.LEFT);
                            }
                        }
                    }

                    // The arrow sits at x 14, 54 or 94 for windDirection -1, 0 or 1.
                    g.drawImage(windArrow, 54+windDirection*40, gameHeight-35, Graphics.BOTTOM | Graphics.LEFT);

                    g.drawImage(powerIcon, gameWidth - 10, gameHeight-12, Graphics.BOTTOM | Graphics.RIGHT);

                    // There are 12 power segments, 11 px apart, filled up to shotPower. None fill
                    // while shotPower is -1.
                    for(int b = 11; b >= 0; b--)
                    {
                        g.drawImage(powerBarEmpty, gameWidth-(5+powerIcon.getWidth())+b*11, gameHeight-15, Graphics.BOTTOM | Graphics.LEFT);

                        if(shotPower >= 0)
                        {
                           if(b <= shotPower)
                           {
                               g.drawImage(powerBarFull, gameWidth-(5+powerIcon.getWidth())+b*11, gameHeight-15, Graphics.BOTTOM | Graphics.LEFT);
                           }

                        }
                    }
                }

                g.setClip(0, 0, gameWidth, gameHeight);

                switch(gameState)
                {
                    case GAME_PLAY:
                    {
                        // After a shot, the defenders are drawn once more over the ball, together
                        // with the fire prompt.
                        if(shotState == STATE_CAMERA_ZOOMING)
                        {
                            drawDefenders();
                            g.drawImage(pressFireImage, gameWidth >> 1, 400, Graphics.TOP | Graphics.HCENTER);

                        }

                        break;
                    }

                    case GAME_MENU: // menu
                    {
                        // The panel is drawn from two clipped copies. The top part comes from a
                        // copy centred at y 277 and the rest from one centred at y 357, so the
                        // panel is 80 px taller than one copy.
                        g.setClip(0, 0, gameWidth, (gameHeight >> 1) + 50);
                        g.drawImage(menuBackground, gameWidth >> 1, (gameHeight >> 1) - 43, Graphics.VCENTER |  Graphics.HCENTER);

                        g.setClip(0, 328, gameWidth, 300);
                        g.drawImage(menuBackground, gameWidth >> 1, (gameHeight >> 1) + 37, Graphics.VCENTER |  Graphics.HCENTER);

                        g.setClip(0, 0, gameWidth, gameHeight);

                        // Rows at y 216, 271, 326 and 381 match the 214..259, 269..314, 324..369
                        // and 379..424 touch bands in pointerPressed.
                        g.drawImage(resumeImage, (gameWidth - 203) >> 1, (gameHeight >> 1) - 104, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(mainMenuImage, (gameWidth - 203) >> 1, (gameHeight >> 1) - 104 + 55, Graphics.TOP | Graphics.LEFT);

                        if(midlet.setting[0] > 0)
                        {
                            // sound identifier 0 means it is turned off
                            g.drawImage(soundToggles[1], (gameWidth - 203) >> 1, (gameHeight >> 1) - 104 + 110, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(soundToggles[0], (gameWidth - 203) >> 1, (gameHeight >> 1) - 104 + 110, Graphics.TOP | Graphics.LEFT);
                        }

                        if(midlet.setting[1] > 0)
                        {
                            g.drawImage(vibrateToggles[1], (gameWidth - 203) >> 1, (gameHeight >> 1) - 104 + 165, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(vibrateToggles[0], (gameWidth - 203) >> 1, (gameHeight >> 1) - 104 + 165, Graphics.TOP | Graphics.LEFT);
                        }

                        break;
                    }

                    case GAME_OVER: // game over state
                    {
                        g.drawImage(tryAgainImage, gameWidth >> 1, 410, Graphics.TOP | Graphics.HCENTER);

                        g.drawImage(yesImage, 10, gameHeight-10, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(noImage, gameWidth - 10, gameHeight-10, Graphics.BOTTOM | Graphics.RIGHT);

                        break;
                    }

                    case GAME_PAUSE:    // game pause state
                    {
                        // display level information, and goal information
                        g.setClip(0, 0, gameWidth, gameHeight);

                        g.drawImage(resultPanel, gameWidth >> 1, gameHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

                        int h = resultBadge.getHeight();
                        int w = resultBadge.getWidth();

                        // Targets per level, matching the advanceLevel thresholds, with level 5
                        // reusing 18. goals[level - 1] needs level 1..5.
                        byte[] goals = new byte[]{6,10,15,18,18};

                        for(int b = 0; b < 3; b++)
                        {
                            // Each pass shows one 20 px slice of resultBadge. The clip moves down
                            // 40 per row while the image moves down only 20, so row b shows image
                            // rows 20b..20b+19 at y base + 40b.
                            g.setClip((gameWidth - w - 40-10)>>1, ((gameHeight - h - 30)>>1)+b*40, w, 20);
                            g.drawImage(resultBadge, (gameWidth - w - 40-10)>>1, ((gameHeight - h - 30)>>1)-b*20+b*40, Graphics.TOP | Graphics.LEFT);
                        }

                        g.setClip(0, 0, gameWidth, gameHeight);
                        // The three numbers are the level, the balls left and the goal target,
                        // each right-aligned by drawBallCount.
                        drawBallCount(level, gameWidth - w + 40 - 20, ((gameHeight - h - 30)>>1) - 2 );
                        drawBallCount(ballsLeft, gameWidth - w + 40 - 20, ((gameHeight - h - 30)>>1) + 40 + 3 );
                        drawBallCount(goals[level - 1], gameWidth - w + 40 - 20, ((gameHeight - h - 30)>>1) + 40 + 40 );


                        break;
                    }

                    case GAME_COMPLETE: // game complete
                    {
                        g.drawImage(gameCompleteImage, gameWidth >> 1, (gameHeight >> 1) + 100, Graphics.VCENTER | Graphics.HCENTER);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws the keeper's current frame at goalieShadow through a clip the size of one frame, with
     * his feet on the projected point. Each mode has its own strip and frame size, from 30x74 in
     * mode 5 to 161x79 in mode 3. Modes 2, 3 and 6 face one way or the other by comparing aimAngle
     * with keeperAngle. A mirrored strip counts frames from its far end (13, 12 or 9 minus
     * animFrame), with the clip on the other side of the point.
     */
    private void drawGoalie()
    {
        switch(goalieMode)
        {
            case 0:
            {
                graphics.setClip(goalieShadow.coords[0]-22,goalieShadow.coords[1]-64,44,64);
                // Shifting the sprite left by animFrame * 44 brings that frame under the fixed
                // clip.
                goalieSprites[goalieMode].setPosition(goalieShadow.coords[0]-22-animFrame*44,goalieShadow.coords[1]-64);
                goalieSprites[goalieMode].paint(graphics);
                graphics.setClip(0, 0, gameWidth, gameHeight);

                break;
            }

            case 1:
            {
                graphics.setClip(goalieShadow.coords[0]-18,goalieShadow.coords[1]-98,36,98);
                goalieSprites[goalieMode].setPosition(goalieShadow.coords[0]-18-animFrame*36,goalieShadow.coords[1]-98);
                goalieSprites[goalieMode].paint(graphics);
                graphics.setClip(0, 0, gameWidth, gameHeight);

                break;
            }

            case 2:
            {
                if(aimAngle > keeperAngle)
                {
                   //position is to the right
                    graphics.setClip(goalieShadow.coords[0]-113-13,goalieShadow.coords[1]-75,146,75);
                    // setTransform stays on the sprite for later draws, so each branch sets it
                    // explicitly.
                    goalieSprites[goalieMode].setTransform(Sprite.TRANS_NONE);
                    goalieSprites[goalieMode].setPosition(goalieShadow.coords[0]-113-13-animFrame*146,goalieShadow.coords[1]-75);
                    goalieSprites[goalieMode].paint(graphics);
                }
                else
                {
                    graphics.setClip(goalieShadow.coords[0]-3-13,goalieShadow.coords[1]-75,146,75);
                    goalieSprites[goalieMode].setTransform(Sprite.TRANS_MIRROR);
                    goalieSprites[goalieMode].setPosition(goalieShadow.coords[0]-3-13-(13-animFrame)*146,goalieShadow.coords[1]-75);
                    goalieSprites[goalieMode].paint(graphics);
                }
                graphics.setClip(0, 0, gameWidth, gameHeight);
                break;
            }

            case 3:
            {
                if(aimAngle > keeperAngle)
                {
                   //position is to the right
                    graphics.setClip(goalieShadow.coords[0]-134,goalieShadow.coords[1]-79,161,79);
                    goalieSprites[goalieMode].setTransform(Sprite.TRANS_NONE);
                    goalieSprites[goalieMode].setPosition(goalieShadow.coords[0]-134-animFrame*161,goalieShadow.coords[1]-79);
                    goalieSprites[goalieMode].paint(graphics);
                }
                else
                {
                    try
                    {
                        graphics.setClip(goalieShadow.coords[0]-28,goalieShadow.coords[1]-79,161,79);
                        goalieSprites[goalieMode].setTransform(Sprite.TRANS_MIRROR);
                        goalieSprites[goalieMode].setPosition(goalieShadow.coords[0]-28-(12-animFrame)*161,goalieShadow.coords[1]-79);
                        goalieSprites[goalieMode].paint(graphics);
                    }
                    catch(Exception ex)
                    {
                    }
                }

                graphics.setClip(0, 0, gameWidth, gameHeight);
                break;
            }

            case 4:
            {
                graphics.setClip(goalieShadow.coords[0]-20,goalieShadow.coords[1]-66,41,66);
                goalieSprites[goalieMode].setPosition(goalieShadow.coords[0]-20-animFrame*41,goalieShadow.coords[1]-66);
                goalieSprites[goalieMode].paint(graphics);
                graphics.setClip(0, 0, gameWidth, gameHeight);
                break;
            }
            case 5:
            {
                // goal keeper jump in between
                graphics.setClip(goalieShadow.coords[0]-15,goalieShadow.coords[1]-74,30,74);
                goalieSprites[goalieMode].setPosition(goalieShadow.coords[0]-15-animFrame*30,goalieShadow.coords[1]-74);
                goalieSprites[goalieMode].paint(graphics);
                graphics.setClip(0, 0, gameWidth, gameHeight);
                break;
            }
            case 6:
            {
                if(aimAngle > keeperAngle)
                {
                   //position is to the right

                   graphics.setClip(goalieShadow.coords[0]-20,goalieShadow.coords[1]-62,33,62);
                    goalieSprites[goalieMode].setTransform(Sprite.TRANS_NONE);
                    goalieSprites[goalieMode].setPosition(goalieShadow.coords[0]-20-animFrame*33,goalieShadow.coords[1]-62);
                    goalieSprites[goalieMode].paint(graphics);
                    graphics.setClip(0, 0, gameWidth, gameHeight);
                }
                else
                {
                    graphics.setClip(goalieShadow.coords[0]-16,goalieShadow.coords[1]-62,33,62);
                    goalieSprites[goalieMode].setTransform(Sprite.TRANS_MIRROR);
                    goalieSprites[goalieMode].setPosition(goalieShadow.coords[0]-16-(9-animFrame)*33,goalieShadow.coords[1]-62);
                    goalieSprites[goalieMode].paint(graphics);
                    graphics.setClip(0, 0, gameWidth, gameHeight);
                }
                // walking to the sides left or right
                break;
            }
        }
    }

    /**
     * Nothing is drawn on level 1, where defenders may be unset. The frame comes from
     * defenderFrame, in 27 px cells, and the third defender appears only on level 4.
     */
    private void drawDefenders()
    {
        if(level > 1)
        {
            // main position for defender
            graphics.setClip(defenderShadows[0].coords[0], defenderShadows[0].coords[1]-80, 27, 80);
            // Each defender is anchored at the bottom, on the projected feet, and frame
            // defenderFrame is cut from the 27 px strip.
            graphics.drawImage(defenderImage, defenderShadows[0].coords[0]-defenderFrame*27, defenderShadows[0].coords[1], Graphics.BOTTOM | Graphics.LEFT);

            graphics.setClip(defenderShadows[1].coords[0], defenderShadows[1].coords[1]-80, 27, 80);
            graphics.drawImage(defenderImage, defenderShadows[1].coords[0]-defenderFrame*27, defenderShadows[1].coords[1], Graphics.BOTTOM | Graphics.LEFT);

            // level 4 only
            if(level == 4)
            {
                // position 3 defender
                graphics.setClip(defenderShadows[2].coords[0], defenderShadows[2].coords[1]-80, 27, 80);
                graphics.drawImage(defenderImage, defenderShadows[2].coords[0]-defenderFrame*27, defenderShadows[2].coords[1], Graphics.BOTTOM | Graphics.LEFT);
            }
        }


        graphics.setClip(0, 0, gameWidth, gameHeight);
    }

    /**
     * Draws a non-negative number from right to left, starting at x: the last digit at x and each
     * earlier digit 21 px further left, using 18 px cells of the horizontal scoreDigits strip. The
     * do-while draws a single 0 for zero; 12 puts 2 at x and 1 at x - 21.
     */
    private void drawScore(int score, int x, int y)
    {
        int value;

        do
        {
            value = (score % 10);

            graphics.setClip(x, y, 18, 19);
            graphics.drawImage(scoreDigits, x-value*18, y, Graphics.TOP | Graphics.LEFT);

            score/=10;
            x -= 21;
        }while(score != 0);

        graphics.setClip(0, 0, gameWidth, gameHeight);
    }

    /**
     * The same layout with digitsLarge, whose digits are stacked vertically in 22 px rows,
     * stepping 17 px left per digit. 25 shows 5 at x and 2 at x - 17.
     */
    private void drawBallCount(int ballCount, int x, int y)
    {
        int value;

        do
        {
            value = (ballCount % 10);

            graphics.setClip(x, y, 15, 22);
            graphics.drawImage(digitsLarge, x, y-value*22, Graphics.TOP | Graphics.LEFT);

            ballCount/=10;
            x -= 17;
        }while(ballCount != 0);

        graphics.setClip(0, 0, gameWidth, gameHeight);
    }

    /**
     * The latest key action for the tick loop, or 0 when there is none. Keys, touches and releases
     * write it from the event thread.
     */
    private byte pressedKey;
    /**
     * Raw key codes that are compared against for the two soft keys.
     */
    private int leftSoftKey = -6;
    private int rightSoftKey = -7;

    /**
     * Maps raw key codes to actions. Soft keys switch gameState directly, the number keys 2, 8, 4,
     * 6 and 5 set pressedKey for the tick loop, and other keys with a game action (the arrows and
     * fire) come back through this method as the matching number key. Key 5 also acts at once on
     * the result panel and the game over screen.
     */
    protected final void keyPressed(int keyPressed)
    {
        if(keyPressed == leftSoftKey)
        {
            switch(gameState)
            {
                case GAME_PLAY:
                {
                    break;
                }

                case GAME_MENU: // play from menu
                {
                    // The left soft key resumes play from the in-game menu.
                    gameState = GAME_PLAY;
                }

                case GAME_OVER:
                {

                    break;
                }
            }
        }
        else if(keyPressed == rightSoftKey)
        {
            switch(gameState)
            {
                case GAME_PLAY:
                {
                    // The right soft key opens the in-game menu from play, and the top-right touch
                    // area also ends up here.
                    gameState = GAME_MENU;
                    break;
                }

                case GAME_MENU:
                {
                    break;
                }

                case GAME_OVER:
                {

                    break;
                }
            }
        }
        else if(keyPressed == KEY_NUM2)
        {
            pressedKey = KEY_UP;
        }
        else if(keyPressed == KEY_NUM8)
        {
            pressedKey = KEY_DOWN;
        }
        else if(keyPressed == KEY_NUM4)
        {
            pressedKey = KEY_LEFT;
        }
        else if(keyPressed == KEY_NUM6)
        {
            pressedKey = KEY_RIGHT;
        }
        else if(keyPressed == KEY_NUM5)
        {
            if(gameState == GAME_PAUSE)
            {
                // Clearing stateTimer is what lets GAME_PAUSE resume on the next tick.
                stateTimer = 0;
            }
            else if(gameState == GAME_OVER)
            {
                // Play restarts at the level setShotState already chose, with the balls refilled.
                gameState = GAME_PLAY;
            }
            else if(gameState == 5)
            {
                stateTimer = 50;
            }

            // This is set in every case, so after a resume the same press, if still held, can also
            // start aiming.
            pressedKey = KEY_FIRE;
        }
        else if(keyPressed == KEY_NUM1)
        {
            // not used
        }
        else if(keyPressed == KEY_NUM7)
        {
            // not used
        }
        else if(keyPressed == KEY_STAR)
        {
            // Each press adds one goal to the current level's score.
            score++;
        }
        else
        {
            // getGameAction maps device keys; each recognised action recurses once as its number
            // key.
            switch(getGameAction(keyPressed))
            {
                case UP:
                {
                    keyPressed(KEY_NUM2);
                    break;
                }
                case DOWN:
                {
                    keyPressed(KEY_NUM8);
                    break;
                }
                case RIGHT:
                {
                    keyPressed(KEY_NUM6);
                    break;
                }
                case LEFT:
                {
                    keyPressed(KEY_NUM4);
                    break;
                }
                case FIRE:
                {
                    keyPressed(KEY_NUM5);
                    break;
                }
            }
        }
    }

    /**
     * Any release clears the pending action, so a press acts only if a tick reads it before the
     * key comes up.
     */
    public final void keyReleased(int keyReleased)
    {
        pressedKey = 0;
    }

    /**
     * Starts a new game at level 1. It resets the HUD, kicker and score, stores level 1 in the
     * midlet, and shows the result panel (GAME_PAUSE) for a 10-ball level with a target of 6. The
     * shot stays in STATE_IDLE until fire resumes play and the GAME_PAUSE tick sets STATE_WAIT.
     */
    private void resetGame()
    {
        midlet.level = 1;
        midlet.setHighScore();

        shotPower = -1;
        windStrength = -1;
        arcAngle = 270;
        playerX = 148;
        playerY = 575;

        playerFrame = 11;

        score = 0;

        // ballsLeft 0 and score 0 make advanceLevel keep level 1 and refill to 10 balls.
        ballsLeft = 0;

        keeperTrigger = -1;

        level = 1;
        midlet.level = 1;

        gameState =  GAME_PAUSE;
        // Written directly, not through setShotState, so none of the STATE_WAIT reset runs yet.
        shotState = STATE_IDLE;

        advanceLevel();
        setupLevel();

        stateTimer = 300;
    }

    /**
     * Handles touches in scene coordinates according to gameState. Menu presses are tested here
     * but acted on at release; in-game menu rows and overlay buttons act at once; taps left or
     * right of the aim arc step the aim; and most other taps during play act as the fire key. An
     * exception is printed and the touch is dropped.
     */
    protected final void pointerPressed(int x, int y)
    {
        // Touches come in canvas coordinates; the scene is drawn shifted by the offsets.
        x -= offsetX;
        y -= offsetY;
        try
        {
            if(gameState == STATE_INIT)
            {
                //**************** init events here
                switch(menuPage)
                {
                    case MENU_MAIN:
                    {
                        boolean played = false;
                        boolean option = false;
                        boolean help = false;
                        boolean about = false;
                        boolean exit = false;

                        // Presses only test the buttons; the page switch happens in
                        // pointerReleased through click.
                        if(playButton.contains(x, y))
                        {
                            played = true;
                        }
                        else if(optionsButton.contains(x, y))
                        {
                            option = true;
                        }
                        else if(helpButton.contains(x, y))
                        {
                            help = true;
                        }
                        else if(aboutButton.contains(x, y))
                        {
                            about = true;
                        }
                        else
                        {
                            exit = exitButton.contains(x, y);
                        }

                        break;
                    }

                    case MENU_HELP:    // Help
                    {
                        backButton.contains(x, y);

                        break;
                    }

                    case MENU_OPTIONS:    // Options
                    {
                       // The options rows span the 203 px panel width. The 271..316 band toggles
                       // sound, 346..391 toggles vibration, and setSettings is called afterwards.
                       if(x > ((gameWidth-203)>>1) && x < ((gameWidth-203)>>1)+203)
                       {
                            if(y > 271 && y < 316)
                            {
                                if(midlet.setting[0] == 0)
                                {
                                    midlet.setting[0] = 1;
                                }
                                else
                                {
                                    midlet.setting[0] = 0;
                                }
                            }
                            else if(y > 346 && y < 391)
                            {
                                if(midlet.setting[1] == 0)
                                {
                                    midlet.setting[1] = 1;
                                }
                                else
                                {
                                    midlet.setting[1] = 0;
                                }
                            }
                            midlet.setSettings();
                        }

                        backButton.contains(x, y);

                        break;

                    }

                    case MENU_ABOUT:    // About, Logo
                    {
                        backButton.contains(x, y);
                        break;
                    }
                    
                }

                return;
                //******************** end events
            }
            else if(gameState == GAME_MENU)
            {
                // The in-game menu rows are resume, main menu, sound and vibrate, each 45 px tall.
                if(x > ((gameWidth-203)>>1) && x < ((gameWidth-203)>>1)+203)
                {
                    if(y> 214 && y < 259)
                    {
                        gameState = GAME_PLAY;
                        return;
                    }
                    else if(y> 269 && y < 314)
                    {
                        gameState = STATE_INIT;
                        setMenuPage(MENU_MAIN);

                        return;
                    }
                    
                    else if(y> 324 && y < 369)
                    {
                        if(midlet.setting[0] == 0)
                        {
                            midlet.setting[0] = 1;
                        }
                        else
                        {
                            midlet.setting[0] = 0;
                        }
                        midlet.setSettings();

                        return;
                    }
                    else if(y> 379 && y < 424)
                    {
                        if(midlet.setting[1] == 0)
                        {
                            midlet.setting[1] = 1;
                        }
                        else
                        {
                            midlet.setting[1] = 0;
                        }
                        midlet.setSettings();

                        return;
                    }
                }
                else
                {
                    // Outside the panel, only the result screen reacts: the menu closes and the
                    // tap counts as fire.
                    if(shotState == STATE_CAMERA_ZOOMING)
                    {
                        gameState = GAME_PLAY;
                        keyPressed(KEY_NUM5);
                    }
                }

                return;
            }
            else if(gameState == GAME_PLAY && (shotState < STATE_FLIGHT || shotState >= STATE_CAMERA_ZOOMING))
            {
               // return to menu also
               if(x > (gameWidth-100) && x < gameWidth && y > 0  && y < 100)
               {
                    // The top-right 100x100 corner opens the menu, except while the ball is in
                    // flight, deflecting or scoring.
                    keyPressed(rightSoftKey);
                    return;
               }
            }

            if(gameState == GAME_OVER)
            {
                // Bottom-left 60x40 (yes) plays on through key 5; bottom-right 50x40 (no) returns
                // to the main menu.
                if(x > 0 && x < 60)
                {
                    if(y > (gameHeight-40) && y < gameHeight)
                    {
                        keyPressed(KEY_NUM5);
                    }
                }
                else if(x > gameWidth-50 && x < gameWidth)
                {
                    if(y > (gameHeight-40) && y < gameHeight)
                    {
                        gameState = STATE_INIT;
                        setMenuPage(MENU_MAIN);
                    }
                }

                return;
            }
            else if(gameState == GAME_PLAY && x > 0 && x < gameWidth && y > 0 && y < gameHeight-140 && shotState == STATE_AIMING)
            {
                // While aiming, taps above the bottom 140 px and more than 50 px left or right of
                // centre (x < 130 or x > 230) step the aim. Taps in the bottom 140 px fall through
                // to the final branch and confirm the aim.
                if(x > 0 && x < (gameWidth >> 1)-50)
                {
                    keyPressed(KEY_NUM4);
                }
                else if(x < gameWidth && x > (gameWidth >> 1) +50)
                {
                    keyPressed(KEY_NUM6);
                }
            }
            else if(gameState == GAME_PAUSE)
            {
               // On the result panel, the 55 px box at x 283..338, y 185..240 acts as fire.
               if(x > 283 && x < 338 && y > 185 && y < 240)
                {
                    keyPressed(KEY_NUM5);
                }
            }
            else if(gameState == GAME_COMPLETE)
            {
                // After 10 ticks of GAME_COMPLETE a tap returns to the main menu, as long as the
                // tick loop has not yet reached 50 and shown the panel.
                if(stateTimer > 10)
                {
                    gameState = STATE_INIT;
                    setMenuPage(MENU_MAIN);
                }
            }
            else
            {
                // Any other tap is the fire key, which, depending on the state, starts aiming,
                // sets the power, or continues after a shot.
                keyPressed(KEY_NUM5);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the pending action and, on menu pages, completes button presses through click: Play,
     * Help, About, Options and Exit on the main page, Back on the others.
     */
    protected final void pointerReleased(int x, int y)
    {
        x -= offsetX;
        y -= offsetY;
        pressedKey = 0;

        if(gameState == STATE_INIT)
        {
            switch(menuPage)
            {
                case MENU_MAIN:
                {
                    // The first Play goes through the loading page. Once playerImage is loaded, the
                    // game restarts directly, and unloadImages sends the next Play through loading
                    // again.
                    if(playButton.click(x, y))
                    {
                        if(playerImage == null)
                        {
                            loadTicks = 0;
                            blinkTicks = 0;                            
                            setMenuPage(GAME_LOADING);
                        }
                        else
                        {
                            resetGame();
                        }

                        return;
                    }
                    else if(helpButton.click(x, y))
                    {
                        // switch to help menu
                        setMenuPage(MENU_HELP);

                        return;
                    }
                    else if(aboutButton.click(x, y))
                    {
                        // switch to about menu
                        setMenuPage(MENU_ABOUT);

                        return;
                    }
                    else if(optionsButton.click(x, y))
                    {
                        // switch to options menu
                        setMenuPage(MENU_OPTIONS);

                        return;
                    }
                    else if(exitButton.click(x, y))
                    {
                        // exit the application
                        midlet.exit();
                        return;
                    }

                    break;
                }

                    
                case MENU_HELP:    // Help                    
                case MENU_OPTIONS:    // Options
                case MENU_ABOUT:    // About, Logo
                {
                    if(backButton.click(x, y))
                    {
                        setMenuPage(MENU_MAIN);
                    }
                    
                    break;
                }

               
            }

            return;
        }
    }

    /**
     * Dragging while aiming points the marker at the finger. arcAngle is the angle from the pivot
     * (180, 532) to the touch, clamped to 222..321, and the marker is placed exactly on that
     * angle.
     */
    protected final void pointerDragged(int x, int y)
    {
        x -= offsetX;
        y -= offsetY;
        if(gameState == STATE_INIT)
        {
            return;
        }

        if(shotState == STATE_AIMING)
        {
            arcAngle = Trig.angleBetween(gameWidth >> 1, 532, x, y);

            if(arcAngle < 222)
            {
                arcAngle = 222;
            }
            else if(arcAngle > 321)
            {
                arcAngle = 321;
            }

            arcX = (gameWidth >> 1) + ((45 * Trig.cos(arcAngle)) >> 14);
            arcY = 532 + ((45 * Trig.sin(arcAngle)) >> 14);
        }
    }

    /**
     * Centres the 360x640 scene in the new canvas size; 480x800 gives offsets 60 and 80. A smaller
     * canvas gives negative offsets and crops the scene.
     */
    protected final void sizeChanged(int w, int h)
    {
        canvasWidth = w;
        canvasHeight = h;
        offsetX = (canvasWidth - gameWidth)>>1;
        offsetY = (canvasHeight - gameHeight)>>1;
    }
}
