/*
 * Lets the user drag CallingService's popup window when kind is 1. ACTION_DOWN records the
 * finger's raw screen position and the window's layout x and y in the start fields. Each
 * ACTION_MOVE sets the window to the start position plus the finger's travel and applies it
 * through the service's windowManager. Moves are always measured from the last down.
 */
package listener;

import android.view.MotionEvent;
import android.view.View;

import net.drabetia.CallingService;

/**
 * Kind 1 lets CallingService's caller popup be dragged around the screen. Every other kind leaves
 * the touch to the view (returns false).
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;

    // Where the drag started: the finger on screen and the window's position.
    public float startRawX;
    public float startRawY;
    public int startX;
    public int startY;

    public TouchListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 1:
                CallingService service = (CallingService) owner;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        startX = service.layoutParams.x;
                        startY = service.layoutParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates are used because view-relative ones would shift
                        // as the window moves under the finger. For example, a finger going from
                        // (20,20) to (60,80) moves the window by (40,60).
                        service.layoutParams.x = startX + (int) (event.getRawX() - startRawX);
                        service.layoutParams.y = startY + (int) (event.getRawY() - startRawY);
                        service.windowManager.updateViewLayout(service.popupView, service.layoutParams);
                        break;
                }
                // Kind 1 consumes every event, up and cancel included, so the view's own touch
                // handling never runs for this popup.
                return true;
            default:
                return false;
        }
    }
}
