/*
 * Detects a burst of events. The first event opens a window of inSeconds, and each later event
 * inside it raises the count. Once the count reaches nbrOfEvents the trigger latches for good,
 * while an event after the window restarts the count at one. Time is only checked when an event
 * arrives.
 */
package ch.gardeno.app.Helpers;

import java.util.Date;

public class PassiveSynchronousEventsInIntervalCounter {

    private Date timestamp;
    private boolean isRunning, isTriggered;
    private final int nbrOfEvents;
    private final long inSeconds;
    private int eventsCount;

    public PassiveSynchronousEventsInIntervalCounter(int nbrOfEvents, int inSeconds) {
        this.nbrOfEvents = nbrOfEvents;
        this.inSeconds = inSeconds;
    }

    public void noticeEvent() {
        if(!isTriggered){
            if(isRunning){
                if(isInRunningIntervall()) {
                    eventsCount++;
                    if (eventsCount >= nbrOfEvents) {
                        isTriggered = true;
                    }
                } else {
                    start();
                }
            } else {
                start();
            }
        }
    }

    private boolean isInRunningIntervall() {
        long currentTimestamp = new Date().getTime();
        // Difference is in whole seconds, truncated: for 3 events in 2 seconds, events at 0, 1 and
        // 2.9 s give 2 and trigger.
        long difference = (currentTimestamp - timestamp.getTime())/1000;
        return difference <= inSeconds;
    }

    private void start() {
        eventsCount = 1;
        isRunning = true;
        timestamp = new Date();
    }

    public boolean isTriggered() {
        return isTriggered;
    }
}
