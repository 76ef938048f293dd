/*
 * Models one hair spot on a face as a small state machine, from long hair down through stubble and
 * smooth skin to a cut or a paper patch, drawn by one sprite on a shared sprite sheet. configure
 * fills the shared texture-rectangle table, and the sheet must be set before the constructor so a
 * sprite exists. shave applies the current GameConfig tool to the spot, moves it between states
 * through setHairState or the animated growTo, and returns a ClippingType for the caller. Each
 * spot's state, cream flag, cut counter, opacity and scale pack into one int through saveToNumber
 * and unpack through loadFromNumber.
 */
package com.lorroza.shaveme;

import java.util.ArrayList;

import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class HairSpot extends CCNode {
	public CCSprite sprite;
	/**
	 * Shared by every spot; the constructor only creates and attaches a sprite when this is
	 * non-null, so it must be set before any spot is built.
	 */
	public static CCSpriteSheet sheet = null;
	/**
	 * Tracks cream over the spot independently of state, so the hair state underneath survives
	 * while cream is shown.
	 */
	public boolean hasShavingCream = false;
	/**
	 * Once set by a shave, every later shave returns NONE until removeShaverIds(true) clears it.
	 */
	private boolean hasWetSkin = false;
	public static final int MAX_HAIR_STATES = 8;
	public static final int MAX_HAIR_TYPES = 4;
	public static final int STATE_VIRGIN = 0;
	public static final int STATE_LONG = 1;
	public static final int STATE_MEDIUM = 2;
	public static final int STATE_SHORT = 3;
	public static final int STATE_STUBBLE = 4;
	public static final int STATE_BLOODY = 5;
	public static final int STATE_PAPER = 6;
	public static final int STATE_SMOOTH1 = 7;
	public static final int STATE_SMOOTH2 = 8;
	public static final int STATE_SMOOTH3 = 9;
	public int state = STATE_LONG;
	/**
	 * Razor passes left on SMOOTH3 before the skin bleeds; setHairState resets it to 3 on entering
	 * any state other than SMOOTH3, so decrements made just before moving to SMOOTH3 carry over.
	 */
	private int cutsToBlood = 3;
	public static final int GRAPHIC_LONG = 0;
	public static final int GRAPHIC_MEDIUM = 1;
	public static final int GRAPHIC_SHORT = 2;
	public static final int GRAPHIC_STUBBLE = 3;
	public static final int GRAPHIC_BLOOD = 4;
	public static final int GRAPHIC_CREAM = 5;
	public static final int GRAPHIC_CREAM_HAIR = 6;
	public static final int GRAPHIC_PAPER = 7;
	/**
	 * Zero means not chosen yet; the three-argument growTo then picks a random target scale.
	 */
	private float destScale = 0f;
	private int destOpacity = 0;
	/**
	 * Random row of the sprite sheet in 0..3, fixed for the spot's life and kept across saves.
	 */
	private int type = (int) (Math.random() * MAX_HAIR_TYPES);
	private int graphic = GRAPHIC_LONG;
	/**
	 * Last random delay from randomGrowTo, reused when tonic regrows the hair.
	 */
	private float growDelay;

	public static final ccColor3B WEED_HAIR_COLOR = ccColor3B.ccc3(0, 255, 0);
	public static final ccColor3B BLACK_HAIR_COLOR = ccColor3B.ccc3(30, 30, 30);
	public static final ccColor3B BROWN_HAIR_COLOR = ccColor3B.ccc3(63, 44, 32);
	public static final ccColor3B BLONDE_HAIR_COLOR = ccColor3B.ccc3(229, 205,
			134);
	public static final ccColor3B RED_HAIR_COLOR = ccColor3B
			.ccc3(204, 92, 30);
	public static final ccColor3B RED_BLOOD = ccColor3B.ccc3(255, 0, 0);

	/**
	 * Shaver ids that already hit this spot since the last removeShaverIds, so one stroke affects
	 * a spot only once.
	 */
	private ArrayList<Integer> cuts = new ArrayList<Integer>();

	public static void configure() {

		// Standard-resolution cells are 32 pixels starting at (54, 294); HD uses 48-pixel cells at
		// (0, 213).
		int size = 32;
		int x = 54;
		int y = 294;

		if (GameConfig.isHD()) {
			size = 48;
			x = 0;
			y = 213;
		}

		// sprite sheet cells: one row per hair type, one column per graphic
		for (int i = 0; i < MAX_HAIR_TYPES; i++) {
			for (int j = 0; j < MAX_HAIR_STATES; j++) {
				// Example in standard resolution: type 2, graphic 3 gives x = 32*3+54 = 150 and y
				// = 32*2+294 = 358.
				rect[i][j] = CGRect.make((size * j) + x, (size * i) + y, size,
						size);
			}
		}
	}

	/**
	 * Starts at zero opacity, then growTo with no delay and no fade sets scale and opacity at once
	 * for the visible states.
	 */
	public void spawnTo(int setState) {
		this.sprite.setOpacity(0);
		growTo(setState, 0, 0);
	}

	/**
	 * Used by loadFromNumber to restore a saved spot; it clears cream and hides the sprite first
	 * so growTo decides visibility from the saved state, then reapplies cream over it if it was
	 * saved.
	 */
	private void spawnTo(int setState, int setType, float setScale,
			int setOpacity, boolean hasCream, int toBlood) {
		this.graphic = GRAPHIC_LONG;
		this.hasShavingCream = false;
		this.cutsToBlood = toBlood;
		this.sprite.setColor(GameConfig.getHairColor());
		this.sprite.setAnchorPoint(CGPoint.make(.75f, 0));
		this.sprite.setVisible(false);
		this.sprite.setOpacity(0);
		growTo(setState, setScale, setOpacity, 0, 0);
		if (hasCream) {
			applyShavingCream();
		}
	}

	public void randomGrowTo(int setState) {
		// Delay lies in [0, 1.2) seconds; anything under 0.02 is treated as no delay.
		growDelay = (float) (Math.random() * 60 * .02);
		if (growDelay < .02) {
			growTo(setState, 0, .5f);
		} else {
			growTo(setState, growDelay, .5f);
		}
	}

	private void growTo(int setState, float delay, float fade) {
		if (destScale == 0) {
			// Target scale in [0.90, 1.15) and opacity from 224 to 255, chosen once per spot and
			// kept for later regrowth.
			destScale = (float) (.90f + (Math.random() * .25f));
		}
		if (destOpacity == 0) {
			destOpacity = (int) Math.floor(224 + (Math.random() * 32));
		}
		growTo(setState, destScale, destOpacity, delay, fade);
	}

	private void growTo(int setState, float scaleDest, int opacityDest,
			float delay, float fade) {
		destScale = scaleDest;
		destOpacity = opacityDest;
		// Stopping actions and selectors on both node and sprite cancels running animations and
		// any pending healCut or finishHeal, so they cannot overwrite the new state.
		stopAllActions();
		unscheduleAllSelectors();
		sprite.stopAllActions();
		sprite.unscheduleAllSelectors();
		CCIntervalAction d = CCDelayTime.action(delay);
		CCIntervalAction aScale = CCScaleTo.action(.5f, destScale);
		CCIntervalAction aFade = CCFadeTo.action(1f, destOpacity);
		sprite.setColor(GameConfig.getHairColor());
		sprite.setAnchorPoint(CGPoint.make(.75f, 0));
		switch (setState) {
		// Smooth and virgin states are hidden; graphic is left unchanged, so the texture rect
		// below stays the previous one.
		default:
			sprite.setVisible(false);
			sprite.setScale(destScale);
			break;
		case STATE_LONG:
			graphic = GRAPHIC_LONG;
			sprite.setVisible(true);
			if (fade == 0) {
				sprite.setScale(destScale);
				sprite.setOpacity(destOpacity);
			} else {
				// With fade, long and medium hair start squashed and scale up at once, without
				// using the delay d.
				sprite.setScaleX(1f);
				sprite.setScaleY(.9f);
				sprite.setOpacity(destOpacity);
				sprite.runAction(aScale);
			}
			break;
		case STATE_MEDIUM:
			graphic = GRAPHIC_MEDIUM;
			sprite.setVisible(true);
			if (fade == 0) {
				sprite.setScale(destScale);
				sprite.setOpacity(destOpacity);
			} else {
				sprite.setScaleX(1f);
				sprite.setScaleY(.9f);
				sprite.setOpacity(destOpacity);
				sprite.runAction(aScale);
			}
			break;
		case STATE_SHORT:
			graphic = GRAPHIC_SHORT;
			sprite.setVisible(true);
			if (fade > 0) {
				sprite.setScaleX(1f);
				sprite.setScaleY(.75f);
				sprite.setOpacity(destOpacity);
				// Short hair waits the delay, then scales up from three-quarter height.
				sprite.runAction(CCSequence.actions(d, aScale));
			} else {
				sprite.setScale(destScale);
				sprite.setOpacity(destOpacity);
			}
			break;
		case STATE_STUBBLE:
			graphic = GRAPHIC_STUBBLE;
			sprite.setVisible(true);
			if (fade > 0) {
				// Stubble, blood and paper start invisible, wait, scale up, wait again and then
				// fade in to the target opacity.
				sprite.setScale(.75f);
				sprite.setOpacity(0);
				sprite.runAction(CCSequence.actions(d, aScale, d, aFade));
			} else {
				sprite.setScale(destScale);
				sprite.setOpacity(destOpacity);
			}
			break;
		case STATE_BLOODY:
			graphic = GRAPHIC_BLOOD;
			// Blood is only shown when the blood option is on, but the state is still recorded as
			// bloody.
			sprite.setVisible(GameConfig.bloodEnabled);
			sprite.setColor(GameConfig.bloodColorValue);
			sprite.setAnchorPoint(CGPoint.make(.5f, .25f));
			if (fade > 0) {
				sprite.setScale(.5f);
				sprite.setOpacity(0);
				sprite.runAction(CCSequence.actions(d, aScale, d, aFade));
			} else {
				sprite.setScale(destScale);
				sprite.setOpacity(destOpacity);
			}
			break;
		case STATE_PAPER:
			graphic = GRAPHIC_PAPER;
			sprite.setVisible(true);
			sprite.setAnchorPoint(CGPoint.make(.5f, .25f));
			if (fade > 0) {
				sprite.setScaleX(.75f);
				sprite.setScaleY(.5f);
				sprite.setOpacity(0);
				sprite.runAction(CCSequence.actions(d, aScale, d, aFade));
			} else {
				sprite.setScale(destScale);
				sprite.setOpacity(destOpacity);
			}
			break;
		}
		this.state = setState;
		// Texture cell is row type, column graphic from the table that configure filled.
		sprite.setTextureRect(rect[type][graphic]);
	}

	/**
	 * Called between strokes: clears the per-stroke id list, and only lifts the wet-skin block
	 * when the skin is dry.
	 */
	public void removeShaverIds(boolean isSkinDry) {
		if (isSkinDry)
			hasWetSkin = false;
		cuts.clear();
	}

	public ClippingType shave(int shaverId) {
		ToolType toolType = GameConfig.toolType;
		ClippingType clip = ClippingType.NONE;

		// A repeat hit from the same shaver or wet skin changes nothing.
		if (cuts.contains(shaverId) || hasWetSkin)
			return clip;
		cuts.add(shaverId);

		// check for shaving cream
		if (hasShavingCream) {
			// Redrawing the cream first keeps the cream graphic in place for tools that leave it;
			// branches that remove cream then switch the graphic again.
			applyShavingCream();
			sprite.setAnchorPoint(CGPoint.make(.5f, .25f));

			if (toolType == ToolType.TOOL_CREAM) {
				hasShavingCream = true;
				clip = ClippingType.NONE;
			} else {

				// A bloody spot under cream loses the cream and is redrawn as blood, which replays
				// the cut sound.
				if (this.state == STATE_BLOODY) {
					hasShavingCream = false;

					setHairState(STATE_BLOODY);
				} else if (toolType == ToolType.TOOL_RAZOR) {
					hasShavingCream = false;

					// Any state below stubble, including virgin, becomes stubble; stubble or
					// smoother becomes SMOOTH1 and blocks further shaving until the skin dries.
					if (this.state < STATE_STUBBLE) {
						sprite.setColor(GameConfig.getHairColor());
						setHairState(STATE_STUBBLE);
					} else {
						hasWetSkin = true;

						setHairState(STATE_SMOOTH1);
					}

				} else if (toolType == ToolType.TOOL_PAPER) {

					if (this.state == STATE_BLOODY) {
						sprite.setAnchorPoint(CGPoint.make(.5f, .25f));
					} else {
						sprite.setAnchorPoint(CGPoint.make(.75f, .0f));
					}
					sprite.setColor(GameConfig.getHairColor());
					hasShavingCream = false;
					// Redraws the current state without cream, using the anchor that state's
					// graphic needs.
					setHairState(this.state);
					return ClippingType.NONE;

				} else if (toolType == ToolType.TOOL_ELECTRIC) {
					hasShavingCream = false;
					hasWetSkin = true;
					setHairState(STATE_SMOOTH1);

				} else if (toolType == ToolType.TOOL_TWEEZER) {
					hasShavingCream = false;
					hasWetSkin = true;
					setHairState(STATE_SMOOTH1);
				} else if (toolType == ToolType.TOOL_STRAIGHT) {
					hasShavingCream = false;
					hasWetSkin = true;
					setHairState(STATE_SMOOTH1);
				} else if (toolType == ToolType.TOOL_TONIC) {
					hasShavingCream = false;
					// set the state to what it would be had it not had cream
					growTo(this.state, growDelay, .5f);
					SoundManager.playSound(SoundManager.SFX_TONIC, sprite.getPosition(), 0f);
					return ClippingType.NONE;
				}

				// Razor, electric, tweezer and straight, and a bloody spot with any tool other
				// than cream, reach here and report NONE with the cream sound.
				SoundManager.playSound(SoundManager.SFX_HAIR_CREAM, sprite.getPosition(), .25f);
				clip = ClippingType.NONE;
			}

		} else {

			// for paper, you don't take their hair off

			if (toolType == ToolType.TOOL_PAPER) {
				// Paper only affects a bloody spot: it becomes a paper patch, or smooth skin when
				// blood is off; other states are left alone.
				if (this.state == STATE_BLOODY) {
					if (GameConfig.bloodEnabled) {
						setHairState(STATE_PAPER);
					} else {
						setHairState(STATE_SMOOTH1);
					}
				}

				clip = ClippingType.NONE;
			}

			else if (this.state == STATE_LONG) {
				if (toolType == ToolType.TOOL_RAZOR) {

					// r is 0..9: 9 (10%) leaves medium, 8 (10%) gives stubble, the other 80% give
					// short.
					int r = (int) (Math.floor(Math.random() * 10));

					if (r == 9) {
						setHairState(STATE_MEDIUM);
					} else if (r == 8) {
						setHairState(STATE_STUBBLE);
					} else {
						setHairState(STATE_SHORT);
					}

				} else if (toolType == ToolType.TOOL_ELECTRIC) {
					SoundManager.playSound(SoundManager.SFX_ELECTRIC_LONG, sprite.getPosition(), .1f);
					setHairState(STATE_STUBBLE);
					// Returns early, so the long-hair sound below is not played for the electric
					// tool.
					return ClippingType.LONG;

				} else if (toolType == ToolType.TOOL_TWEEZER) {
					SoundManager.playSound(SoundManager.SFX_TWEEZER, sprite.getPosition(), .25f);
					setHairState(STATE_SMOOTH1);
					return ClippingType.LONG;
				} else if (toolType == ToolType.TOOL_STRAIGHT) {
					if (GameConfig.bloodEnabled) {
						// Straight falls through to the long-hair sound and a LONG clipping.
						setHairState(STATE_BLOODY);
					} else {
						setHairState(STATE_SMOOTH1);
					}
				} else if (toolType == ToolType.TOOL_CREAM) {
					applyShavingCream();
					return ClippingType.NONE;
				} else if (toolType == ToolType.TOOL_TONIC) {
					SoundManager.playSound(SoundManager.SFX_TONIC, sprite.getPosition(), .1f);
					return ClippingType.NONE;
				}
				// Only the razor and straight branches reach this sound.
				SoundManager.playSound(SoundManager.SFX_HAIR_LONG, sprite.getPosition(), .25f);

				clip = ClippingType.LONG;
			}

			else if (this.state == STATE_MEDIUM) {

				if (toolType == ToolType.TOOL_RAZOR) {

					// Same 10/10/80 split as long hair, one step further: short, smooth or
					// stubble.
					int r = (int) (Math.floor(Math.random() * 10));

					if (r == 9) {
						setHairState(STATE_SHORT);
					} else if (r == 8) {
						setHairState(STATE_SMOOTH1);
					} else {
						setHairState(STATE_STUBBLE);
					}

				} else if (toolType == ToolType.TOOL_ELECTRIC) {
					SoundManager.playSound(SoundManager.SFX_ELECTRIC_MEDIUM, sprite.getPosition(), .1f);
					setHairState(STATE_STUBBLE);
					return ClippingType.LONG;

				} else if (toolType == ToolType.TOOL_TWEEZER) {
					SoundManager.playSound(SoundManager.SFX_TWEEZER, sprite.getPosition(), .25f);
					setHairState(STATE_SMOOTH1);
					return ClippingType.LONG;
				} else if (toolType == ToolType.TOOL_STRAIGHT) {
					if (GameConfig.bloodEnabled) {
						setHairState(STATE_BLOODY);
					} else {
						setHairState(STATE_SMOOTH1);
					}
				} else if (toolType == ToolType.TOOL_CREAM) {
					applyShavingCream();
					return ClippingType.NONE;
				} else if (toolType == ToolType.TOOL_TONIC) {
					// Tonic grows medium hair back one step to long.
					growTo(STATE_LONG, growDelay, .5f);
					SoundManager.playSound(SoundManager.SFX_TONIC, sprite.getPosition(), .1f);
					return ClippingType.NONE;
				}
				SoundManager.playSound(SoundManager.SFX_HAIR_MEDIUM, sprite.getPosition(), .25f);

				clip = ClippingType.LONG;
			}

			else if (this.state == STATE_SHORT) {

				if (toolType == ToolType.TOOL_RAZOR) {

					// 10% stubble, 10% SMOOTH2, 80% SMOOTH1.
					int r = (int) (Math.floor(Math.random() * 10));

					if (r == 9) {
						setHairState(STATE_STUBBLE);
					} else if (r == 8) {
						setHairState(STATE_SMOOTH2);
					} else {
						setHairState(STATE_SMOOTH1);
					}

				} else if (toolType == ToolType.TOOL_ELECTRIC) {
					SoundManager.playSound(SoundManager.SFX_ELECTRIC_SHORT, sprite.getPosition(), .1f);
					setHairState(STATE_STUBBLE);
					return ClippingType.SHORT;

				} else if (toolType == ToolType.TOOL_TWEEZER) {
					SoundManager.playSound(SoundManager.SFX_TWEEZER, sprite.getPosition(), .25f);
					setHairState(STATE_SMOOTH1);
					return ClippingType.SHORT;
				} else if (toolType == ToolType.TOOL_STRAIGHT) {
					if (GameConfig.bloodEnabled) {
						setHairState(STATE_BLOODY);
					} else {
						setHairState(STATE_SMOOTH1);
					}
				} else if (toolType == ToolType.TOOL_CREAM) {
					applyShavingCream();
					return ClippingType.NONE;
				} else if (toolType == ToolType.TOOL_TONIC) {
					growTo(STATE_MEDIUM, growDelay, .5f);
					SoundManager.playSound(SoundManager.SFX_TONIC, sprite.getPosition(), .1f);
					return ClippingType.NONE;
				}
				SoundManager.playSound(SoundManager.SFX_HAIR_SHORT, sprite.getPosition(), .25f);

				clip = ClippingType.SHORT;
			}

			else if (this.state == STATE_STUBBLE) {

				if (toolType == ToolType.TOOL_RAZOR) {

					int r = (int) (Math.floor(Math.random() * 10));

					if (r == 9) {
						setHairState(STATE_SMOOTH1);
					} else if (r == 8) {
						setHairState(STATE_SMOOTH3);
					} else {
						setHairState(STATE_SMOOTH2);
					}

				} else if (toolType == ToolType.TOOL_ELECTRIC) {
					// rare nick
					if (Math.floor(Math.random() * 400) == 4) {
						sprite.setVisible(false);
						SoundManager.playSound(SoundManager.SFX_ELECTRIC_STUBBLE, sprite.getPosition(), .1f);

						setHairState(STATE_SMOOTH3);
						return ClippingType.SHORT;
					} else {
						return ClippingType.NONE;
					}
				} else if (toolType == ToolType.TOOL_TWEEZER) {
					SoundManager.playSound(SoundManager.SFX_TWEEZER, sprite.getPosition(), .25f);
					setHairState(STATE_SMOOTH1);
					return ClippingType.SHORT;
				} else if (toolType == ToolType.TOOL_STRAIGHT) {
					if (GameConfig.bloodEnabled) {
						setHairState(STATE_BLOODY);
					} else {
						setHairState(STATE_SMOOTH1);
					}
				} else if (toolType == ToolType.TOOL_CREAM) {
					applyShavingCream();
					return ClippingType.NONE;
				} else if (toolType == ToolType.TOOL_TONIC) {
					growTo(STATE_SHORT, growDelay, .5f);
					SoundManager.playSound(SoundManager.SFX_TONIC, sprite.getPosition(), .1f);
					return ClippingType.NONE;
				}
				SoundManager.playSound(SoundManager.SFX_HAIR_STUBBLE, sprite.getPosition(), .25f);

				clip = ClippingType.SHORT;
			}

			else if (this.state == STATE_SMOOTH1) {
				if (toolType == ToolType.TOOL_RAZOR) {

					// 10% SMOOTH2, otherwise SMOOTH3; at r == 8 one cut is also used, so entering
					// with 3 leaves 2, which SMOOTH3 keeps.
					int r = (int) (Math.floor(Math.random() * 10));

					if (r == 9) {
						setHairState(STATE_SMOOTH2);
					} else if (r == 8) {
						cutsToBlood--;
						setHairState(STATE_SMOOTH3);
					} else {
						setHairState(STATE_SMOOTH3);
					}

				} else if (toolType == ToolType.TOOL_ELECTRIC) {
					setHairState(STATE_SMOOTH3);
				} else if (toolType == ToolType.TOOL_TWEEZER) {
					setHairState(STATE_SMOOTH3);
				} else if (toolType == ToolType.TOOL_STRAIGHT) {
					if (GameConfig.bloodEnabled) {
						setHairState(STATE_BLOODY);
					} else {
						setHairState(STATE_SMOOTH1);
					}
				} else if (toolType == ToolType.TOOL_CREAM) {
					applyShavingCream();
					return ClippingType.NONE;
				} else if (toolType == ToolType.TOOL_TONIC) {
					growTo(STATE_STUBBLE, growDelay, .5f);
					SoundManager.playSound(SoundManager.SFX_TONIC, sprite.getPosition(), .1f);
					return ClippingType.NONE;
				}

				SoundManager.playSound(SoundManager.SFX_SHAVE_SKIN, sprite.getPosition(), .25f);
				clip = ClippingType.NONE;

			}

			else if (this.state == STATE_SMOOTH2) {
				if (toolType == ToolType.TOOL_RAZOR) {

					int r = (int) (Math.floor(Math.random() * 10));

					// r == 9 uses one cut; r == 8 uses three, so from 3 it drops to 0 and the next
					// razor pass on SMOOTH3 bleeds when blood is on.
					if (r == 9) {
						cutsToBlood--;
						setHairState(STATE_SMOOTH3);
					} else if (r == 8) {
						cutsToBlood -= 3;
						setHairState(STATE_SMOOTH3);
					} else {
						setHairState(STATE_SMOOTH3);
					}

				} else if (toolType == ToolType.TOOL_ELECTRIC) {
					setHairState(STATE_SMOOTH3);
				} else if (toolType == ToolType.TOOL_TWEEZER) {
					setHairState(STATE_SMOOTH3);
				} else if (toolType == ToolType.TOOL_STRAIGHT) {
					if (GameConfig.bloodEnabled) {
						setHairState(STATE_BLOODY);
						return ClippingType.BLOOD;
					}
					// Without blood, the straight tool resets the spot to SMOOTH1 and returns
					// NONE.
					setHairState(STATE_SMOOTH1);
					return ClippingType.NONE;
				} else if (toolType == ToolType.TOOL_CREAM) {
					applyShavingCream();
					return ClippingType.NONE;
				} else if (toolType == ToolType.TOOL_TONIC) {
					growTo(STATE_STUBBLE, growDelay, .5f);
					SoundManager.playSound(SoundManager.SFX_TONIC, sprite.getPosition(), .1f);
					return ClippingType.NONE;
				}
				SoundManager.playSound(SoundManager.SFX_SHAVE_SKIN, sprite.getPosition(), .25f);
				clip = ClippingType.NONE;

			}

			else if (this.state == STATE_SMOOTH3) {
				if (toolType == ToolType.TOOL_RAZOR) {
					// blood
					if (cutsToBlood > 0) {
						cutsToBlood--;

						SoundManager.playSound(SoundManager.SFX_SHAVE_SKIN, sprite.getPosition(), .25f);
						return ClippingType.NONE;
					} else {
						// When blood is off the spot stays SMOOTH3 with no cuts left, and falls
						// through to a NONE clipping.
						if (GameConfig.bloodEnabled) {
							setHairState(STATE_BLOODY);
						}
					}
				} else if (toolType == ToolType.TOOL_ELECTRIC) {
					// A value of exactly 7 out of 0..399 is a 1-in-400 chance of a cut.
					if (Math.floor(Math.random() * 400) == 7) {
						if (GameConfig.bloodEnabled) {
							setHairState(STATE_BLOODY);
							return ClippingType.BLOOD;
						} else {
							return ClippingType.NONE;
						}
					}
					SoundManager.playSound(SoundManager.SFX_SHAVE_SKIN, sprite.getPosition(), .25f);
					return ClippingType.NONE;

				} else if (toolType == ToolType.TOOL_TWEEZER) {
					// Tweezers cut far more often: one value in 0..9, a 1-in-10 chance.
					if (Math.floor(Math.random() * 10) == 7) {
						if (GameConfig.bloodEnabled) {
							setHairState(STATE_BLOODY);
							return ClippingType.BLOOD;
						} else {
							return ClippingType.NONE;
						}
					}
					SoundManager.playSound(SoundManager.SFX_SHAVE_SKIN, sprite.getPosition(), .25f);
					return ClippingType.NONE;

				} else if (toolType == ToolType.TOOL_STRAIGHT) {
					// blood
					if (GameConfig.bloodEnabled) {
						setHairState(STATE_BLOODY);
						return ClippingType.BLOOD;
					} else {
						return ClippingType.NONE;
					}

				} else if (toolType == ToolType.TOOL_CREAM) {
					applyShavingCream();
					return ClippingType.NONE;
				} else if (toolType == ToolType.TOOL_TONIC) {
					growTo(STATE_STUBBLE, growDelay, .5f);
					SoundManager.playSound(SoundManager.SFX_TONIC, sprite.getPosition(), .1f);
					return ClippingType.NONE;
				}

				// Reached by the razor once cutsToBlood is exhausted.
				clip = GameConfig.bloodEnabled ? ClippingType.BLOOD
						: ClippingType.NONE;

			}

			else if (this.state == STATE_BLOODY) {
				// With blood on, cream covers the cut, tonic sizzles and any other tool cuts
				// again; with blood off every tool only sounds like skin.
				if (GameConfig.bloodEnabled) {

					if (toolType == ToolType.TOOL_CREAM) {
						hasShavingCream = true;
						applyShavingCream();
						clip = ClippingType.NONE;
					} else if (toolType == ToolType.TOOL_TONIC) {
						SoundManager.playSound(SoundManager.SFX_SIZZLE, sprite.getPosition(), .25f);
						clip = ClippingType.NONE;
					} else {
						SoundManager.playSound(SoundManager.SFX_SHAVE_CUT, sprite.getPosition(), .25f);
						clip = ClippingType.BLOOD;
					}

				} else {
					SoundManager.playSound(SoundManager.SFX_SHAVE_SKIN, sprite.getPosition(), .25f);
					clip = ClippingType.NONE;
				}

			}

			else {
				// Virgin and paper spots, and any state not handled above, only play the skin
				// sound.
				SoundManager.playSound(SoundManager.SFX_SHAVE_SKIN, sprite.getPosition(), .25f);
				clip = ClippingType.NONE;
			}
		}

		return clip;
	}

	/**
	 * Does not change state, so the hair under the cream is kept for later tools such as tonic,
	 * which regrows this.state.
	 */
	public void applyShavingCream() {
		sprite.setVisible(true);
		hasShavingCream = true;

		sprite.setColor(ccColor3B.ccc3(255, 255, 255));

		graphic = GRAPHIC_CREAM;
		// Long, medium and short hair show hair through the cream; stubble, smooth and other
		// states show plain cream.
		if (this.state == STATE_LONG || this.state == STATE_MEDIUM
				|| this.state == STATE_SHORT) {
			graphic = GRAPHIC_CREAM_HAIR;
		}

		// Stopping animations keeps a pending fade-in from lowering the cream's full opacity.
		sprite.stopAllActions();
		sprite.setOpacity(255);
		sprite.setColor(ccColor3B.ccc3(255, 255, 255));
		sprite.setAnchorPoint(CGPoint.make(.5f, .25f));
		sprite.setTextureRect(rect[type][graphic]);
	}

	public void setHairState(int setState) {
		// With blood off, a cut becomes plain smooth skin, so nothing downstream sees
		// STATE_BLOODY.
		if (setState == STATE_BLOODY && GameConfig.bloodEnabled == false) {
			setState = STATE_SMOOTH1;
		}

		this.state = setState;

		if (setState != STATE_SMOOTH3) {
			cutsToBlood = 3;
		}

		sprite.setVisible(true);

		switch (setState) {
		case STATE_LONG:
			graphic = GRAPHIC_LONG;
			break;

		case STATE_MEDIUM:
			graphic = GRAPHIC_MEDIUM;
			break;

		case STATE_SHORT:
			graphic = GRAPHIC_SHORT;
			break;

		case STATE_STUBBLE:
			graphic = GRAPHIC_STUBBLE;
			break;

		case STATE_BLOODY:
			SoundManager.playSound(SoundManager.SFX_SHAVE_CUT, sprite.getPosition(), .25f);
			sprite.setAnchorPoint(CGPoint.make(.5f, .25f));

			sprite.setColor(GameConfig.bloodColorValue);
			sprite.setOpacity(255);

			graphic = GRAPHIC_BLOOD;
			break;

		case STATE_PAPER:
			SoundManager.playSound(SoundManager.SFX_TOILET_PAPER, sprite.getPosition(), .25f);
			sprite.setAnchorPoint(CGPoint.make(.5f, .25f));

			sprite.setColor(ccColor3B.ccc3(255, 255, 255));
			graphic = GRAPHIC_PAPER;

			// Starts the heal sequence: healCut runs after half a second.
			this.schedule("healCut", 0.5f);
			this.resumeSchedulerAndActions();

			break;

		case STATE_SMOOTH1:
			// Smooth states are hidden and keep the previous graphic, so the texture rect set
			// below is unchanged.
			sprite.setVisible(false);
			break;

		case STATE_SMOOTH2:
			sprite.setVisible(false);
			break;

		case STATE_SMOOTH3:
			sprite.setVisible(false);
			break;
		}

		sprite.stopAllActions();
		sprite.setTextureRect(rect[type][graphic]);
	}

	/**
	 * Runs once, since it unschedules itself first; fades the paper out over half a second and
	 * schedules finishHeal for when the fade ends.
	 */
	public void healCut(float dt) {
		unschedule("healCut");
		sprite.stopAllActions();

		sprite.runAction(CCFadeTo.action(.5f, 0));
		this.schedule("finishHeal", 0.5f);
	}

	/**
	 * Only the state changes to SMOOTH1; the hidden-by-fade paper graphic stays as the texture.
	 */
	public void finishHeal(float dt) {
		unschedule("finishHeal");
		this.state = STATE_SMOOTH1;
	}

	/**
	 * Kind of clipping a shave produced, returned by shave to its caller.
	 */
	enum ClippingType {
		NONE, LONG, SHORT, BLOOD, PAPER
	}

	/**
	 * Without a sheet, sprite stays null, and the methods that use it need it to exist.
	 */
	protected HairSpot(int x, int y) {
		if (sheet != null) {
			sprite = CCSprite.sprite(sheet, rect[type][graphic]);
			sheet.addChild(sprite, 2);
			sprite.setColor(GameConfig.getHairColor());
			sprite.setAnchorPoint(CGPoint.ccp(.75f, .0f));
			sprite.setPosition(CGPoint.ccp(x, y));
		}
	}

	/**
	 * Filled by configure: one row per hair type, one column per graphic, all sharing the cell
	 * layout for the current resolution.
	 */
	static CGRect[][] rect = new CGRect[MAX_HAIR_TYPES][MAX_HAIR_STATES];

	public int loadFromNumber(int n) {
		// Zero means nothing was saved; the spot is left as built and reported as not growing.
		if (n == 0) {
			return 0;
		}

		// Layout read here matches saveToNumber: low byte for state, cream and cuts, next byte for
		// opacity, then scale times 256.
		int pstate = n % 256;
		int popacity = (n >> 8) % 256;
		int pscale = (n >> 16) % 512;

		int state = pstate & 0xF;

		// Shift binds tighter than &, so this masks bit 5 (value 32) and moves it to bit 0.
		boolean hasCream = ((pstate & 2 << 4) >> 5) == 1;

		// Masks bits 6 and 7 (value 192), giving a cut count of 0..3.
		int ctb = (pstate & 3 << 6) >> 6;

		// Example: n = 228 | 240 << 8 | 256 << 16 gives pstate 228, state 4 (stubble), cream on, 3
		// cuts, opacity 240 and scale 1.0.
		float destScale = pscale / 256f;

		spawnTo(state, this.type, destScale, popacity, hasCream, ctb);
		return getGrowState();

	}

	/**
	 * Maps hair length to a grow level: long 4, medium 3, short 2, stubble 1, anything else 0.
	 */
	private int getGrowState() {
		return this.state == STATE_LONG ? 4
				: this.state == STATE_MEDIUM ? 3 : this.state == STATE_SHORT ? 2
						: this.state == STATE_STUBBLE ? 1 : 0;
	}

	public int saveToNumber() {
		int pstate = this.state;

		// Paper and virgin are saved as SMOOTH1, so a load never resumes a paper heal.
		if (pstate == STATE_PAPER || pstate == STATE_VIRGIN) {
			pstate = STATE_SMOOTH1;
		}

		long bs, bo, bsc;

		// Bits 0-3 hold the state, bit 5 the cream flag, bits 6-7 the cut count; for stubble with
		// cream and 3 cuts this is 4 | 32 | 192 = 228.
		bs = ((this.hasShavingCream ? 1 : 0) << 5) | pstate
				| (this.cutsToBlood << 6);

		bo = this.destOpacity;
		// Scale is stored times 256 and rounded up, so a scale of 1.0 is stored as 256.
		bsc = (long) Math.ceil(destScale * 256f);

		return (int) (bs | (bo << 8) | (bsc << 16));
	}
}
