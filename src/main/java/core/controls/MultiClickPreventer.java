/*
 * Lets one click through and then rejects further clicks for one second, using a single flag that
 * a delayed callback resets.
 */
package core.controls;

import android.os.Handler;

public class MultiClickPreventer {
    private Boolean clickable;
    private final long DELAY_IN_MS = 1000;

    public MultiClickPreventer() {
        clickable = true;
    }

    public boolean Clickable() {
        try {
            if (!clickable)
                return false;

            clickable = false;
            // new Handler() binds to the calling thread's Looper, so the flag is reset on that
            // thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        clickable = true;
                    } catch (Exception e) {
                    }
                }
            }, DELAY_IN_MS);

            return true;
        } catch (Exception e) {
        }

        return true;
    }
}
