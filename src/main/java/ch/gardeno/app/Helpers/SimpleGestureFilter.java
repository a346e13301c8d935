/*
 * Recognises horizontal swipes. The host forwards touch events to onTouchEvent, which feeds a
 * GestureDetector that calls back onFling on this object, and onFling reports SWIPE_LEFT or
 * SWIPE_RIGHT to the SimpleGestureListener. Depending on the mode, onTouchEvent also rewrites the
 * event's action, so views that get the event afterwards see a cancel instead of a completed
 * touch.
 */
package ch.gardeno.app.Helpers;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public final static int SWIPE_UP = 1;
	public final static int SWIPE_DOWN = 2;
	public final static int SWIPE_LEFT = 3;
	public final static int SWIPE_RIGHT = 4;

	public final static int MODE_TRANSPARENT = 0;
	public final static int MODE_SOLID = 1;
	public final static int MODE_DYNAMIC = 2;
	
	private final static int ACTION_FAKE = -13; //just an unlikely number
	private static final int SWIPE_MIN_DISTANCE = 40;
	private static final int SWIPE_MAX_OFF_PATH = 350;
	private static final int SWIPE_MIN_VELOCITY = 60;

	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_MIN_VELOCITY;

	private int mode = MODE_DYNAMIC;
	private boolean running = true;
	private boolean tapIndicator = false;

	private GestureDetector detector;
	private SimpleGestureListener listener;

	public SimpleGestureFilter(Activity context,SimpleGestureListener sgl) {

		this.detector = new GestureDetector(context, this);
		this.listener = sgl;

		// Thresholds are in dp and converted to pixels: at density 2.0 a swipe needs over 80 px of
		// travel, at most 700 px of vertical drift and over 120 px/s.
		final float scale = context.getResources().getDisplayMetrics().density;
		REL_SWIPE_MIN_DISTANCE = (int) (SWIPE_MIN_DISTANCE * scale);
		REL_SWIPE_MAX_OFF_PATH = (int) (SWIPE_MAX_OFF_PATH * scale);
		REL_SWIPE_MIN_VELOCITY = (int) (SWIPE_MIN_VELOCITY * scale);
	}

	public void onTouchEvent(MotionEvent event){

		// When disabled, events bypass the detector and are left unmodified.
		if(!this.running)
			return;

		boolean result = this.detector.onTouchEvent(event);

		// Solid mode cancels every event, dynamic mode cancels only events the detector consumed,
		// and transparent mode changes nothing.
		if(this.mode == MODE_SOLID)
			event.setAction(MotionEvent.ACTION_CANCEL);
		else if (this.mode == MODE_DYNAMIC) {

			if(event.getAction() == ACTION_FAKE)
				event.setAction(MotionEvent.ACTION_UP);
			else if (result)
				event.setAction(MotionEvent.ACTION_CANCEL);
			else if(this.tapIndicator){
				event.setAction(MotionEvent.ACTION_DOWN);
				this.tapIndicator = false;
			}
		}

		//else just do nothing, it's transparent
	}

	public void setMode(int m){
		this.mode = m;
	}

	public int getMode(){
		return this.mode;
	}

	public void setEnabled(boolean status){
		this.running = status;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		try {
			// Too much vertical drift rejects the fling before either direction is tested.
			if (Math.abs(event1.getY() - event2.getY()) > REL_SWIPE_MAX_OFF_PATH)
				return false;

			// right to left swipe
			if (event1.getX() - event2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_MIN_VELOCITY) {
                this.listener.onSwipe(SWIPE_LEFT);
                return true;
            }

			// left to right swipe
			else if (event2.getX() - event1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_MIN_VELOCITY) {
                this.listener.onSwipe(SWIPE_RIGHT);
                return true;
			}
		}
		catch (Exception e) {
		}
		// Flings that are too short or too slow, and any exception thrown while testing, report no
		// swipe.
		return false;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);
	}

}
