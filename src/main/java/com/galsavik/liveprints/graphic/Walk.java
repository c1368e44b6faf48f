/*
 * Produces a trail of alternating left and right footprints that wander between random targets.
 * createWalk must run first to seed the start point and tick phase. After that, getPrint is called
 * once per frame and returns a new GraphicObject on every tickFrame-th call and null otherwise.
 * Each print moves the walker one printsYGap stride toward the target and sits printsXGap to one
 * side of the path.
 */
package com.galsavik.liveprints.graphic;

import android.graphics.Bitmap;

import java.util.Random;

public class Walk {
	private int _areaWidth;
	private int _areaHeight;
	private int printsXGap;
	private int printsYGap;
	
	float turnRate;
	float turnDist;
	
	//Settings
	private int fadeFactor;
	private Bitmap _left;
	private Bitmap _right;
	private int iter;
	private int tickFrame;
	private int tickCount;
	private Random random;
	
	float startX;
	float targetX;
	float relativeX;

	float startY;
	float targetY;
	float relativeY;
	
	double relativeX1;
	double relativeY1;
	double relativeX2;
	double relativeY2;
	
	double xTrail;
	double yTrail;
	
	double distX;
	double distY;
	double distTotal;
	double startAngle;
	
	double moveX;
	double moveY;
	
	private boolean initialized;
	
	static final double toDegrees = 180 / Math.PI;
	static final double toRadians = Math.PI / 180;
	
	public Walk(int areaWidth, int areaHeight, Bitmap left, Bitmap right, int curSpeed, int fade){
		this._areaWidth  = areaWidth;
		this._areaHeight = areaHeight;
		this._left = left;
		this._right = right;
		setSpeed(curSpeed);
		random = new Random();  
		fadeFactor = fade;
		initialized = false;
	}
	
	public void setFadeFactor(int fade){
		fadeFactor = fade;
	}

	/**
	 * hg becomes the sideways foot offset and vg the stride, both truncated to int; dist is the
	 * radius at which a target counts as reached.
	 */
	public void setGaps(float hg, float vg, float turn, float dist){
		printsXGap = (int) hg;
		printsYGap = (int) vg;
		turnRate = turn;
		turnDist = dist;
	}
	
	/**
	 * Speed 2 emits a print on every 10th getPrint call; values outside 0–4 keep the previous
	 * frame count.
	 */
	public void setSpeed(int curSpeed){
		switch(curSpeed){
		case 0: this.tickFrame = 24; break;
		case 1: this.tickFrame = 16; break;
		case 2: this.tickFrame = 10; break; 
		case 3: this.tickFrame = 6; break; 
		case 4: this.tickFrame = 4; break; 
	
		}
	}
	
	public boolean isInitialized() {
		return initialized;
	}

	public GraphicObject getPrint(int off_set){
		GraphicObject retVal = null;
		tickCount++;
		if(tickCount >= tickFrame){
			tickCount = 0;
			retVal = nextFollowStep(off_set);
		}
		
		return retVal;
	}
	
	public void updateTarget(int newX, int newY){
		this.targetX = newX;
		this.targetY = newY;
	}
	
	public void createWalk(int off_set){
		// A random starting tick keeps walks created together out of step with each other.
		tickCount = tickFrame==1?1:random.nextInt(tickFrame);
		iter = 0;
		startAngle = random.nextInt(360 + 1);
		// Points lie in a band half the area wide that starts at |off_set|: off_set -100 and width
		// 800 give x in 100–500.
		startX = Math.abs(off_set) + random.nextInt(this._areaWidth/2 + 1);
		startY = random.nextInt(_areaHeight + 1);
		
		targetX = Math.abs(off_set) + random.nextInt(this._areaWidth/2 + 1);
		targetY= random.nextInt(_areaHeight + 1);
		
		moveX = 0; 
		moveY = 0;
		
		xTrail = Math.sin(startAngle * toRadians) * printsXGap;
		yTrail = Math.cos(startAngle * toRadians) * printsXGap;
		
		relativeX = startX;
		relativeY = startY;
		
		relativeX1 = startX - yTrail;
		relativeY1 = startY - xTrail;
		
		relativeX2 = startX + yTrail;
		relativeY2 = startY + xTrail;
		
		this.initialized = true;
	}

	private GraphicObject nextFollowStep(int off_set){
		GraphicObject print = new GraphicObject(iter%2==0?_right:_left,this.fadeFactor);
		//Lets go to destination
		distX = (targetX - (double)relativeX);
		distY = targetY - (double)relativeY;
  		distTotal = Math.sqrt(distX * distX + distY * distY);
  		// Within turnDist a new target is chosen and the step is retried, so this call's print is
  		// replaced by the recursive result.
  		if(distTotal < turnDist){
  			//Target reached, pick a new one
  			targetX = Math.abs(off_set)+ random.nextInt(this._areaWidth/2 + 1);
  			targetY = random.nextInt(_areaHeight + 1);
  			print = nextFollowStep(off_set);
  		}else{
  			// turnRate times the unit vector to the target is added to the old heading, then the
  			// sum is rescaled to stride length, so a small turnRate turns slowly. On the first
  			// step the heading points straight at the target.
  			double moveDistX = turnRate * distX / distTotal;
  			double moveDistY = turnRate * distY / distTotal;
  			
  			moveX += moveDistX;
  			moveY += moveDistY;
  			
  			double totalMove = Math.sqrt(moveX * moveX + moveY * moveY);
  			moveX = printsYGap * moveX/totalMove;
  			moveY = printsYGap * moveY/totalMove;
  			
  			relativeX += moveX;
  			relativeY += moveY;
  			
  			// The added 90 degrees turns (sin, cos) into a sideways offset: a heading along +x
  			// gives xTrail = printsXGap and yTrail = 0, so the feet sit above and below the path.
  			startAngle = Math.atan2(moveY, moveX) * toDegrees + 90;
  			xTrail = Math.sin(startAngle * toRadians) * printsXGap;
  			yTrail = Math.cos(startAngle * toRadians) * printsXGap;
  			
  			relativeX1 = relativeX - yTrail;
  			relativeY1 = relativeY - xTrail;
  			
  			relativeX2 = relativeX + yTrail;
  			relativeY2 = relativeY + xTrail;
  			
  			// Odd steps place the left bitmap at the minus offset and even steps place the right
  			// bitmap at the plus offset.
  			if(iter%2 != 0){
  				print.getCoordinates().setX(relativeX1);
	  			print.getCoordinates().setY(relativeY1); 
	  			print.getCoordinates().setAngle(startAngle);
  			}else{
  				print.getCoordinates().setX(relativeX2);
	  			print.getCoordinates().setY(relativeY2);
	  			print.getCoordinates().setAngle(startAngle); 
  			}
	  		iter++;
  		}
  		return print;
	}
}
