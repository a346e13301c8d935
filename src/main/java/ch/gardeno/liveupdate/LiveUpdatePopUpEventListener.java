/*
 * Callback the live-update helper uses to show a pop-up title and message.
 */
package ch.gardeno.liveupdate;

public interface LiveUpdatePopUpEventListener {
    void showLiveUpdatePopUpEvent(String title, String message);
}
