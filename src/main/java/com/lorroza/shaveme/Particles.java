/*
 * Three particle systems for shaving effects: long hair, short hair and blood drops. Each
 * constructor builds a continuous emitter with no initial speed, whose look depends on GameConfig.
 * isHD picks the particle size and, for hair, the texture. updateColor copies the current hair or
 * blood color from GameConfig's float colors, and colors are read only then, so it must be called
 * again after that color changes. Each system ends its constructor stopped, so the caller
 * positions it and starts it when needed.
 */
package com.lorroza.shaveme;

import javax.microedition.khronos.opengles.GL11;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;

public class Particles {
	static class ParticleLongHair extends CCQuadParticleSystem {
		public ParticleLongHair(int numberOfParticles) {
			super(numberOfParticles);
		    // duration
		    duration = -1;
		    // Gravity Mode
		    setGravity( CGPoint.zero() );
		    
		    // angle
		    angle = 0;
		    angleVar = 0;

		    // radial
		    radialAccel = 90;
		    // Long hair is the only system that moves: with zero speed and zero gravity, particles
		    // drift outward under a radial acceleration of 90 ± 45.
		    radialAccelVar = 45;

		    // tangential
		    tangentialAccel = 0;
		    tangentialAccelVar = 0;
		    
		    // speed
		    speed = 0;
		    speedVar = 0;

		    // rotation
		    setStartSpin(0);
		    // Start and end spin each vary by up to 360 degrees, so every hair gets a random
		    // orientation and turn.
		    setStartSpinVar(360);
		    setEndSpin(0);
		    setEndSpinVar(360);

		    // position
		    setPositionType(0);
		    setPosition(CGPoint.make(0,0));
		    
		    // life
		    life =  0.9f;
		    // Lives are 0.9 ± 0.25 seconds. The emission rate below divides the pool size by 0.9,
		    // so 90 particles give 100 per second and the pool refills once per average lifetime.
		    lifeVar = 0.25f;
		    
		    // emission Rate
		    emissionRate = totalParticles / life;
		    
		    // color of particles
		    updateColor();

		    // The variance objects are first set from the hair color and then every channel is
		    // overwritten. The final spread is therefore ±0.05 per channel, with end alpha ±0.1,
		    // whatever the hair color.
		    setStartColorVar(GameConfig.alphaHairColor);
		    setEndColorVar(GameConfig.alphaHairColor);
		    
		    startColorVar.r = 0.05f;
		    startColorVar.g = 0.05f;
		    startColorVar.b = 0.05f;
		    startColorVar.a = 0.05f;
		    
		    endColorVar.r = 0.05f;
		    endColorVar.g = 0.05f;
		    endColorVar.b = 0.05f;
		    endColorVar.a = 0.1f;
		    
		    // HD doubles the sprite size, 40 pixels against 20, each ± 4.
		    if(GameConfig.isHD()) {
			    // size, in pixels
			    setStartSize(40.0f);
			    setEndSize(40.0f);
		    }
		    else {
			    // size, in pixels
			    setStartSize(20.0f);
			    setEndSize(20.0f);
		    }
		    setStartSizeVar(4.0f);
		    setEndSizeVar(4.0f);
		    
		    // Particles spawn within ±10 points of the emitter position in x and y.
		    posVar = CGPoint.make(10,10);

		    if(GameConfig.isHD()) {
				setTexture(CCTextureCache.sharedTextureCache().addImage("Images/Hair/Hair-LongHD.png"));
		    }
		    else {
		    	setTexture(CCTextureCache.sharedTextureCache().addImage("Images/Hair/Hair-Long.png"));
		    }

		    // Nearest-neighbour sampling keeps the small hair texture crisp when it is scaled.
		    getTexture().setAliasTexParameters();

		    // Normal alpha blending with additive blending off, so overlapping hairs layer by
		    // their alpha instead of adding up toward white.
		    setBlendFunc(new ccBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA));
		    blendAdditive = false;
		    
		    // pre compile
		    resetSystem();
		    // Running resetSystem and then stopSystem leaves the emitter idle, so nothing is
		    // emitted until it is restarted.
		    stopSystem();

		}
		
