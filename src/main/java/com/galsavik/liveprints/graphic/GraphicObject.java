/*
 * Wraps one bitmap with a position, angle and an opacity that first fades in and then fades out.
 * Each decrease() call is one animation step: it raises opacity by 50 up to 255, then lowers it by
 * the step chosen in setFadeFactor down to 0.
 */
package com.galsavik.liveprints.graphic;

import android.graphics.Bitmap;

public class GraphicObject {
	private Bitmap _bitmap;
	private Coordinates _coordinates;
	private int _opacity;
	private int _width;
	private int _height;
	private boolean fading_in;
	private double decrease_steps;
	static final int increase_steps = 50;
	
	public GraphicObject(Bitmap _bitmap,int fade) {
		super();
		this._bitmap = _bitmap;
		this._coordinates = new Coordinates();
		this._opacity = 0;
		this._width = _bitmap.getWidth();
		this._height = _bitmap.getHeight();
		this.fading_in = true;
		this.setFadeFactor(fade);
	}
	
	/**
	 * Maps 0–4 to the fade-out step per call; any other value keeps the previous step, which is 0
	 * when called from the constructor.
	 */
	public void setFadeFactor(int value){
		switch(value){
		case 0: this.decrease_steps = 6; break;
		case 1: this.decrease_steps = 4.5; break;
		case 2: this.decrease_steps = 3; break;
		case 3: this.decrease_steps = 2; break;
		case 4: this.decrease_steps = 1.5; break;
		}
	}
	public Bitmap getGraphic() {
		return _bitmap;
	}
	
	public Coordinates getCoordinates() {
		return _coordinates;
	}

	
	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public int getOpacity() {
		return _opacity;
	}
	//Fade in first, fade out later
	public void decrease() {
		//Fade in
		if(fading_in){
			// From 0 this takes six calls: 250 after five, then 300 is clamped to 255 and fading
			// out begins.
			if(this._opacity < 255) _opacity = _opacity+increase_steps;
			if(this._opacity >= 255){ this._opacity = 255; fading_in =false; }
		}else{
			//Fade out
			if(this._opacity > 0) _opacity = (int) (_opacity-decrease_steps);
			if(this._opacity < 0) _opacity = 0;
		}
	}
	
	public class Coordinates {
		private double _x = 0;
		private double _y = 0;
		private double _angle = 0;

		public double getX() {
			return _x;
		}

		public void setX(double value) {
			this._x = value;
		}

		public double getY() {
			return _y;
		}

		public void setY(double value) {
			this._y = value;
		}

		
		public double getAngle() {
			return _angle;
		}

		public void setAngle(double value) {
			this._angle = value;
		}

		public String toString() {
			return "Coordinates: (" + _x + "/" + _y + ")";
		}
	}
}
