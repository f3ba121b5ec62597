/*
 * Slots are indexed by pointer id. onTouchEvent runs under the class lock: it resets every action
 * to NON, then copies each pointer's coordinates into its TouchPoint and sets its action by the
 * event's kind. The many getters and entry points all read the same two arrays or call
 * onTouchEvent.
 */
package app.input;

import android.view.MotionEvent;

import geometry.TouchPoint;

/**
 * The state of up to 15 touches, by pointer id, as the last MotionEvent left them. Each event
 * marks the pointer it changed as DOWN or UP (every held pointer as MOVE for a move), and every
 * other slot as NON, so a handler that loops over the slots sees each change once. A handler that
 * has used a touch consumes it (ISFramework.consumeTouch and its kin), which sets its slot to NON.
 */
public class TouchInput {
	public static final int MAX_TOUCHES = 15;

	public enum TouchAction {
		DOWN,
		MOVE,
		UP,
		NON
	}

	/** The same actions, under the names some screens use. */
	public static final class TouchState {
		public static final TouchAction DOWN = TouchAction.DOWN;
		public static final TouchAction MOVE = TouchAction.MOVE;
		public static final TouchAction UP = TouchAction.UP;
		public static final TouchAction NON = TouchAction.NON;
	}

	public static final class Action {
		public static final TouchAction DOWN = TouchAction.DOWN;
		public static final TouchAction MOVE = TouchAction.MOVE;
		public static final TouchAction UP = TouchAction.UP;
		public static final TouchAction NON = TouchAction.NON;
	}

	/**
	 * Each slot's TouchPoint is made once and then updated in place.
	 */
	private static final TouchPoint[] points = new TouchPoint[MAX_TOUCHES];
	private static final TouchAction[] actions = new TouchAction[MAX_TOUCHES];

	static {
		for (int i = 0; i < MAX_TOUCHES; i++) {
			points[i] = new TouchPoint(0.0f, 0.0f);
			actions[i] = TouchAction.NON;
		}
	}

	public static synchronized void onTouchEvent(MotionEvent event) {
		// Resetting first is what makes each change visible for one event only.
		for (int i = 0; i < MAX_TOUCHES; i++) actions[i] = TouchAction.NON;

		int masked = event.getActionMasked();
		int actionIndex = event.getActionIndex();
		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);
			// Pointers with an id of 15 or more are skipped, position included.
			if (id < 0 || id >= MAX_TOUCHES) continue;
			// Every pointer in the event gets its position, even those whose action stays NON.
			points[id].x = event.getX(i);
			points[id].y = event.getY(i);
			switch (masked) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// On a down or up, only the pointer at actionIndex changes; for ACTION_UP it
					// is still in the event, so its last position is stored.
					if (i == actionIndex) actions[id] = TouchAction.DOWN;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if (i == actionIndex) actions[id] = TouchAction.UP;
					break;
				case MotionEvent.ACTION_MOVE:
					actions[id] = TouchAction.MOVE;
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancel reports every pointer still in the event as UP.
					actions[id] = TouchAction.UP;
					break;
				// Other kinds, such as hover, leave every slot NON.
				default:
					break;
			}
		}
	}

	public static void onTouch(MotionEvent event) {
		onTouchEvent(event);
	}

	public static void process(MotionEvent event) {
		onTouchEvent(event);
	}

	public static void handleTouch(MotionEvent event) {
		onTouchEvent(event);
	}

	public static void handleEvent(MotionEvent event) {
		onTouchEvent(event);
	}

	public static void dispatch(MotionEvent event) {
		onTouchEvent(event);
	}

	public static synchronized void reset() {
		// Positions are kept; only the actions clear.
		for (int i = 0; i < MAX_TOUCHES; i++) actions[i] = TouchAction.NON;
	}

	/**
	 * Marks the touch in slot index as used, so no later handler acts on it.
	 */
	public static synchronized void consume(int index) {
		if (index >= 0 && index < MAX_TOUCHES) actions[index] = TouchAction.NON;
	}

	/**
	 * Consumes every active touch that lies at (x, y).
	 */
	public static synchronized void consumeAt(int x, int y) {
		for (int i = 0; i < MAX_TOUCHES; i++) {
			// Both coordinates are cut to int before comparing, so a point at (10.7, 20.2) matches
			// (10, 20).
			if (actions[i] != TouchAction.NON && (int) points[i].x == x && (int) points[i].y == y) actions[i] = TouchAction.NON;
		}
	}

	public static TouchAction getAction(int index) {
		// An index outside 0 to 14 throws ArrayIndexOutOfBoundsException.
		return actions[index];
	}

	public static TouchAction getTouchAction(int index) {
		return actions[index];
	}

	public static TouchAction getTouchState(int index) {
		return actions[index];
	}

	public static TouchAction getState(int index) {
		return actions[index];
	}

	public static TouchPoint getPoint(int index) {
		// Returns the shared TouchPoint itself, which the next event overwrites in place.
		return points[index];
	}

	public static TouchPoint getTouchPoint(int index) {
		return points[index];
	}

	public static TouchPoint getTouch(int index) {
		return points[index];
	}

	public static TouchPoint getPosition(int index) {
		return points[index];
	}

	public static float getX(int index) {
		return points[index].x;
	}

	public static float getY(int index) {
		return points[index].y;
	}

	public static float getTouchX(int index) {
		return points[index].x;
	}

	public static float getTouchY(int index) {
		return points[index].y;
	}
}
