/*
 * Runs the whole shaving screen as one shared layer: it lays a grid of HairSpot tiles over a skin
 * background, turns finger strokes into hits on those tiles that cut hair and fire particle
 * bursts, and turns accelerometer shakes into regrowth. Each stroke or shake ends in saveState,
 * which pushes a JSON hair map onto ShaveState for undo and redo, and saveToDefaults writes that
 * map plus the undo list to a private file. init must create the singleton before scene() calls
 * setup. After that, touch and sensor callbacks share hairSpots, hairCount and the
 * newHairs/oldHairs lists.
 */
package com.lorroza.shaveme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@SuppressWarnings("unused")
public class GameLayer extends CCLayer {

	/*** INTERNAL CONSTANTS ***/
	
	private static final int LONG_EMITTER = 0;
	/**
	 * With LONG_EMITTER these index the emitter array of EMITTER_NUM entries. emitterConfig
	 * ignores any index outside 0 to EMITTER_NUM-1.
	 */
	private static final int SHORT_EMITTER = 1;
	private static final int BLOOD_EMITTER = 2;
	/**
	 * Passed as the particle capacity of each of the three particle systems.
	 */
	private static final int PARTICLE_NUM = 250;
	/**
	 * Caps how many tiles one shaveAreaAt call can queue. HD tablet builds also pass it to
	 * ShaveState.initForCapacity.
	 */
	private static final int MAX_SHAVE_TILES = 24;
	/**
	 * XML document read by loadInfoFromSite; its "paid" entry becomes marketUrl.
	 */
	private static final String SITE_URL = 
		"http://www.gamemaker.example/android/ShaveMeLinks.xml";

	/*** INTERNAL VARIABLES ***/
	
	private final int EMITTER_NUM = 3;
	
	/**
	 * Set by init and used for the save file, the vibrator service and starting browser intents,
	 * so init has to run before setup or any touch.
	 */
	private static Context mContext;

	/**
	 * Previous accelerometer sample; its component sum is compared with the current sum to measure
	 * shake speed.
	 */
	private float last_x; 
	private float last_y;
	private float last_z;

	/**
	 * Finger movement since the last handled move. It is zeroed on touch start and drives the
	 * emitter angle and speed.
	 */
	float lastX;
	float lastY;

	/**
	 * Starting at -1 lets the first blood hit vibrate at once and makes the first sensor sample
	 * pass the 50 ms throttle.
	 */
	private long lastVibrate = -1;
	private long lastUpdate = -1;
	
	/**
	 * While either popover is flagged open, isTouchValid rejects touches and shakes are ignored.
	 * The flag clears as soon as the close animation starts.
	 */
	boolean configDisplayed = false;
	boolean shaveKitDisplayed = false;
	/**
	 * Only used on non-HD builds, where the icons slide away during a stroke and return on
	 * release.
	 */
	private boolean iconsDisplayed;
	
	/**
	 * Filled from the site XML; upgradeClick falls back to a default address when it is null or
	 * empty.
	 */
	protected String marketUrl;
	
	/**
	 * newHairs holds the tile indices hit during the current touch event and oldHairs those of the
	 * previous one. Spots that drop out of newHairs get their shaver ids removed.
	 */
	ArrayList<Integer> newHairs;
	ArrayList<Integer> oldHairs;

	/**
	 * Sprite sheet that holds the hair sprites, cursors, bars and HD skin tiles. setup also hands
	 * it to ShaveCursor and HairSpot.
	 */
	CCSpriteSheet sheet = null;
	Random random = null;
	CCParticleSystem[] emitter = new CCParticleSystem[EMITTER_NUM];

	/**
	 * Grid spacing; odd rows are shifted left by halfSize.width.
	 */
	CGSize tileSize;
	CGSize halfSize;
	/**
	 * hairOffset is the grid origin, and touchOffset is added when a touch point is mapped back to
	 * a tile.
	 */
	CGPoint touchOffset;
	CGPoint hairOffset;
	/**
	 * Areas where touches are not turned into shaving; a bar that is absent gets a zero-size rect.
	 */
	CGRect menuBarTopRect;
	CGRect menuBarBottomRect;

	/**
	 * Lifetime counts of help displays, loaded from and saved to SaveDataHandler.
	 */
	int shakeHelpCount;
	int touchHelpCount;
	boolean hasShownShakeHelp;
	
	/**
	 * Resting rotation of the help sprites; the 180 branch of each help method mirrors the
	 * slide-in to the left edge.
	 */
	float helpAngle;
	
	int hairWidth;
	int hairHeight;
	int shakeHelpThreshold;
	int hairsInRow;
	int hairsInCol;
	int hairNum;
	/**
	 * Sum of hair strengths over all spots, counting LONG 4, MEDIUM 3, SHORT 2, STUBBLE 1 and
	 * other states 0. Shake help compares it with shakeHelpThreshold.
	 */
	private int hairCount;
	float totalRows;
	float totalColumns;
	float hairScale;
	/**
	 * Indexed row * hairWidth + column, so index 25 with 24 columns is column 1 of row 1.
	 */
	HairSpot[] hairSpots;

	CCSprite shakeHelp; // Shake to Grow!
	CCSprite touchHelp;

	/**
	 * shaveNum is the count of entries in the parallel shaveTiles and shavePixels lists, rebuilt
	 * for each shaveAreaAt call.
	 */
	int shaveNum;
	ArrayList<CGPoint> shaveTiles;
	ArrayList<CGPoint> shavePixels;

	// ShavingKit
	ShaveKitLayer shaveKit = null;
	
	// ConfigMenu
	ConfigLayer config = null;

	/**
	 * deviceRotation is the raw tilt angle in degrees; deviceOrientation is snapped to 0, 90, 180
	 * or 270.
	 */
	private float deviceRotation;
	private float deviceOrientation;
	
	/**
	 * Holds at most one cursor, because ccTouchesBegan returns before adding when the list is not
	 * empty.
	 */
	ArrayList<ShaveCursor> shaveCursors;
	ArrayList<CCSprite> skins;
	
	/**
	 * Accumulated shake intensity; onShake turns it into regrowth and resets it.
	 */
	private int shakeCount;
	
	// Buttons
	MenuItemMeta menuIcon;
	MenuItemMeta shavingKitIcon;
	MenuItemMeta undoItem;
	MenuItemMeta redoItem;
	MenuItemMeta shakeOn;
	MenuItemMeta shakeOff;
	MenuItemMeta upgradeIcon;
	
	boolean multiTouch;
	
	/*** INTERNAL STATIC ***/
	
	private static GameLayer sharedGame = null;
	/**
	 * True once a hair map has been applied or defaults created. It gates saveToDefaults and the
	 * pause and resume handlers, so an unloaded grid never overwrites the save.
	 */
	private static boolean loaded = false;
	
	/*** INTERNAL METHODS ***/

	protected GameLayer() {
		// Only one instance may exist; init clears sharedGame before constructing a new one.
		if (sharedGame != null) {
			throw new Error("GameLayer already initialized");
		}
	}
	
	/**
	 * Works on the instance created by init and runs setup on it, so each scene() call after one
	 * init builds the same layer's contents again.
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();
	    
		GameLayer game = GameLayer.game();
		game.setup();
		scene.addChild(game);
		
		return scene;
	}
	
	public static GameLayer game() {
		return sharedGame;
	}
	
	/**
	 * Any previous layer is cleaned up and dropped before the new one is made, and loaded is reset
	 * so nothing saves until setup loads a map.
	 */
	public static void init(Context context) {
		mContext = context;
		HairSpot.configure();
		if (sharedGame != null) {
			sharedGame.cleanup();
			sharedGame = null;
		}
		loaded = false;
		sharedGame = new GameLayer();
	}
	