		/**
		 * Reads GameConfig.alphaHairColor at call time. A start alpha of 0.95 fading to 0.1 makes
		 * long hairs nearly opaque when they appear and faint when they die.
		 */
		public void updateColor() {
			ccColor4F c = GameConfig.alphaHairColor;
			
			setStartColor(c);
			startColor.a = 0.95f;
			
			setEndColor(c);
			endColor.a = 0.1f;
		}

	}

	/**
	 * Same setup as the long hair, but with no radial acceleration, so short hairs stay where they
	 * spawn. They are about half the size (19 or 10 pixels ± 2) and start at alpha 0.75.
	 */
	static class ParticleShortHair extends CCQuadParticleSystem {
		public ParticleShortHair(int numberOfParticles) {
			super(numberOfParticles);
		    // duration
		    duration = -1;
		    
		    // Gravity Mode
		    setGravity( CGPoint.zero() );
		    
		    // angle
		    angle = 0;
		    angleVar = 0;

		    // radial
		    radialAccel = 0;
		    radialAccelVar = 0;
		    
		    // speed of particles
		    speed = 0;
		    speedVar = 0;
		    
		    // rotation
		    setStartSpin(0);
		    setStartSpinVar(360);
		    setEndSpin(0);
		    setEndSpinVar(360);

		    // position
		    setPositionType(0);
		    setPosition(CGPoint.make(0,0));
		    
		    // life of particles
		    life =  0.9f;
		    lifeVar = 0.25f;
		    
		    // emits per second
		    emissionRate = totalParticles / life;
		    
		    // color of particles
		    updateColor();
		    setStartColorVar(GameConfig.alphaHairColor);
		    setEndColorVar(GameConfig.alphaHairColor);
		    
		    startColorVar.r = 0.05f;
		    startColorVar.g = 0.05f;
		    startColorVar.b = 0.05f;
		    startColorVar.a = 0.1f;
		    
		    endColorVar.r = 0.05f;
		    endColorVar.g = 0.05f;
		    endColorVar.b = 0.05f;
		    endColorVar.a = 0.1f;
		    
		    if(GameConfig.isHD()) {
			    // size, in pixels
			    setStartSize(19.0f);
			    setEndSize(19.0f);
		    }
		    else {
			    // size, in pixels
			    setStartSize(10.0f);
			    setEndSize(10.0f);
		    }
		    setStartSizeVar(2.0f);
		    setEndSizeVar(2.0f);
		    
		    posVar = CGPoint.make(10,10);

		    if(GameConfig.isHD()) {
				setTexture(CCTextureCache.sharedTextureCache().addImage("Images/Hair/Hair-ShortHD.png"));
		    }
		    else {
		    	setTexture(CCTextureCache.sharedTextureCache().addImage("Images/Hair/Hair-Short.png"));
		    }

		    getTexture().setAliasTexParameters();
		    
		    setBlendFunc(new ccBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA));
		    blendAdditive = false;

		    // pre compile
		    resetSystem();
		    stopSystem();
		}

		public void updateColor() {
			ccColor4F c = GameConfig.alphaHairColor;
			
			setStartColor(c);
			startColor.a = 0.75f;
			
			setEndColor(c);
			endColor.a = 0.1f;
		}

	}

	/**
	 * Blood drops follow the short-hair setup but live 0.75 ± 0.25 seconds, set no spin, spawn
	 * within a tighter ±8, and use one texture at every resolution. Their color comes from
	 * GameConfig.alphaBloodColor.
	 */
	static class ParticleBlood extends CCQuadParticleSystem {
		public ParticleBlood(int numberOfParticles) {
			super(numberOfParticles);
		    // duration
		    duration = -1;
		    
		    // Gravity Mode
		    setGravity( CGPoint.zero() );
		    
		    // angle
		    angle = 0;
		    angleVar = 0;

		    // radial
		    radialAccel = 0;
		    radialAccelVar = 0;
		    
		    // speed of particles
		    speed = 0;
		    speedVar = 0;

		    // position
		    setPositionType(0);
		    setPosition(CGPoint.make(0,0));
		    
		    // life of particles
		    life =  0.75f;
		    lifeVar = 0.25f;
		    
		    // emits per second
		    emissionRate = totalParticles / life;
		    
		    // color of particles
		    updateColor();
		    setStartColorVar(GameConfig.alphaBloodColor);
		    setEndColorVar(GameConfig.alphaBloodColor);
		    
		    startColorVar.r = 0.05f;
		    startColorVar.g = 0.05f;
		    startColorVar.b = 0.05f;
		    startColorVar.a = 0.1f;
		    
		    endColorVar.r = 0.05f;
		    endColorVar.g = 0.05f;
		    endColorVar.b = 0.05f;
		    endColorVar.a = 0.1f;
		    
		    if(GameConfig.isHD()) {
			    // size, in pixels
			    setStartSize(5.0f);
			    setEndSize(5.0f);
		    }
		    else {
			    // size, in pixels
			    setStartSize(4.0f);
			    setEndSize(4.0f);
		    }
		    // Sizes are 5 or 4 pixels ± 1, so HD changes blood far less than it changes hair.
		    setStartSizeVar(1.0f);
		    setEndSizeVar(1.0f);

		    posVar = CGPoint.make(8,8);
		    setTexture(CCTextureCache.sharedTextureCache().addImage("Images/Hair/bloodDrop.png"));

		    getTexture().setAliasTexParameters();
		    
		    setBlendFunc(new ccBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA));
		    blendAdditive = false;
		    
		    // initial settings
		    resetSystem();
		    stopSystem();

		}

		/**
		 * Blood starts at alpha 0.75 and fades to 0.1. This must be called again after the blood
		 * color changes, because the color is read only here.
		 */
		public void updateColor() {
			ccColor4F c = GameConfig.alphaBloodColor;
			
			setStartColor(c);
			startColor.a = 0.75f;
			
			setEndColor(c);
			endColor.a = 0.1f;
		}

	}

}
