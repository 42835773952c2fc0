/*
 * On each timer tick, picks a random list entry and posts it through TaskRunnable to the
 * TextView's thread, since the timer thread must not touch views.
 */
package garteto;

import android.widget.TextView;

import app.callbacks.TaskRunnable;

import java.util.List;
import java.util.Random;
import java.util.TimerTask;

public final class RotatingTextTask extends TimerTask {

    public final TextView textView;
    public final List messages;

    public RotatingTextTask(TextView tv, List list) {
        this.textView = tv;
        this.messages = list;
    }

    @Override
    public final void run() {
        Random rand = new Random();
        // An empty list makes nextInt(0) throw IllegalArgumentException.
        String message = (String) this.messages.get(rand.nextInt(this.messages.size()));
        this.textView.post(new TaskRunnable(this, 15, message));
    }
}
