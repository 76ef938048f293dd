/* Stand-in for cocos2d-android's CCParticleSystem: keeps its settings and counts its living particles, each for its life on the director's loop; none is drawn. */
package org.cocos2d.particlesystem;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;

public class CCParticleSystem extends CCNode {
	protected float duration;
	protected float angle;
	protected float angleVar;
	protected float radialAccel;
	protected float radialAccelVar;
	protected float tangentialAccel;
	protected float tangentialAccelVar;
	protected float speed;
	protected float speedVar;
	protected float life;
	protected float lifeVar;
	protected float emissionRate;
	protected int totalParticles;
	protected ccColor4F startColor;
	protected ccColor4F startColorVar;
	protected ccColor4F endColor;
	protected ccColor4F endColorVar;
	protected CGPoint posVar;
	protected boolean blendAdditive;
	private CGPoint gravity;
	private float startSpin;
	private float startSpinVar;
	private float endSpin;
	private float endSpinVar;
	private int positionType;
	private float startSize;
	private float startSizeVar;
	private float endSize;
	private float endSizeVar;
	private CCTexture2D texture;
	private ccBlendFunc blendFunc;

	// the time left of each living particle
	private float[] lives;
	private int particleCount = 0;
	private boolean active = false;
	private float emitCounter = 0;

	public CCParticleSystem(int numberOfParticles) {
		totalParticles = numberOfParticles;
		lives = new float[numberOfParticles];
		schedule("update");
	}

	public boolean addParticle() {
		if (particleCount >= totalParticles) {
			return false;
		}
		// A particle here is only its time left, life plus or minus lifeVar; cocos2d also gives it
		// position, speed, colour and size.
		lives[particleCount++] = life + lifeVar * (float) (Math.random() * 2 - 1);
		return true;
	}

	public int getParticleCount() {
		return particleCount;
	}

	public void update(float dt) {
		// Emits with no end, since duration is never read; cocos2d stops the system once its
		// duration has passed, unless that is -1.
		if (active && emissionRate > 0) {
			for (emitCounter += dt * emissionRate; emitCounter >= 1 && addParticle(); emitCounter--) {
			}
		}
		for (int i = 0; i < particleCount; ) {
			lives[i] -= dt;
			if (lives[i] <= 0) {
				lives[i] = lives[--particleCount];
			} else {
				i++;
			}
		}
	}

	public void resetSystem() {
		active = true;
		particleCount = 0;
		emitCounter = 0;
	}

	public void stopSystem() {
		active = false;
	}

	public CGPoint getGravity() {
		return gravity;
	}

	public void setGravity(CGPoint g) {
		gravity = CGPoint.ccp(g.x, g.y);
	}

	public void setAngle(float a) {
		angle = a;
	}

	public void setAngleVar(float a) {
		angleVar = a;
	}

	public void setSpeed(float s) {
		speed = s;
	}

	public void setSpeedVar(float s) {
		speedVar = s;
	}

	public void setStartSpin(float s) {
		startSpin = s;
	}

	public void setStartSpinVar(float s) {
		startSpinVar = s;
	}

	public void setEndSpin(float s) {
		endSpin = s;
	}

	public void setEndSpinVar(float s) {
		endSpinVar = s;
	}

	public void setPositionType(int type) {
		positionType = type;
	}

	// the colours are copied: callers change them right after
	public void setStartColor(ccColor4F c) {
		startColor = new ccColor4F(c.r, c.g, c.b, c.a);
	}

	public ccColor4F getStartColor() {
		return startColor;
	}

	public void setStartColorVar(ccColor4F c) {
		startColorVar = new ccColor4F(c.r, c.g, c.b, c.a);
	}

	public void setEndColor(ccColor4F c) {
		endColor = new ccColor4F(c.r, c.g, c.b, c.a);
	}

	public void setEndColorVar(ccColor4F c) {
		endColorVar = new ccColor4F(c.r, c.g, c.b, c.a);
	}

	public void setStartSize(float s) {
		startSize = s;
	}

	public void setStartSizeVar(float s) {
		startSizeVar = s;
	}

	public void setEndSize(float s) {
		endSize = s;
	}

	public void setEndSizeVar(float s) {
		endSizeVar = s;
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setTexture(CCTexture2D tex) {
		texture = tex;
	}

	public void setBlendFunc(ccBlendFunc func) {
		blendFunc = func;
	}
}