	/**
	 * Builds everything in a fixed order. Grid sizes come first because the sprite sheet capacity
	 * depends on hairNum. Spots and emitters follow, then bars and buttons. undoItem must exist
	 * before loadFromDefaults, which calls checkUndoProhibit, and input is enabled only at the
	 * end.
	 */
	public void setup() {
		hairCount = 0;
		random = new Random();
		deviceRotation = 0;
		deviceOrientation = 0;
		helpAngle = 0;
		multiTouch = false;
		iconsDisplayed = true;

    	shakeCount = 0;
    	
		newHairs = new ArrayList<Integer>();
		oldHairs = new ArrayList<Integer>();
		skins = new ArrayList<CCSprite>();
		
		float width = GameActivity.screenSize.width;
		float height = GameActivity.screenSize.height;
		float scaleX = GameActivity.screenScaleX;
		float scaleY = GameActivity.screenScaleY;

		// Height multiplier for the top bar; upgraded builds use 0, which removes the bar's height
		// from the grid calculation.
		float adScale = 1.15f; // !HD
		if (GameConfig.isHD()) {
			adScale = 1.35f; // HD
		}
		if (GameConfig.isUpgraded) {
			adScale = 0; // no ads
		}
		
		float menuScale;
		// Bottom bar scale, never below 1.3.
		if (scaleY < 1.3f) {
			menuScale = 1.3f;
		} else {
			menuScale = scaleY;
		}
		
		if (GameConfig.isHD()) {
			if (GameConfig.isTablet()) {
				// HD tablets pass MAX_SHAVE_TILES as the ShaveState capacity; every other
				// configuration passes 1.
				ShaveState.initForCapacity(MAX_SHAVE_TILES);
			} else {
				ShaveState.initForCapacity(1);
			}
			tileSize = CGSize.make(26, 26);
			halfSize = CGSize.make(tileSize.width/2, tileSize.height/2);
			hairWidth = (int) (width / tileSize.width) + 1;
			float hairHeightOffset = 64 * adScale + 64 * menuScale;
			// HD grid rows fill the height left between the top bar (64 * adScale) and the bottom
			// bar (64 * menuScale), plus one extra tile.
			hairHeight = (int) ((tileSize.height + height - hairHeightOffset) / tileSize.height);
			hairScale = 1;
			
			hairOffset = CGPoint.ccp(12, 64 * menuScale);
			touchOffset = CGPoint.ccp(14, -8);
		} else {
			ShaveState.initForCapacity(1);
			tileSize = CGSize.make(20, 20);
			halfSize = CGSize.make(tileSize.width/2, tileSize.height/2);
			hairWidth = (int) (width / tileSize.width);
			float hairHeightOffset = 56 * adScale;
			// Example, non-HD 480x800 and not upgraded: hairWidth = 480/20 = 24, offset = 56*1.15
			// = 64.4, hairHeight = (20+800-64.4)/20 = 37.78, which truncates to 37.
			hairHeight = (int) ((tileSize.height + height - hairHeightOffset) / tileSize.height);
			hairScale = 1;
			
			hairOffset = CGPoint.ccp(20, 0);
			touchOffset = CGPoint.ccp(11, -6);
		}
		
		hairNum = hairWidth * hairHeight;
		// Each spot has at most strength 4, so the threshold is 40% of the full count. In the
		// 24x37 example, hairNum = 888 and the threshold is (int)(888*4*0.4) = 1420.
		shakeHelpThreshold = (int) (hairNum * 4 * 0.4f); // Shake to Grow
		
		// The sheet capacity is hairNum plus 64 extra slots for cursors, bars and skin tiles.
		if (GameConfig.isHD()) {
			// HD Graphics
			sheet = CCSpriteSheet.spriteSheet("Images/Hair/shaveMeHD.sheet.png", hairNum + 64);
		} else {
			sheet = CCSpriteSheet.spriteSheet("Images/Hair/shaveMe.sheet.png", hairNum + 64);
		}
		sheet.setScale(hairScale);
		sheet.setAnchorPoint(CGPoint.ccp(0, 0));
		sheet.setPosition(CGPoint.ccp(0, 0));
		addChild(sheet, 2);
		
		// HD skins are 256-pixel tiles; an 800x1280 screen needs ceil(3.125) * ceil(5) = 4 * 5 =
		// 20 of them.
		int skinsX = (int) Math.ceil(width / 256);
		int skinsY = (int) Math.ceil(height / 256);
		if (GameConfig.isHD()) {
			CCSpriteFrame spriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(GameConfig.getSkinTexture());
			CGRect frame = spriteFrame.getRect();
			
			for (int x=0; x<skinsX; x++) {
				for (int y=0; y<skinsY; y++) {
					CCSprite skin = CCSprite.sprite(sheet, frame);
					sheet.addChild(skin, 1);
					skin.setAnchorPoint(CGPoint.ccp(0, 0));
					skin.setPosition(CGPoint.ccp(x * 256, y * 256));
					skins.add(skin);
				}
			}
		} else {
			CCSprite skin = CCSprite.sprite(GameConfig.getSkinTexture());
			skin.setAnchorPoint(CGPoint.ccp(0, 0));
			skin.setPosition(CGPoint.ccp(0, 0));
			skin.setScaleX(scaleX);
			skin.setScaleY(scaleY);
			skins.add(skin);
			addChild(skin, 0);
		}
		
		shaveTiles = new ArrayList<CGPoint>();
		shavePixels = new ArrayList<CGPoint>();
		shaveCursors = new ArrayList<ShaveCursor>();
		
		ShaveCursor.sheet = sheet;
		HairSpot.sheet = sheet;
		
		hairSpots = new HairSpot[hairNum];

		// odd rows are shifted left by half a tile
		int i;
		// Places each spot. With hairWidth 24 and non-HD offsets, index 25 gives cx 1, cy 1 and
		// alt 1, so dx = 20 + 20 - 10 = 30 and dy = 0 + 20 = 20.
		for (i=hairNum-1; i>=0; i--) {
			int cx = i % hairWidth;
			int cy = i / hairWidth;

			int alt = (cy % 2);
			int dx = (int) (hairOffset.x + (cx * tileSize.width) + (-alt * halfSize.width));
			int dy = (int) (hairOffset.y + (cy * tileSize.height));
			
			hairSpots[i] = new HairSpot(dx, dy);
		}
		
		// The emitters stack in z order short 3, long 4, blood 5, all above the sheet at 2. Alias
		// texture parameters keep the particle pixels sharp.
		emitter[SHORT_EMITTER] = new Particles.ParticleShortHair(PARTICLE_NUM);
		emitter[SHORT_EMITTER].getTexture().setAliasTexParameters();
		addChild(emitter[SHORT_EMITTER], 3);
		
		emitter[LONG_EMITTER] = new Particles.ParticleLongHair(PARTICLE_NUM);
		emitter[LONG_EMITTER].getTexture().setAliasTexParameters();
		addChild(emitter[LONG_EMITTER], 4);
		
		emitter[BLOOD_EMITTER] = new Particles.ParticleBlood(PARTICLE_NUM);
		emitter[BLOOD_EMITTER].getTexture().setAliasTexParameters();
		addChild(emitter[BLOOD_EMITTER], 5);
		
		for (i=0; i<EMITTER_NUM; i++) {
			// Initial downward gravity; ccAccelerometerChanged replaces it with a tilt-based value
			// on each processed sample.
			emitter[i].setGravity(CGPoint.make(0, -255));
		}

     	// Adding the ad bar on the top
		CGRect frame;
		CCSprite menuBar;
		CCSprite adBar;
		if (GameConfig.isHD()) {
			// HD Graphics
			CCSpriteFrame spriteFrame = CCSpriteFrameCache.
				sharedSpriteFrameCache().getSpriteFrame("menuBarUpgrade.png");
			frame = spriteFrame.getRect();
			menuBar = CCSprite.sprite(sheet, frame);
			menuBar.setAnchorPoint(CGPoint.ccp(0, 0));
			// Pins the HD top bar to the screen top, scaled vertically by adScale.
			menuBar.setPosition(CGPoint.ccp(0, height - 64 * adScale));
			menuBar.setScaleX(scaleX);
			menuBar.setScaleY(adScale);
			sheet.addChild(menuBar, 20);

			if (GameConfig.isUpgraded) {
				menuBarTopRect = CGRect.make(0, 0, 0, 0);	
			} else {
				// The top exclusion rect matches the bar's scaled height; upgraded builds get a
				// zero rect so the whole top can be shaved.
				menuBarTopRect = CGRect.make(0, height - 64 * adScale, width, 64 * adScale);	
			}

			spriteFrame = CCSpriteFrameCache.
				sharedSpriteFrameCache().getSpriteFrame("adMob480x72.png");
			frame = spriteFrame.getRect();
			adBar = CCSprite.sprite(sheet, frame);
			adBar.setAnchorPoint(CGPoint.ccp(0, 0));
			if (GameConfig.isUpgraded) {
				adBar.setVisible(false);
			}
			sheet.addChild(adBar, 20);

			// Phone/Tablet
			if (GameConfig.isTablet()) {
				adBar.setPosition(CGPoint.ccp(56, height - 84));
			} else {
				if (GameConfig.isUpgraded) {
					menuBarTopRect = CGRect.make(0, 0, 0, 0);	
				} else {
					menuBarTopRect = CGRect.make(0, height - 64 * adScale, width, 64 * adScale);	
				}
				adBar.setPosition(CGPoint.ccp(-4, height - 84));
				adBar.setScaleX(width / 480);
				adBar.setScaleY(height / 800);
			}
			
		} else {
			CCSpriteFrame spriteFrame = CCSpriteFrameCache.
				sharedSpriteFrameCache().getSpriteFrame("menuBar.png");
			frame = spriteFrame.getRect();
			adBar = CCSprite.sprite(sheet, frame);
			adBar.setAnchorPoint(CGPoint.ccp(0, 0));
			// The non-HD top bar is 56 units high before scaling by adScale; with adScale 0 it
			// collapses.
			adBar.setPosition(CGPoint.ccp(0, height - 56 * adScale));
			adBar.setScaleX(scaleX);
			adBar.setScaleY(adScale);
			sheet.addChild(adBar, 20);
			
			if (GameConfig.isUpgraded) {
				menuBarTopRect = CGRect.make(0, 0, 0, 0);	
			} else {
				menuBarTopRect = CGRect.make(0, height - 56 * adScale, width, 56 * adScale);	
			}
		}

		// Adding the shaded box on the bottom
		if (GameConfig.isHD()) {
			frame = CCSpriteFrameCache.
				sharedSpriteFrameCache().getSpriteFrame("menuBarUpgrade.png").getRect();
			menuBar = CCSprite.sprite(sheet, frame);
			sheet.addChild(menuBar, 20);
		
			menuBar.setAnchorPoint(CGPoint.zero());
			menuBar.setPosition(CGPoint.zero());
			menuBar.setScaleX(scaleX);
			menuBar.setScaleY(menuScale);
			// Only HD builds have a bottom bar; its exclusion height is the frame height times
			// menuScale.
			menuBarBottomRect = CGRect.make(0, 0, width, frame.size.height * menuScale);
		} else {
			menuBarBottomRect = CGRect.make(0, 0, 0, 0);
		}

		// Icon x positions scale with screen width against a 600-wide layout; at 480 wide the
		// factor is 0.8, so the undo button sits at x 104.
		float iconScalePosition = width / 600;
		
		// Equipment Menu Button
		CCSprite shavingKitIconSprite = CCSprite.sprite("Images/UI/icon.shavingKit.png");
		shavingKitIcon = MenuItemMeta.item(shavingKitIconSprite, shavingKitIconSprite, 
			shavingKitIconSprite, this, "clickShavingKit");
		if (GameConfig.isHD()) {
			shavingKitIcon.setAnchor(CGPoint.ccp(50 * iconScalePosition, 40));
		} else {
			shavingKitIcon.setAnchor(CGPoint.ccp(40 * iconScalePosition, 30));
		}
		shavingKitIcon.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		
		// Menu Button
		CCSprite menuIconSprite = CCSprite.sprite("Images/UI/icon.menu.png");
		menuIcon = MenuItemMeta.item(menuIconSprite, menuIconSprite, 
			menuIconSprite, this, "clickConfig");
		if (GameConfig.isHD()) {
			menuIcon.setAnchor(CGPoint.ccp(GameActivity.screenSize.width - 50 * iconScalePosition, 40));			
		} else {
			menuIcon.setAnchor(CGPoint.ccp(GameActivity.screenSize.width - 40 * iconScalePosition, 30));
		}
		menuIcon.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		
		// Undo
		CCSprite undoItemSprite = CCSprite.sprite("Images/UI/button_undo.png");
		undoItem = MenuItemMeta.item(undoItemSprite, undoItemSprite, 
			undoItemSprite, this, "clickUndo");
		undoItem.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		undoItem.setAnchor(CGPoint.ccp(130 * iconScalePosition, 40));

		// Redo
		CCSprite redoItemSprite = CCSprite.sprite("Images/UI/button_redo.png");
		redoItem = MenuItemMeta.item(redoItemSprite, redoItemSprite, 
			redoItemSprite, this, "clickRedo");
		redoItem.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		redoItem.setAnchor(CGPoint.ccp(200 * iconScalePosition, 40));
		
		CCSprite shakeOnSprite = CCSprite.sprite("Images/UI/button_lockON.png");
		shakeOn = MenuItemMeta.item(shakeOnSprite, shakeOnSprite, 
			shakeOnSprite, this, "shakeClick");
		shakeOn.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		shakeOn.setAnchor(CGPoint.ccp(440 * iconScalePosition, 40));

		CCSprite shakeOffSprite = CCSprite.sprite("Images/UI/button_lockOFF.png");
		shakeOff = MenuItemMeta.item(shakeOffSprite, shakeOffSprite, 
			shakeOffSprite, this, "shakeClick");
		shakeOff.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		shakeOff.setAnchor(CGPoint.ccp(440 * iconScalePosition, 40));

		// Calling shakeClick with the button that matches the saved setting puts the button pair
		// into the right starting state.
		if (GameConfig.shakeEnabled) {
			shakeClick(shakeOn);
		} else {
			shakeClick(shakeOff);
		}
		
		CCMenu menu;
		// Tablets get undo, redo and both shake buttons; other devices get only the kit and menu
		// icons.
		if (GameConfig.isTablet()) {
			menu = CCMenu.menu(shavingKitIcon, undoItem, redoItem, shakeOn, shakeOff, menuIcon);
		} else {
			menu = CCMenu.menu(shavingKitIcon, menuIcon);
		}
		
		// upgradeIcon stays null on upgraded builds, which is why every later use checks it for
		// null.
		if (!GameConfig.isUpgraded) {
			CCSprite buttonUpgradeSprite = CCSprite.sprite("Images/UI/button_upgrade.png");
			upgradeIcon = MenuItemMeta.item(buttonUpgradeSprite, buttonUpgradeSprite, 
					buttonUpgradeSprite, this, "upgradeClick");
			upgradeIcon.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
			if (GameConfig.isHD()) {
				upgradeIcon.setAnchor(CGPoint.ccp(305 * iconScalePosition, 40));
			} else {
				upgradeIcon.setAnchor(CGPoint.ccp(305 * iconScalePosition, 30));
			}
			menu.addChild(upgradeIcon);
		}
		
		menu.setIsTouchEnabled(true);
	    addChild(menu, 22 );
	    menu.setAnchorPoint(CGPoint.zero());
	    menu.setPosition( CGPoint.zero() );
	    
		// Help System
	    if (GameConfig.isHD()) {
		    touchHelp = CCSprite.sprite("Images/UI/touchtoShave.png");
		    shakeHelp = CCSprite.sprite("Images/UI/shaketoGrow.png");
	    } else {
		    touchHelp = CCSprite.sprite("Images/UI/Text-Touch.png");
		    shakeHelp = CCSprite.sprite("Images/UI/Text-Shake.png");
	    }
	    addChild(touchHelp, 17);
	    addChild(shakeHelp, 16);
	    // Both help sprites start hidden at full opacity; showTouchHelp and showShakeHelp
	    // reposition them before each display.
	    shakeHelp.setAnchorPoint(CGPoint.ccp(1, 0.5f));
	    shakeHelp.setOpacity(255);
	    shakeHelp.setVisible(false);
	    shakeHelp.setScale(scaleX);
	    hasShownShakeHelp = false;
	    
	    touchHelp.setAnchorPoint(CGPoint.ccp(1, 0.5f));
	    if (GameConfig.isHD()) {
		    shakeHelp.setPosition(CGPoint.ccp(width, 0.5f * GameActivity.screenSize.height - 20 * GameActivity.screenScaleY));
		    touchHelp.setPosition(CGPoint.ccp(width, 0.5f * GameActivity.screenSize.height + 50 * GameActivity.screenScaleY));
	    } else {
		    shakeHelp.setPosition(CGPoint.ccp(width, 0.5f * GameActivity.screenSize.height - 20 * GameActivity.screenScaleY));
		    touchHelp.setPosition(CGPoint.ccp(width, 0.5f * GameActivity.screenSize.height + 10 * GameActivity.screenScaleY));
	    }
	    touchHelp.setOpacity(255);
	    touchHelp.setVisible(false);
	    touchHelp.setScaleX(scaleX);
	    touchHelp.setScaleY(scaleX);

	    // Persisted display counts, read before showTouchHelp so its limit of 10 applies across
	    // launches.
	    shakeHelpCount = SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_SHAKE_HELP, 0);
	    touchHelpCount = SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_TOUCH_HELP, 0);
	    
	    showTouchHelp();
		
		loadFromDefaults();
		
		setIsTouchEnabled(true);
		setIsAccelerometerEnabled(true);
		
		// Sends 0 when upgraded and 1 otherwise; the popover handlers send the same two values
		// when they hide or show the bar area.
		if (GameConfig.isUpgraded) {
			AdMobHandler.sendMessage(0);
		} else {
			AdMobHandler.sendMessage(1);
		}
		
		// Fetches and parses the site XML within setup; any failure is only printed and marketUrl
		// keeps its previous value.
		loadInfoFromSite();
	}
	
	// Shake On/Off Buttons
	public void shakeClick(Object sender) {
		
		// The visible button is moved to the anchor of the hidden one, and the hidden one is
		// parked at -1024,-1024 so it cannot be hit. Clicking shakeOn enables shaking and shows
		// shakeOff; clicking shakeOff does the reverse.
		if (sender == shakeOn) {
			GameConfig.setShakeEnabled(true);

			// remove button
			shakeOn.setVisible(false);
			shakeOff.setPosition(shakeOn.anchor);
			shakeOn.setPosition(CGPoint.ccp(-1024, -1024));
			shakeOff.setIsEnabled(true);
			shakeOff.setVisible(true);
			
		} else {
			GameConfig.setShakeEnabled(false);

			// remove button
			shakeOn.setVisible(true);
			shakeOn.setIsEnabled(true);
			shakeOn.setPosition(shakeOff.anchor);
			shakeOff.setPosition(CGPoint.ccp(-1024, -1024));
			shakeOff.setVisible(false);
			
		}
	}
	
	// ShavingKit
	public void clickShavingKit(Object sender) {

		float width = GameActivity.screenSize.width;
		float height = GameActivity.screenSize.height;
		
		// Kit and config popovers exclude each other: opening one first closes the other by
		// calling its handler with null.
		if (configDisplayed) {
			clickConfig(null);
		}
		
		if (shaveKit != null) {
			shaveKit.popoverArrow.stopAllActions();
			shaveKit.stopAllActions();
			
			shaveKit.disableKitItems();
			
			// remove popoverArrow
			CCFadeOut fadeOut = CCFadeOut.action(0.15f);
			shaveKit.popoverArrow.runAction(fadeOut);
			
			CCDelayTime delay = CCDelayTime.action(0.15f);
			CCMoveTo shaveKitMoveAction = CCMoveTo.action(0.3f, 
				CGPoint.ccpAdd(shaveKit.getPosition(), CGPoint.ccp(-shaveKit.layerWidth, 0)));
			// Close sequence: the arrow fades for 0.15 s while the layer waits 0.15 s and then
			// slides out for 0.3 s. The exit callback is scheduled at 0.45 s so removal happens
			// after the slide ends.
			shaveKit.runAction(CCSequence.actions(delay, shaveKitMoveAction));
			
			// Store null into the popup node
			schedule("shaveKitExit", 0.45f);
			shaveKitDisplayed = false;
			
			if (!GameConfig.isHD()) {
				if (upgradeIcon != null) {
					upgradeIcon.setVisible(true);
				}
	
				menuIcon.setVisible(true);
				AdMobHandler.sendMessage(1);
			}

		} else {
			shaveKitDisplayed = true;
			shaveKit = ShaveKitLayer.newLayer();
			shaveKit.setAnchorPoint(CGPoint.zero());
			addChild(shaveKit, 20);
			// The kit starts one layer width to the left of the screen, just above the bottom bar,
			// and slides right by the same width.
			shaveKit.setPosition(CGPoint.ccpAdd(CGPoint.ccp(0, menuBarBottomRect.size.height),
				CGPoint.ccp(-shaveKit.layerWidth, 0)));
			
			CGPoint offset = CGPoint.zero();
			// A layer larger than the screen is centred by half the overflow; with layerWidth 560
			// and width 480 the offset is 40, so the kit stops at x -40.
			if (shaveKit.layerWidth > width) {
				offset.x = (shaveKit.layerWidth - width) / 2;
			}
			if (shaveKit.layerHeight > height) {
				offset.y = (shaveKit.layerHeight - height) / 2;
			}
			
			CCMoveTo shaveKitMoveAction = CCMoveTo.action(0.3f, CGPoint.ccpAdd(shaveKit.getPosition(), 
				CGPoint.ccp(shaveKit.layerWidth - offset.x, -offset.y)
			));
			shaveKit.runAction(shaveKitMoveAction);

			// show popoverArrow
			CCDelayTime delay = CCDelayTime.action(0.3f);
			CCFadeIn fadeIn = CCFadeIn.action(0.15f);
			shaveKit.popoverArrow.runAction(CCSequence.actions(delay, fadeIn));
			
			if (!GameConfig.isHD()) {
				if (upgradeIcon != null) {
					upgradeIcon.setVisible(false);
				}
	
				menuIcon.setVisible(false);
				AdMobHandler.sendMessage(0);
			}
		}
	}

	/**
	 * One-shot callback: it unschedules itself and then removes and forgets the kit layer. A new
	 * kit can be created only after this runs.
	 */
	public void shaveKitExit(float dt) {
		unschedule("shaveKitExit");
		if (shaveKit != null) removeChild(shaveKit, true);
		shaveKit = null;
	}
	
	// ConfigMenu
	public void clickConfig(Object sender) {

		// Mirror of clickShavingKit, except the config layer enters from the right edge and slides
		// left.
		float width = GameActivity.screenSize.width;
		float height = GameActivity.screenSize.height;

		if (shaveKitDisplayed) {
			clickShavingKit(null);
		}
		
		if (config != null) {
			config.popoverArrow.stopAllActions();
			config.stopAllActions();
			
			// remove popoverArrow
			CCFadeOut fadeOut = CCFadeOut.action(0.15f);
			config.popoverArrow.runAction(fadeOut);
			
			// remove node
			CCDelayTime delay = CCDelayTime.action(0.15f);
			CCMoveTo configMoveAction = CCMoveTo.action(0.3f, 
				CGPoint.ccpAdd(config.getPosition(), CGPoint.ccp(config.layerWidth, 0)));
			config.runAction(CCSequence.actions(delay, configMoveAction));
			
			// Store null into the popup node
			schedule("configExit", 0.45f);
			configDisplayed = false;
			
			if (!GameConfig.isHD()) {
				if (upgradeIcon != null) {
					upgradeIcon.setVisible(true);
				}
	
				shavingKitIcon.setVisible(true);
				AdMobHandler.sendMessage(1);
			}

		} else {
			configDisplayed = true;
			config = ConfigLayer.newLayer();
			config.setAnchorPoint(CGPoint.zero());
			// Starts at x = screen width. The slide ends at width - layerWidth + offset.x, which
			// for 560 on 480 is also -40.
			config.setPosition(CGPoint.ccpAdd(CGPoint.ccp(0, menuBarBottomRect.size.height), 
				CGPoint.ccp(GameActivity.screenSize.width, 0)));
			addChild(config, 21);
			
			CGPoint offset = CGPoint.zero();
			if (config.layerWidth > width) {
				offset.x = (config.layerWidth - width) / 2;
			}
			if (config.layerHeight > height) {
				offset.y = (config.layerHeight - height) / 2;
			}
			
			CCMoveTo configMoveAction = CCMoveTo.action(0.3f, CGPoint.ccpAdd(config.getPosition(), 
				CGPoint.ccp(-config.layerWidth + offset.x, -offset.y)
			));
			config.runAction(configMoveAction);

			// show popoverArrow
			CCDelayTime delay = CCDelayTime.action(0.3f);
			CCFadeIn fadeIn = CCFadeIn.action(0.15f);
			config.popoverArrow.runAction(CCSequence.actions(delay, fadeIn));
			
			if (!GameConfig.isHD()) {
				if (upgradeIcon != null) {
					upgradeIcon.setVisible(false);
				}
	
				shavingKitIcon.setVisible(false);
			}
		}
	}

	/**
	 * One-shot removal of the config layer after its close animation, like shaveKitExit.
	 */
	public void configExit(float dt) {
		unschedule("configExit");
		if (config != null) removeChild(config, true);
		config = null;
	}
	
	public void upgradeClick(Object sender) {
		// Uses the default address when the site lookup gave nothing. If no activity can open the
		// market link, the default address is opened instead.
		if (marketUrl == null || marketUrl.length() == 0) {
			marketUrl = "http://www.gamemaker.example";
		}
		try {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
		} catch (android.content.ActivityNotFoundException anfe) {
		    mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
		    	Uri.parse("http://www.gamemaker.example")));
		}
	}
	
	private void showTouchHelp() {
		float width = GameActivity.screenSize.width;
		float height = GameActivity.screenSize.height;
		float scaleX = GameActivity.screenScaleX;
		float scaleY = GameActivity.screenScaleY;
		// Shown at most 10 times over all launches. The count is stored each time it is shown.
		if (!touchHelp.getVisible() && touchHelpCount < 10) {
			touchHelp.setVisible(true);

			// Half the blade width puts the start point half a blade beyond the screen edge. The
			// anchor of 1.5, 0.25 lies outside the sprite, so rotating from 270 to helpAngle
			// swings it in on an arc.
			float bladeSize = 304 * scaleX * 0.5f;
			float heightOffset = 100;
			if (GameConfig.isHD()) {
				// HD Graphics
				heightOffset = 200;
				bladeSize = 669 * scaleX * 0.5f;
			}
			
			CGPoint startPnt;
			float startAngle;
			float finalAngle;
			if (helpAngle == 180) {
			    startPnt = CGPoint.ccp(bladeSize, 0.5f * height + heightOffset * scaleY);
				startAngle = 90;
				finalAngle = 270;
			} else {
			    startPnt = CGPoint.ccp(width + bladeSize, 0.5f * height + heightOffset * scaleY);
				startAngle = 270;
				finalAngle = 90;
			}
			
		    touchHelp.setAnchorPoint(CGPoint.ccp(1.5f, 0.25f));
		    touchHelp.setPosition(startPnt);
		    touchHelp.setRotation(startAngle);
		    touchHelp.stopAllActions();
		    // Swings in over 0.35 s, holds for 5 s, then swings out to finalAngle. Earlier actions
		    // are stopped first so an animation already running cannot fight the new one.
		    CCIntervalAction rotateIn = CCRotateTo.action(0.35f, helpAngle);
			CCIntervalAction delay = CCDelayTime.action(5);
			CCIntervalAction rotateOut = CCRotateTo.action(0.35f, finalAngle);
			touchHelp.runAction(CCSequence.actions(rotateIn, delay, rotateOut));
			
			SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_TOUCH_HELP, ++touchHelpCount);
		}
	}
	
	// Shake to Grow!
	private void showShakeHelp() {
		float width = GameActivity.screenSize.width;
		float height = GameActivity.screenSize.height;
		float scaleX = GameActivity.screenScaleX;
		float scaleY = GameActivity.screenScaleY;
		// Runs at most once per setup, only after hair strength falls to the threshold or below,
		// and only while the stored count is at most 6.
		if (!hasShownShakeHelp && hairCount <= shakeHelpThreshold && shakeHelpCount <= 6) {
			hasShownShakeHelp = true;
			shakeHelp.setVisible(true);

			float bladeSize = 304 * scaleX * 0.5f;
			float heightOffset = -25;
			if (GameConfig.isHD()) {
				// HD Graphics
				bladeSize = 669 * scaleX * 0.5f;
			}

			CGPoint startPnt;
			float startAngle;
			float finalAngle;
			if (helpAngle == 180) {
			    startPnt = CGPoint.ccp(bladeSize, 0.5f * height + heightOffset * scaleY);
				startAngle = 90;
				finalAngle = 270;
			} else {
			    startPnt = CGPoint.ccp(width + bladeSize, 0.5f * height + heightOffset * scaleY);
				startAngle = 270;
				finalAngle = 90;
			}

		    shakeHelp.setAnchorPoint(CGPoint.ccp(1.5f, 0.25f));
		    shakeHelp.setPosition(startPnt);
		    shakeHelp.setRotation(startAngle);
		    shakeHelp.stopAllActions();
		    CCIntervalAction rotateIn = CCRotateTo.action(0.35f, helpAngle);
			CCIntervalAction delay = CCDelayTime.action(5);
			CCIntervalAction rotateOut = CCRotateTo.action(0.35f, finalAngle);
			shakeHelp.runAction(CCSequence.actions(rotateIn, delay, rotateOut));
			
			SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_SHAKE_HELP, ++shakeHelpCount);
		}
	}

	// Undo/Redo
	public void clickUndo(Object sender) {
		// The undo state is applied only when one exists; restoreState then refreshes the button
		// states.
		if (ShaveState.canUndo()) {
			restoreState(ShaveState.getUndo(), true);
		}
	}
	
	public void clickRedo(Object sender) {
		if (ShaveState.canRedo()) {
			restoreState(ShaveState.getRedo(), false);
		}
	}
	
	/**
	 * Disabled buttons are dimmed to half opacity (127) rather than hidden.
	 */
	private void checkUndoProhibit() {
		if (ShaveState.canUndo()) {
			undoItem.setIsEnabled(true);
			undoItem.setOpacity(255);
		} else {
			undoItem.setIsEnabled(false);
			undoItem.setOpacity(127);
		}

		if (ShaveState.canRedo()) {
			redoItem.setIsEnabled(true);
			redoItem.setOpacity(255);
		} else {
			redoItem.setIsEnabled(false);
			redoItem.setOpacity(127);
		}
	}
	
	/**
	 * Serialises each spot's saveToNumber value in index order as one JSON array; applyHairJSON
	 * reads it back by the same indices.
	 */
	private String createHairJSON() {
		JSONArray map = new JSONArray();
		int i;
		for (i=0; i<hairNum; i++) {
			HairSpot hairSpot = hairSpots[i];
			if (hairSpot != null) {
				int result = hairSpot.saveToNumber();
				map.put(result);
			}
		}
		
		return map.toString();
	}

	private boolean applyHairJSON(String JSON) {
		try {
			JSONArray map = new JSONArray(JSON);
			// A map whose length differs from hairNum, for example one saved with a different
			// screen size, is rejected whole and false is returned.
			if (map.length() == hairNum) {
				hairCount = 0;
				for (int i=0; i<hairNum; i++) {
					try {
						// hairCount is rebuilt from whatever loadFromNumber returns for each spot;
						// a bad entry is logged and skipped.
						hairCount += hairSpots[i].loadFromNumber(map.getInt(i));
					} catch (JSONException e) {
						Log.d("GameLayer", "WTF");
					}
				}
				loaded = true;
				checkUndoProhibit();
				return true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return false;
	}
	
	private void saveState() {
		// Pushes the current map as a new ShaveState. Each completed stroke, shake or blood toggle
		// becomes one undo step.
		ShaveState.insert(ShaveState.stateWithString(createHairJSON()));
		
		checkUndoProhibit();
	}
	
	private void restoreState(ShaveState state, boolean isUndo) {
        // Only the hair map is restored; hairCount is recomputed inside applyHairJSON.
        applyHairJSON(state.hairMap);
        
        checkUndoProhibit();
    }
	
	public void saveToDefaults() {

		// Nothing is written until a map has been loaded or created. Version 3 is written with the
		// data and loadFromDefaults rejects anything lower.
		if (loaded) {
	        SaveDataHandler.saveBooleanForKey(SaveDataHandler.SAVE_ACTIVE, true);
	        SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_VERSION, 3);
	        
	        try {
	        	SaveDataHandler.saveIntegerForKey(SaveDataHandler.SAVE_STATE_POSITION, ShaveState.getPosition());

				try (OutputStreamWriter out = 
					new OutputStreamWriter(mContext.openFileOutput("states.txt", Context.MODE_PRIVATE))) {

					// first line is the current hair map, followed by the undo states
					ArrayList<String> array = ShaveState.save();
					// File layout: the first line is the current map and each later line is one
					// ShaveState string. The undo position is stored separately under
					// SAVE_STATE_POSITION.
					array.add(0, createHairJSON());
					for (int i=0; i<array.size(); i++) {
						out.write(array.get(i) + "\n");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Any missing flag, old version, unreadable file or rejected map falls back to standardHair.
	 * true is returned only when the saved map was applied.
	 */
	@SuppressWarnings("finally")
	private boolean loadFromDefaults() {
		boolean result = false;
		if (SaveDataHandler.loadBooleanForKey(SaveDataHandler.SAVE_ACTIVE, false) &&
			SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_VERSION, 0) >= 3) {
				try (InputStream instream = mContext.openFileInput("states.txt")) {
					if (instream != null) {

						InputStreamReader inputreader = new InputStreamReader(instream);
						BufferedReader buffreader = new BufferedReader(inputreader);
				    
						String line;
						ArrayList<String> array = new ArrayList<String>();
						while (true) {
							line = buffreader.readLine();
							// Reading stops at the first empty line as well as at end of file.
							if (line != null && line.length() != 0) {
								array.add(line);
							} else {
								break;
							}
						}
				    
						// Load the ShaveState position
						int position = SaveDataHandler.loadIntegerForKey(SaveDataHandler.SAVE_STATE_POSITION, 0);
					
						if (array.size() > 0) {
							String map = array.remove(0);
							// The undo stack is restored before the current map is applied, so
							// checkUndoProhibit sees the loaded stack either way.
							ShaveState.load(position, array);
							if (applyHairJSON(map)) {
								result = true;
							} else {
								standardHair();
							}
						} else {
							// An empty file is treated like a missing one and goes to the same
							// standardHair fallback.
							throw new FileNotFoundException();
						}
					}
				} catch (FileNotFoundException e) {
					standardHair();
				} catch (IOException e) {
					standardHair();
				}
		} else {
			standardHair();
		}
		
		checkUndoProhibit();
		
		return result;
	}
	
	/**
	 * Fresh start: every spot is LONG, so hairCount = 4 * hairNum, and this initial grid is saved
	 * as the first undo state.
	 */
	private void standardHair() {
		hairCount = 0;
		for(int i=0; i<hairNum; i++)
		{
			hairSpots[i].spawnTo(HairSpot.STATE_LONG);
			hairCount += 4;
		}

		loaded = true;
		saveState();
		
		checkUndoProhibit();
	}
	
	public void colorHair() {
		for (int i=0; i<hairNum; i++) {
			HairSpot hairSpot = hairSpots[i];
			int state = hairSpot.state;
			// Bloody, paper and creamed spots keep their own tint and are skipped when hair colour
			// changes.
			if (state != HairSpot.STATE_BLOODY && state != HairSpot.STATE_PAPER && !hairSpot.hasShavingCream) {
				hairSpot.sprite.setColor(GameConfig.getHairColor());
			}
		}
	}
	
	// ConfigLayer
	public void configUpdateHair() {
		// Recolours the grid first, then each of the three emitters, after a hair colour change in
		// ConfigLayer.
		colorHair();

		((Particles.ParticleLongHair)emitter[LONG_EMITTER]).updateColor();
		((Particles.ParticleShortHair)emitter[SHORT_EMITTER]).updateColor();
		((Particles.ParticleBlood)emitter[BLOOD_EMITTER]).updateColor();
	}
	
	// ConfigLayer
	public void configUpdateSkin() {
		// HD skins are sheet frames, so only the display frame changes; non-HD skins get a new
		// texture from the cache with aliasing reapplied.
		for (int i=0; i<skins.size(); i++) {
			CCSprite skin = skins.get(i);
			if (GameConfig.isHD()) {
				// HD Graphics
				skin.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().
					getSpriteFrame(GameConfig.getSkinTexture()));
			} else {
				skin.setTexture(CCTextureCache.sharedTextureCache().
					addImage(GameConfig.getSkinTexture()));
				skin.getTexture().setAliasTexParameters();
			}
		}
	}
	
	/**
	 * Guards against a shake arriving before setup has built the grid.
	 */
	private void shakeIt() {
		if (hairSpots != null) {
			growHair(shakeCount);
		}
	}
	
	// Shake Algorithm
	private int growHair(int shakeCount) {
		// Sorts non-long spots into lists by state; creamed long spots are regrown in place and
		// lose their cream. Each iteration grows one random spot, by one stage, from the first
		// non-empty list in the order blood, smooth, stubble, short, medium. A grown spot leaves
		// its list, so no spot grows twice in one shake.
		ArrayList<HairSpot> bloodArray = new ArrayList<HairSpot>(hairSpots.length);
		ArrayList<HairSpot> digitArray = new ArrayList<HairSpot>(hairSpots.length);
		ArrayList<HairSpot> stubbleArray = new ArrayList<HairSpot>(hairSpots.length);
		ArrayList<HairSpot> shortArray = new ArrayList<HairSpot>(hairSpots.length);
		ArrayList<HairSpot> mediumArray = new ArrayList<HairSpot>(hairSpots.length);
		int growable = 0;
		
		int i;
		for (i=0; i<hairNum; i++)
		{
			// growable ends up equal to the total size of the five lists, because LONG and
			// unlisted states undo their increment.
			growable++;
			HairSpot hairSpot = hairSpots[i];
			switch(hairSpot.state)
			{
				case HairSpot.STATE_LONG:
					growable--;
					if (hairSpot.hasShavingCream) {
						hairSpot.randomGrowTo(HairSpot.STATE_LONG);
						hairSpot.hasShavingCream = false;
					}
					break;
				case HairSpot.STATE_SHORT:
					shortArray.add(hairSpot);
				break;
				case HairSpot.STATE_MEDIUM:
					mediumArray.add(hairSpot);
				break;
				case HairSpot.STATE_STUBBLE:
					stubbleArray.add(hairSpot);
				break;
				case HairSpot.STATE_BLOODY:
					bloodArray.add(hairSpot);
				break;
				case HairSpot.STATE_SMOOTH1:
				case HairSpot.STATE_SMOOTH2:
				case HairSpot.STATE_SMOOTH3:
					digitArray.add(hairSpot);
				break;
				default:
					growable--;
					break;
			}
		}
		
		if (growable != 0)
		{
			int iterations;
			if (GameConfig.isHD()) {
				// More shake means more growth steps: a shakeCount of 60 gives 60*3+10 = 190 steps
				// on non-HD and 60*60/3+10 = 1210 on HD.
				iterations = shakeCount * shakeCount / 3 + 10;
			} else {
				iterations = shakeCount * 3 + 10;
			}
			
			// Grow bloody spot first, then the shortest hairs
			boolean onlyBloody = true;
			for (i=0; i<iterations; i++) {
				bloodArray = growFromArray(bloodArray);
				if (bloodArray.size() != 0) continue;
				
				onlyBloody = false;
				digitArray = growFromArray(digitArray);
				if (digitArray.size() != 0) continue;
				
				stubbleArray = growFromArray(stubbleArray);
				if (stubbleArray.size() != 0) continue;
				
				shortArray = growFromArray(shortArray);
				if (shortArray.size() != 0) continue;
				
				mediumArray = growFromArray(mediumArray);
			}
			int totalHair = bloodArray.size() + digitArray.size() + stubbleArray.size() + shortArray.size() + mediumArray.size();
			// growable - totalHair is the number of spots grown. The sound plays only if at least
			// one grew and some iteration reached past the bloody list.
			if(growable - totalHair > 0 && !onlyBloody) {
				SoundManager.playSound(SoundManager.SFX_HAIR_GROW);
			}
			return totalHair;
		} else {
			return 0;
		}
	}
	
	// Shake Algorithm
	private ArrayList<HairSpot> growFromArray(ArrayList<HairSpot> array) {
		if (array.size() != 0) {
			// Uniform random pick; each step adds 1 to hairCount except bloody to SMOOTH1, which
			// keeps strength 0.
			int pick = (int) Math.floor(Math.random() * array.size());
			HairSpot toGrow = array.get(pick);
			
			switch (toGrow.state) {
				case HairSpot.STATE_MEDIUM:
					hairCount++;
					toGrow.randomGrowTo(HairSpot.STATE_LONG);
					break;
				case HairSpot.STATE_SHORT:
					hairCount++;
					toGrow.randomGrowTo(HairSpot.STATE_MEDIUM);
					break;
				case HairSpot.STATE_STUBBLE:
					hairCount++;
					toGrow.randomGrowTo(HairSpot.STATE_SHORT);
					break;
				case HairSpot.STATE_BLOODY:
					toGrow.randomGrowTo(HairSpot.STATE_SMOOTH1);
					break;
				case HairSpot.STATE_SMOOTH1:
				case HairSpot.STATE_SMOOTH2:
				case HairSpot.STATE_SMOOTH3:
					hairCount++;
					toGrow.randomGrowTo(HairSpot.STATE_STUBBLE);
					break;
				default:
					break;
			}
			
			// Growth also wipes shaving cream. The spot is then removed so the caller's list
			// shrinks by one.
			toGrow.hasShavingCream = false;
			array.remove(pick);
		}
		
		return array;
	}

	/**
	 * Returns -1,-1 for points off the grid. Example, non-HD: the point 105,47 gives row
	 * (47-0-6)/20 = 2.05, truncated to 2. That row is even, so x = (105-20+11)/20 = 4.8. x keeps
	 * its fraction, and the caller's index cast gives (int)(48+4.8) = 52.
	 */
	private CGPoint pixelToTile(CGPoint location) {
		float width = GameActivity.screenSize.width;
		float height = GameActivity.screenSize.height;
		CGPoint point;
		
		// Points more than one tile past the right or top edge, or below zero, are rejected before
		// any grid math.
		if (location.x >= tileSize.width + width) {
			point = CGPoint.ccp(-1, -1);
			
		} else if (location.x < 0) {
			point = CGPoint.ccp(-1, -1);
			
		} else if (location.y > tileSize.height + height) {
			point = CGPoint.ccp(-1, -1);
			
		} else if (location.y < 0) {
			point = CGPoint.ccp(-1, -1);

		} else {
			int y = (int) ((location.y - hairOffset.y + touchOffset.y) / tileSize.height);
			CGPoint result = CGPoint.ccp(0, y);
			
			if (y < hairHeight && y >= 0)
			{
				int alt = (y % 2);
				if (alt == 1)
				{
					// Odd rows are shifted left by half a tile, so half a tile is added back; at
					// 105,67 (row 3) x is (105-20+10+11)/20 = 5.3.
					result.x = (location.x - hairOffset.x + halfSize.width + touchOffset.x) / tileSize.width;
				}
				else
				{
					result.x = (location.x - hairOffset.x + touchOffset.x) / tileSize.width;
				}
				
				if (result.x >= hairWidth || result.x < 0)
				{
					point = CGPoint.ccp(-1, -1);
				} else {
					point = result;
				}
			}
			else
			{
				point = CGPoint.ccp(-1, -1);
			}
		}
		
		return point;
	}
	
	private void emitterConfig(int index, float speed, float angle)
	{
		// Angle and speed each vary by ±25%; a move of 30,40 gives speed 25 and angle 53.13 with a
		// variance of 13.28.
		if (index > -1 && index < EMITTER_NUM) {
			emitter[index].setAngle(angle);
			emitter[index].setAngleVar(angle * 0.25f);
			emitter[index].setSpeed(speed);
			emitter[index].setSpeedVar(speed * 0.25f);	
		}
	}
	
	// cream, haircut results
	private boolean checkHairCutAtTile(CGPoint tilePos, CGPoint location, int shaverId) {
		// Returns false for off-grid tiles or missing spots, and true after a shave attempt. The
		// touched index is recorded in newHairs even when the spot turns out null.
		if (tilePos.x == -1 || tilePos.y == -1) return false;
		
		int hairIndex = (int) (tilePos.y * hairWidth + tilePos.x);
		if (hairIndex < 0 || hairIndex >= hairNum) return false;
		
		if (!newHairs.contains(hairIndex)) {
			newHairs.add(hairIndex);
		}
		
		HairSpot hairSpot = hairSpots[hairIndex];
		if (hairSpot == null) return false;
		
		int oldStrength = 0;
		// The strength before shaving is compared with the strength after it to keep hairCount
		// current.
		switch (hairSpot.state) {
		case HairSpot.STATE_LONG:
			oldStrength = 4;
			break;
		case HairSpot.STATE_MEDIUM:
			oldStrength = 3;
			break;
		case HairSpot.STATE_SHORT:
			oldStrength = 2;
			break;
		case HairSpot.STATE_STUBBLE:
			oldStrength = 1;
			break;
		}
		
		HairSpot.ClippingType result = hairSpot.shave(shaverId);
		switch(result) {
			case LONG:
				emitter[LONG_EMITTER].setPosition(location);
				// Particles fly along the finger's last move: half its length as speed for hair
				// and twice its length for blood. Long hair emits 2 particles and short hair or
				// blood emits 4.
				emitterConfig(LONG_EMITTER, (float) Math.hypot(lastX, lastY) * 0.5f, 
					(float) (Math.atan2(lastY, lastX) * 180 / Math.PI));
				for (int i=0; i<2; i++) {
					emitter[LONG_EMITTER].addParticle();
				}
				break;
				
			case SHORT:
				emitter[SHORT_EMITTER].setPosition(location);
				emitterConfig(SHORT_EMITTER, (float) Math.hypot(lastX, lastY) * 0.5f, 
					(float) (Math.atan2(lastY, lastX) * 180 / Math.PI));
				for (int i=0; i<4; i++) {
					emitter[SHORT_EMITTER].addParticle();
				}
				break;
				
			case BLOOD:
				long curTime = System.currentTimeMillis();
				// Vibration lasts 100 ms, at most once every 250 ms, and only when enabled in
				// GameConfig.
				if (curTime - lastVibrate > 250
					&& GameConfig.vibrateEnabled)
				{
					lastVibrate = curTime;
					((Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
				}

				emitter[BLOOD_EMITTER].setPosition(location);
				emitterConfig(BLOOD_EMITTER, (float) Math.hypot(lastX, lastY) * 2, 
					(float) (Math.atan2(lastY, lastX) * 180 / Math.PI));
				for (int i=0; i<4; i++) {
					emitter[BLOOD_EMITTER].addParticle();
				}
				break;
										
			default:
				break;
		}
		
		int newStrength = 0;
		switch (hairSpot.state) {
		case HairSpot.STATE_LONG:
			newStrength = 4;
			break;
		case HairSpot.STATE_MEDIUM:
			newStrength = 3;
			break;
		case HairSpot.STATE_SHORT:
			newStrength = 2;
			break;
		case HairSpot.STATE_STUBBLE:
			newStrength = 1;
			break;
		}
		
		// Cutting long hair to stubble subtracts 3. Only a real strength change can trigger the
		// shake-to-grow hint.
		if (newStrength != oldStrength) {
			hairCount += newStrength - oldStrength;
			
			// Shake to Grow!
			showShakeHelp();
		}

		return true;
	}

	private void addShaveAt(CGPoint pnt)
	{
		// Skips queuing when touch is disabled, the 24-tile cap is reached, the tile is already
		// queued, or the tile was already hit in this touch event.
		if (!isTouchEnabled_) return;
		if (shaveNum >= MAX_SHAVE_TILES) return;
		CGPoint tilePos = pixelToTile(pnt);
		if (!shaveTiles.contains(tilePos) && !newHairs.contains((int) (tilePos.y * hairWidth + tilePos.x))) {
			shavePixels.add(pnt);
			shaveTiles.add(tilePos);
			shaveNum++;
		}
	}
	
	/**
	 * Builds the tool's footprint around pnt, then shaves each queued tile. sX and sY are the
	 * blade direction from the touch handlers. Offsets ccp(k*sY, k*sX) run along the blade, and
	 * ccp(k*sX, k*sY) step to a parallel row.
	 */
	private boolean shaveAreaAt(CGPoint pnt, float sX, float sY, int shaverId) {
		shavePixels.clear();
		shaveTiles.clear();
		shaveNum = 0;
		addShaveAt(pnt);
		switch (GameConfig.toolType) {
			// Three rows of five points, 6 and 12 units apart along the blade, with rows 12 units
			// apart: 15 candidate points.
			case TOOL_ELECTRIC:
				CGPoint pntB = pnt;
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(6*sY, 6*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(12*sY, 12*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-6*sY, -6*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-12*sY, -12*sX)));
				
				pntB = CGPoint.ccpAdd(pnt, CGPoint.ccp(12*sX, 12*sY));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(6*sY, 6*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(12*sY, 12*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-6*sY, -6*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-12*sY, -12*sX)));
				
				pntB = CGPoint.ccpAdd(pnt, CGPoint.ccp(-12*sX, -12*sY));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(6*sY, 6*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(12*sY, 12*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-6*sY, -6*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-12*sY, -12*sX)));
				break;
			// A single line: HD adds ±12, ±24 and ±32 along the blade (7 points); non-HD adds ±8,
			// ±16, ±24 and ±32 (9 points).
			case TOOL_STRAIGHT:
				if (GameConfig.isHD()) {
					addShaveAt(CGPoint.ccpAdd(pnt, CGPoint.ccp(12*sY, 12*sX)));
					addShaveAt(CGPoint.ccpAdd(pnt, CGPoint.ccp(-12*sY, -12*sX)));
				} else {
					addShaveAt(CGPoint.ccpAdd(pnt, CGPoint.ccp(8*sY, 8*sX)));
					addShaveAt(CGPoint.ccpAdd(pnt, CGPoint.ccp(16*sY, 16*sX)));
					addShaveAt(CGPoint.ccpAdd(pnt, CGPoint.ccp(-8*sY, -8*sX)));
					addShaveAt(CGPoint.ccpAdd(pnt, CGPoint.ccp(-16*sY, -16*sX)));
				}
				
				addShaveAt(CGPoint.ccpAdd(pnt, CGPoint.ccp(24*sY, 24*sX)));
				addShaveAt(CGPoint.ccpAdd(pnt, CGPoint.ccp(32*sY, 32*sX)));
				addShaveAt(CGPoint.ccpAdd(pnt, CGPoint.ccp(-24*sY, -24*sX)));
				addShaveAt(CGPoint.ccpAdd(pnt, CGPoint.ccp(-32*sY, -32*sX)));
				break;
			// Like the electric pattern but wider, with 8 and 16 unit spacing and rows 16 units
			// apart.
			case TOOL_CREAM:
				pntB = pnt;
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(8*sY, 8*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(16*sY, 16*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-8*sY, -8*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-16*sY, -16*sX)));
				
				pntB = CGPoint.ccpAdd(pnt, CGPoint.ccp(16*sX, 16*sY));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(8*sY, 8*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(16*sY, 16*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-8*sY, -8*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-16*sY, -16*sX)));
				
				pntB = CGPoint.ccpAdd(pnt, CGPoint.ccp(-16*sX, -16*sY));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(8*sY, 8*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(16*sY, 16*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-8*sY, -8*sX)));
				addShaveAt(CGPoint.ccpAdd(pntB, CGPoint.ccp(-16*sY, -16*sX)));
				break;
			case TOOL_PAPER:
				break;
			case TOOL_RAZOR:
				break;
			case TOOL_TONIC:
				break;
			case TOOL_TWEEZER:
				break;
		}

		// Only the tiles that passed addShaveAt are shaved, in queue order.
		for (int i=0; i<shaveNum; i++)
		{
			checkHairCutAtTile(shaveTiles.get(i), shavePixels.get(i), shaverId);
		}

		return true;
	}
	
	public void updateBlood() {
		// Turning blood off hides its emitter, converts every bloody spot to SMOOTH1 and records
		// the result as an undo state.
		boolean bloodEnabled = GameConfig.bloodEnabled;
		emitter[BLOOD_EMITTER].setVisible(bloodEnabled);
		
		for (int i=0; i<hairNum; i++) {
			HairSpot hairSpot = hairSpots[i];
			if (hairSpot != null) {
				switch (hairSpot.state) {
					case HairSpot.STATE_BLOODY:
						if (!bloodEnabled) {
							hairSpot.setHairState(HairSpot.STATE_SMOOTH1);
						}
						break;
				}
			}
		}
		
		if (!bloodEnabled) {
			saveState();
		}
	}
	
	private boolean isTouchValid(CGPoint point) {
		// A touch counts only outside both bar rects and while no popover is open.
		return !CGRect.containsPoint(menuBarBottomRect, point) &&
			!CGRect.containsPoint(menuBarTopRect, point)  &&
			!configDisplayed &&
			!shaveKitDisplayed;
	}
	
	/*** SUPER METHODS ***/
	
	public void onResume() {
		// Input is re-enabled only for a layer that has loaded its grid.
		if (loaded) {
			setIsAccelerometerEnabled(true);
			setIsTouchEnabled(true);
		}
	}
	
	public void onPause() {

		// Stops sensors and touch and discards any active cursor, so a stroke cut short by a pause
		// leaves no cursor on screen.
		if (loaded) {
			// stops accelerometer until it's needed by game scene
			setIsAccelerometerEnabled(false);
			setIsTouchEnabled(false);
			
			int i = 0;
			for (i=0; i<shaveCursors.size(); i++) {
				sheet.removeChild(shaveCursors.get(i), true);
			}
			shaveCursors.clear();
		}
	}

	/*** CCTouchDelegate ***/
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		
    	CGPoint point;
		
		// On non-HD builds the icons slide 50 units outward and fade while a stroke is active, and
		// they are disabled so the stroke cannot press them.
		if (!GameConfig.isHD()) {
			boolean gameActive = !shaveKitDisplayed && !configDisplayed && iconsDisplayed;
			if (gameActive) {
				CCMoveTo move = CCMoveTo.action(0.3f, 
					CGPoint.ccpAdd(shavingKitIcon.anchor, CGPoint.ccp(
						-50 * shavingKitIcon.getScaleX(), -50 * shavingKitIcon.getScaleY())));
				CCFadeTo fade = CCFadeTo.action(0.3f, 0);
				shavingKitIcon.runAction(CCSpawn.actions(move, fade));
				shavingKitIcon.unselected();
				shavingKitIcon.setIsEnabled(false);
				
				CCMoveTo moveMenu = CCMoveTo.action(0.3f, 
					CGPoint.ccpAdd(menuIcon.anchor, CGPoint.ccp(
							50 * menuIcon.getScaleX(), -50 * menuIcon.getScaleY())));
				CCFadeTo fadeMenu = CCFadeTo.action(0.3f, 0);
				menuIcon.runAction(CCSpawn.actions(moveMenu, fadeMenu));
				menuIcon.unselected();
				menuIcon.setIsEnabled(false);
				
				if (upgradeIcon != null) {
					CCMoveTo moveUpgrade = CCMoveTo.action(0.3f, 
						CGPoint.ccpAdd(upgradeIcon.anchor, CGPoint.ccp(
							0, -50 * upgradeIcon.getScaleY())));
					CCFadeTo fadeUpgrade = CCFadeTo.action(0.3f, 0);
					upgradeIcon.runAction(CCSpawn.actions(moveUpgrade, fadeUpgrade));
					upgradeIcon.unselected();
					upgradeIcon.setIsEnabled(false);
				}

				iconsDisplayed = false;
			}
		}

		// Both hit lists are cleared, so hits from the previous stroke cannot affect this one.
		newHairs.clear();
		oldHairs.clear();
		
		// A second finger is ignored while a cursor exists.
		if (shaveCursors.size() > 0) {
			// nth touch
			return true;
		}
		
		// The raw screen point is converted to GL coordinates before the bar check, because the
		// exclusion rects use the same space.
		point = CCDirector.sharedDirector().convertToGL(
				CGPoint.make(event.getRawX(), event.getRawY()));
		
		// Don't shave over the menu bars
		if (!isTouchValid(point)) {
			return true;
		}
		
		ShaveCursor shaveCursor = new ShaveCursor();
		sheet.addChild(shaveCursor, 5);
		
		shaveCursors.add(shaveCursor);
		shaveCursor.touch = event;
		shaveCursor.touchId = 0;
		shaveCursor.lastTouch = point;
		
		// Zero movement means the first emitters of a stroke get speed 0.
		lastX = 0;
		lastY = 0;
		
		shaveCursor.setVisible(true);
		shaveCursor.setPosition(point);

		shaveCursor.setCursorTool();
		// Razors face their motion direction turned by -90. The electric and cream tools start
		// their loop sounds, which ccTouchesEnded pauses again.
		switch (GameConfig.toolType) {
			case TOOL_RAZOR:
			case TOOL_STRAIGHT:
				shaveCursor.updateRotations(CGPoint.ccp(lastX, lastY));
				shaveCursor.setRotation(shaveCursor.getRotation() - 90);
				break;
			case TOOL_ELECTRIC:
				shaveCursor.setRotation(deviceOrientation);
				SoundManager.resumeSound(SoundManager.SFX_ELECTRIC_LOOP);
				break;
			case TOOL_CREAM:
				shaveCursor.rotateTo(deviceOrientation);
				SoundManager.resumeSound(SoundManager.SFX_SHAVING_CREAM_LOOP);
				break;
			default:
				shaveCursor.setRotation(deviceOrientation);
				break;
		}
		
		// Turns the cursor angle into a blade direction oX,oY. At 0 degrees tan is about 0, giving
		// a horizontal blade 1,0. At 30 degrees oY = -0.577. Near 90 or 270 the tangent passes
		// ±150, so the blade becomes vertical. A slope steeper than 2 snaps to ±1.
		float trot = shaveCursor.getRotation() + 360;
		float trad = (float) Math.toRadians(trot);
		float ttan = (float) Math.tan(trad);
		float oX = 1;
		float oY = ttan;
		
		if (oY > 150 || oY < -150) {
			oY = 1;
			oX = 0;
		}
		
		if (oY > 2) oY = 1;
		if (oY < -2) oY = -1;
		oY = -oY;

		// Tweezers act only on release and the straight razor only on movement, so neither shaves
		// on touch down.
		if (GameConfig.toolType != ToolType.TOOL_TWEEZER &&
			GameConfig.toolType != ToolType.TOOL_STRAIGHT) {
			shaveAreaAt(point, oY, oX, 0);
		}
		
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		
    	CGPoint point;
		
		newHairs.clear();

		// With no cursor there is nothing to shave, but spots hit in the previous event still get
		// their shaver ids removed.
		if (shaveCursors.size() == 0) {
			for (int i=0; i<oldHairs.size(); i++) {
				int hairIndex = oldHairs.get(i);
				if (!newHairs.contains(hairIndex)) {
					HairSpot hairSpot = hairSpots[hairIndex];
					hairSpot.removeShaverIds(false);
				}
			}
			oldHairs = (ArrayList<Integer>) newHairs.clone();
			return true;
		}
		
		ShaveCursor shaveCursor = shaveCursors.get(0);
		
		point = CCDirector.sharedDirector().convertToGL(
			CGPoint.make(event.getRawX(), event.getRawY()));

		// The delta from the previous point feeds the razor rotation, the gap filling below and
		// the particle direction.
		lastX = point.x - shaveCursor.lastTouch.x;
		lastY = point.y - shaveCursor.lastTouch.y;
		shaveCursor.setPosition(point);
		
		switch(GameConfig.toolType) {
			case TOOL_RAZOR:
			case TOOL_STRAIGHT:
				shaveCursor.updateRotations(CGPoint.ccp(lastX, lastY));
				break;
		}
		float trot = shaveCursor.getRotation() + 360;
		float trad = (float) Math.toRadians(trot);
		float ttan = (float) Math.tan(trad);
		float oX = 1;
		float oY = ttan;
		
		if(oY > 150 || oY < -150) {		
			oY = 1;
			oX = 0;
		}
		
		if(oY > 2) oY = 1;
		if(oY < -2) oY = -1;
		oY = -oY;

		if (GameConfig.toolType != ToolType.TOOL_TWEEZER) {
			float adx = Math.abs(lastX);
			float ady = Math.abs(lastY);
			
			// fill in the tiles skipped by a fast move
			if (adx > halfSize.width || ady > halfSize.height) {
				// A move longer than half a tile in either axis would skip tiles. Points are
				// filled in by stepping back along the larger axis in half-tile steps. Example,
				// non-HD, a move of 30,10: steps of 30, 20 and 10 give point-30,-10,
				// point-20,-6.67 and point-10,-3.33.
				float dt = lastX;
				float dxr = 1, dyr = 1;
				if (ady > adx) {
					dt = lastY;
					if (lastY == 0) {
						dxr = 0;	
					} else {
						dxr = lastX / lastY;
					}
					
				} else {
					if (lastX == 0) {
						dyr = 0;
					} else {
						dyr = lastY / lastX;
					}
					
				}
				
				if (dt > 0) {
					for (float k=dt; k > 0; k-=halfSize.width) {
						int cx = (int) (point.x - (k * dxr));
						int cy = (int) (point.y - (k * dyr));
						// Coordinates are made non-negative before shaving.
						int x = Math.abs(cx);
						int y = Math.abs(cy);

						shaveAreaAt(CGPoint.make(x, y), oY, oX, 0);
					}
				} else {
					for (float k=dt; k < 0; k+=halfSize.width) {
						int cx = (int) (point.x - (k * dxr));
						int cy = (int) (point.y - (k * dyr));
						int x = Math.abs(cx);
						int y = Math.abs(cy);
		
						shaveAreaAt(CGPoint.make(x, y), oY, oX, 0);
					}
				}
			}
		
			// lastTouch is updated only after the fill, so the next delta is measured from this
			// point.
			shaveAreaAt(point, oY, oX, 0);
			shaveCursor.lastTouch = point;
		}

		// Spots hit last event but not in this one have left the blade and lose their shaver ids.
		// The clone keeps oldHairs separate from the newHairs list that is cleared next event.
		for (int i=0; i<oldHairs.size(); i++) {
			int hairIndex = oldHairs.get(i);
			if (!newHairs.contains(hairIndex)) {
				HairSpot hairSpot = hairSpots[hairIndex];
				hairSpot.removeShaverIds(false);
			}
		}
		
		oldHairs = (ArrayList<Integer>) newHairs.clone();

		return true;
	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		// A cancelled touch ends the stroke exactly like a release, including the save.
		return ccTouchesEnded(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		
		if (!GameConfig.isHD()) {
			// Brings back non-HD icons hidden at touch start, restoring full opacity and their
			// anchor positions.
			if (!iconsDisplayed) {
				CCMoveTo move = CCMoveTo.action(0.3f, shavingKitIcon.anchor);
				CCFadeTo fade = CCFadeTo.action(0.3f, 255);
				shavingKitIcon.runAction(CCSpawn.actions(move, fade));
				shavingKitIcon.setIsEnabled(true);
	
				CCMoveTo moveMenu = CCMoveTo.action(0.3f, menuIcon.anchor);
				CCFadeTo fadeMenu = CCFadeTo.action(0.3f, 255);
				menuIcon.runAction(CCSpawn.actions(moveMenu, fadeMenu));
				menuIcon.setIsEnabled(true);
				
				if (upgradeIcon != null) {
					CCMoveTo moveUpgrade = CCMoveTo.action(0.3f, upgradeIcon.anchor);
					CCFadeTo fadeUpgrade = CCFadeTo.action(0.3f, 255);
					upgradeIcon.runAction(moveUpgrade);
					upgradeIcon.runAction(fadeUpgrade);
					upgradeIcon.setIsEnabled(true);
				}
	
				iconsDisplayed = true;
			}
		}
		
		boolean canSave = false;
		CGPoint point = CCDirector.sharedDirector().convertToGL(
				CGPoint.make(event.getRawX(), event.getRawY()));

		if (shaveCursors.size() > 0) {
			ShaveCursor shaveCursor = shaveCursors.get(0);
			
			// Tweezers pluck on release
			if (GameConfig.toolType == ToolType.TOOL_TWEEZER) {
				// The tweezer acts on the single tile under the release point.
				checkHairCutAtTile(pixelToTile(point), point, 0);
			}
			
			switch (GameConfig.toolType) {
				case TOOL_ELECTRIC:
					SoundManager.pauseSound(SoundManager.SFX_ELECTRIC_LOOP);
					break;
				case TOOL_CREAM:
					SoundManager.pauseSound(SoundManager.SFX_SHAVING_CREAM_LOOP);
					break;
			}
			
	    	sheet.removeChild(shaveCursor, true);
	    	shaveCursors.remove(shaveCursor);
	    	canSave = true;
		}

		// Every spot drops its shaver ids on release, not just those touched last.
		for (int i=0; i<hairNum; i++) {
			hairSpots[i].removeShaverIds(true);
		}
		
		// Only a stroke that actually had a cursor creates an undo state, so taps on the bars or
		// popovers add none.
		if (canSave) saveState();

		return true;
	}

	/*** HARDWARE HANDLERS ***/
	
	private void updateOrientations(boolean animate) {

		// Only HD builds rotate their icons; the shake and upgrade buttons turn only at 0 or 180
		// degrees.
		if (GameConfig.isHD()) {
			shavingKitIcon.runAction(CCRotateTo.action(0.3f, deviceOrientation));
			menuIcon.runAction(CCRotateTo.action(0.3f, deviceOrientation));
			
			// Phone/Tablet
			if (GameConfig.isTablet()) {
				undoItem.runAction(CCRotateTo.action(0.3f, deviceOrientation));
				redoItem.runAction(CCRotateTo.action(0.3f, deviceOrientation));
			}
			
			if (deviceOrientation == 0 || deviceOrientation == 180) {
				// Phone/Tablet
				if (GameConfig.isTablet()) {
					shakeOn.setRotation(deviceOrientation);
					shakeOff.setRotation(deviceOrientation);
				}
				if (upgradeIcon != null) {
					upgradeIcon.setRotation(deviceOrientation);
				}
			}
		}
	}
	
	public void onShake(float dt) {
		// Unscheduling first makes this a one-shot callback; growth is saved as one undo state and
		// the intensity is reset.
		unschedule("onShake");
		shakeIt();
		saveState();
    	shakeCount = 0;
	}
	
	@Override
	public void ccAccelerometerChanged(float accelX, float accelY, float accelZ) {

		long curTime = System.currentTimeMillis();
		// Samples closer than 50 ms to the last processed one are dropped entirely, including the
		// previous-sample update at the end.
		if ((curTime - lastUpdate) > 50) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;
		
			int orientation = 0;
			float magnitude = accelX*accelX + accelY*accelY;
			// Orientation is computed only when the x,y tilt is at least half the z component; a
			// flat device leaves 0, which then snaps to 0.
			if (4*magnitude >= accelZ*accelZ) {
				float OneEightyOverPi = 57.29578f;
				float angle = (float) Math.atan2(-accelY, accelX) * OneEightyOverPi;
				// This equals 90 + round(angle). Example: x 0 and y -1 give atan2(1,0) = 90
				// degrees, so the orientation is 180.
				orientation = 180 - (90 - Math.round(angle));
				while(orientation >= 360) orientation -= 360;
				while(orientation < 0) orientation += 360;
			}

			// correct orientation to 4 sides
			boolean orientationChanged = false;
			// Snapping windows are 156-204 to 180, 66-115 to 90, 245-294 to 270, and ≤25 or ≥335
			// to 0. Readings between windows leave deviceOrientation unchanged.
			if (orientation > 155 && orientation < 205) {
				orientation = 180;
				orientationChanged = true;
			} else if (orientation > 65 && orientation <= 115) {
				orientation = 90;
				orientationChanged = true;
			} else if (orientation >= 245 && orientation < 295) {
				orientation = 270;
				orientationChanged = true;
			} else if (orientation <= 25 || orientation >= 335) {
				orientation = 0;
				orientationChanged = true;
			}
			
			if (orientationChanged) {
				deviceOrientation = orientation;
				updateOrientations(true);
			}
			
			for (int i=0; i<EMITTER_NUM; i++) {
				// Particles fall toward the real ground: gravity is -16 times the tilt on each
				// axis.
				emitter[i].setGravity(CGPoint.make(-16 * accelX, -16 * accelY));
			}
			
			float zRot;
			zRot = (float) (Math.atan2(accelX, accelY) + Math.PI);
			// Cursors rotate only when tilt on x or y exceeds 0.2, so small jitter near flat is
			// ignored. Razors keep following the finger instead.
			if (Math.abs(accelX) > 0.2f || Math.abs(accelY) > 0.2f) {
				deviceRotation = (float) Math.toDegrees(zRot);
				
				for (int n=0; n<shaveCursors.size(); n++) {
					ShaveCursor shaveCursor = shaveCursors.get(n);
					if (shaveCursor != null) {
						shaveCursor.stopAllActions();
						switch (GameConfig.toolType) {
							case TOOL_RAZOR:
							case TOOL_STRAIGHT:
								break;
							case TOOL_TWEEZER:
								shaveCursor.rotateTo(deviceRotation + 180);
								break;
							case TOOL_CREAM:
								shaveCursor.rotateTo(deviceRotation + 180);
								break;
							case TOOL_PAPER:
								shaveCursor.rotateTo(deviceRotation + 180);
								break;
							case TOOL_TONIC:
								shaveCursor.setRotation(deviceRotation + 180);
								break;
							default:
								shaveCursor.rotateTo(deviceRotation);
								break;
						}
					}
				}
			}
		
			if (GameConfig.shakeEnabled && !shaveKitDisplayed && !configDisplayed)
			{

				float last_sum = last_x + last_y + last_z;
				float current_sum = accelX + accelY + accelZ;
				// Speed is the change in summed components per ms, times 10000. A change of 15
				// over 60 ms gives 2500 and adds 10; 12 over 60 ms gives exactly 2000 and adds
				// nothing.
				float speed = Math.abs(current_sum - last_sum) / diffTime * 10000;
				// Past 50, or when shaking slows while some count remains, onShake is scheduled to
				// grow hair. The first sample after start has a huge diffTime, so its speed is
				// near 0.
				if (shakeCount > 50) // max shake count
				{
    				schedule("onShake");
				} else if(speed > 5000) {
					shakeCount += 80;
				} else if(speed > 4000) {
					shakeCount += 40;
				} else if(speed > 3000) {
					shakeCount += 20;
				} else if(speed > 2000) {
					shakeCount += 10;
				} else if (shakeCount > 0) {
					schedule("onShake");
				}
			}

			last_x = accelX;
			last_y = accelY;
			last_z = accelZ;
		}
	}
	
	private void loadInfoFromSite() {
		try {
			// Create a URL we want to load some xml-data from.
			URL url = new URL(SITE_URL);

			// Get a SAXParser from the SAXPArserFactory.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				// External entity loading is switched off where the parser supports it; a parser
				// that lacks these features still parses.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created.
			XMLReader xr = sp.getXMLReader();
			// Create a new ContentHandler and apply it to the XML-Reader
			XMLHandler xmlHandler = new XMLHandler();
			xr.setContentHandler(xmlHandler);

			// Create a new InputSource from a streamed URLConnection.
			try (InputStream mystream = url.openStream()) {
				// The stream is closed by try-with-resources once parsing ends, and the handler's
				// "paid" value then replaces marketUrl.
				InputSource is = new InputSource(mystream);

				// Parse the xml-data from our URL.
				xr.parse(is);
			}

			// The handler now provides the parsed data to us.
			marketUrl = xmlHandler.getParsedData().getExtractedString("paid");
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
};
