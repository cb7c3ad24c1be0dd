/*
 * Groups the message types passed over EventBus, which routes each post by the event's class, so
 * every nested class is its own channel even where two share identical fields. Each is a static
 * nested class, built without an Events instance, holding a flag, number, string, list or Context
 * given to its constructor and read back through getters. Only ChatActivityOpen,
 * NotificationPauseMessage, ContinuePlayMessage and WaitPlayMessage offer a setter; the rest
 * expose no way to change a field. Lists and Contexts are kept by reference, so the sender and
 * every subscriber share the same object.
 */
package com.bridaro.social.music;

import android.content.Context;

import java.util.ArrayList;

public class Events {

    /**
     * Besides the flag it carries a user string, the one field here that can be swapped after
     * construction, through setUser, while the flag stays as built.
     */
    public static class ChatActivityOpen{
        private boolean value;
        private String user;

        public ChatActivityOpen(boolean value, String user) {
            this.value = value;
            this.user = user;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public boolean isValue() {
            return value;
        }
    }

    /**
     * The flag is set only by the constructor; a post with false reaches subscribers exactly like
     * one with true, so they have to test it.
     */
    public static class BasicLibraryLoadedMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public BasicLibraryLoadedMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * Same single-flag shape as the previous class, yet EventBus keeps the two apart because it
     * matches subscribers by class.
     */
    public static class CloseRunningMediaService{
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public CloseRunningMediaService(boolean value) {
            this.value = value;
        }
    }

    /**
     * Another flag-only class; its subscribers and those of CloseRunningMediaService never receive
     * each other's posts.
     */
    public static class CloseStickyService{
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public CloseStickyService(boolean value) {
            this.value = value;
        }
    }

    public static class RefreshFragmentPeopleFollowMessage{
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public RefreshFragmentPeopleFollowMessage(boolean value) {
            this.value = value;
        }
    }

    public static class ProfilePictureChangedMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public ProfilePictureChangedMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * Differs from ProfilePictureChangedMessage only by class, which is enough for EventBus to
     * route the two to different subscribers.
     */
    public static class StartProfilePictureChangedMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public StartProfilePictureChangedMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * Pairs a time string with a long count, passed to the constructor in that order; the long
     * field accepts counts beyond the int limit of 2147483647.
     */
    public static class MusicHoursMessage{
        private String time;
        private long musicHours;
        public String getTime() {
            return time;
        }

        public long getMusicHours() {
            return musicHours;
        }

        public MusicHoursMessage(String time, long musicHours) {
            this.time = time;
            this.musicHours = musicHours;
        }
    }

    /**
     * Single int payload with no range check, so any int, negative included, is accepted.
     */
    public static class ImageStoringMessage {
        private int value;
        public int getValue() {
            return value;
        }
        public ImageStoringMessage(int value) {
            this.value = value;
        }
    }

    /**
     * Holds its Context by reference, so that Context stays reachable for as long as the event
     * object is.
     */
    public static class WidgetPrepareMessage {
        private int value;
        private Context context;
        public int getValue() {
            return value;
        }
        public Context getContext() {
            return context;
        }
        public WidgetPrepareMessage(int value, Context context) {
            this.value = value;
            this.context = context;
        }
    }

    /**
     * Bundles a flag, a Context and an int id, passed to the constructor in that order; none is
     * checked, so a null Context is stored as given.
     */
    public static class WidgetBooleanMessage {
        private boolean value;
        private Context context;
        private int id;

        public boolean isValue() {
            return value;
        }

        public Context getContext() {
            return context;
        }

        public int getId() {
            return id;
        }

        public WidgetBooleanMessage(boolean value, Context context, int id) {
            this.value = value;
            this.context = context;
            this.id = id;
        }
    }

    public static class LockScreenPreferenceMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public LockScreenPreferenceMessage(boolean value) {
            this.value = value;
        }
    }

    public static class ScreenStateMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public ScreenStateMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * Its second field, value1, is a Context rather than another flag, and is read through
     * getValue1.
     */
    public static class ApplicationStartedFromWidgetMessage {
        private boolean value;
        private Context value1;
        public boolean isValue() {
            return value;
        }

        public Context getValue1() {
            return value1;
        }

        public ApplicationStartedFromWidgetMessage(boolean value, Context value1) {
            this.value = value;
            this.value1=value1;
        }
    }

    /**
     * Carries a String stored exactly as given, null included; the same shape recurs in
     * SnackBarMessage and PlayGridOptionMessage, kept apart only by class.
     */
    public static class StartActivityMessage {
        private String value;
        public String getValue() {
            return value;
        }
        public StartActivityMessage(String value) {
            this.value = value;
        }
    }

    public static class SnackBarMessage {
        private String value;
        public String getValue() {
            return value;
        }
        public SnackBarMessage(String value) {
            this.value = value;
        }
    }

    public static class PlayGridOptionMessage {
        private String value;
        public String getValue() {
            return value;
        }
        public PlayGridOptionMessage(String value) {
            this.value = value;
        }
    }

    /**
     * CloseDrawerMessage through ClearSelectionMessage each carry just a constructor-set flag;
     * class identity, not content, decides which subscribers run.
     */
    public static class CloseDrawerMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public CloseDrawerMessage(boolean value) {
            this.value = value;
        }
    }

    public static class SwipeToPositionMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public SwipeToPositionMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * The pager adapter posts this with true when the album art on one of its pages is clicked.
     */
    public static class ShowClearOptionsMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public ShowClearOptionsMessage(boolean value) {
            this.value = value;
        }
    }

    public static class ClearSelectionMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public ClearSelectionMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * String payload, unlike the flag-only classes around it.
     */
    public static class StartupMessage {
        private String value;
        public String getValue() {
            return value;
        }
        public StartupMessage(String value) {
            this.value = value;
        }
    }

    /**
     * RefreshShortcutsMessage through DismissedMessage are flag-only again, each a separate
     * channel.
     */
    public static class RefreshShortcutsMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public RefreshShortcutsMessage(boolean value) {
            this.value = value;
        }
    }

    public static class RefreshSongsMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public RefreshSongsMessage(boolean value) {
            this.value = value;
        }
    }

    public static class RefreshMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public RefreshMessage(boolean value) {
            this.value = value;
        }
    }

    public static class DismissedMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public DismissedMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * Takes an int, while SwitchIntelligentTimerMessage below takes a flag, so a sender must pick
     * the class matching the value type it holds.
     */
    public static class SwitchManualTimerMessage {
        private int value;
        public int getValue() {
            return value;
        }
        public SwitchManualTimerMessage(int value) {
            this.value = value;
        }
    }

    public static class SwitchIntelligentTimerMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public SwitchIntelligentTimerMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * Carries only a Context, with no flag or id; the getter returns the very reference given to
     * the constructor.
     */
    public static class ResetWidgetMessage {
        private Context context;

        public ResetWidgetMessage(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }

    public static class CloseApplicationMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }

        public CloseApplicationMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * ChunkDeleteMessage and ChunkPlayMessage each hold a single unchecked int, so negative values
     * pass straight through to subscribers.
     */
    public static class ChunkDeleteMessage {
        private int value;

        public int getValue() {
            return value;
        }

        public ChunkDeleteMessage(int value) {
            this.value = value;
        }
    }

    public static class ChunkPlayMessage {
        private int value;

        public int getValue() {
            return value;
        }

        public ChunkPlayMessage(int value) {
            this.value = value;
        }
    }

    /**
     * Holds a short, so values are limited to -32768 through 32767, and an int argument, even a
     * literal, needs an explicit (short) cast at the constructor.
     */
    public static class TrebleEffectMessage {
        private short value;

        public short getValue() {
            return value;
        }

        public TrebleEffectMessage(short value) {
            this.value = value;
        }
    }

    /**
     * BassEffectMessage and GetBassStrengthMessage share TrebleEffectMessage's short payload and
     * its cast rule.
     */
    public static class BassEffectMessage {
        private short value;

        public short getValue() {
            return value;
        }

        public BassEffectMessage(short value) {
            this.value = value;
        }
    }

    public static class GetBassStrengthMessage {
        private short value;

        public short getValue() {
            return value;
        }

        public GetBassStrengthMessage(short value) {
            this.value = value;
        }
    }

    /**
     * The list is kept by reference with no copy, so changes the sender makes to it after posting
     * are seen by every subscriber holding this event.
     */
    public static class MultipleBandsMessage {
        private ArrayList<Integer> value;
        public ArrayList<Integer> getValue() {
            return value;
        }
        public MultipleBandsMessage(ArrayList<Integer> value) {
            this.value = value;
        }
    }

    /**
     * Same by-reference rule, for a list of strings.
     */
    public static class BandLevelMessage {
        private ArrayList<String> value;
        public ArrayList<String> getValue() {
            return value;
        }
        public BandLevelMessage(ArrayList<String> value) {
            this.value = value;
        }
    }

    /**
     * The pager adapter posts this after handling QueueRetainedAfterDeletionMessage, carrying the
     * very same list instance, so receivers see the order the adapter has just applied.
     */
    public static class QueueRetainedAfterDeletionMessage1 {
        private ArrayList<Integer> value;
        public ArrayList<Integer> getValue() {
            return value;
        }
        public QueueRetainedAfterDeletionMessage1(ArrayList<Integer> value) {
            this.value = value;
        }
    }

    /**
     * Ids in display order; the pager adapter ignores a null list and otherwise rebuilds its pages
     * in this order before re-posting the list as QueueRetainedAfterDeletionMessage1.
     */
    public static class QueueRetainedAfterDeletionMessage {
        private ArrayList<Integer> value;
        public ArrayList<Integer> getValue() {
            return value;
        }
        public QueueRetainedAfterDeletionMessage(ArrayList<Integer> value) {
            this.value = value;
        }
    }

    /**
     * Ids giving the new page order; the pager adapter ignores a null list and drops any id it
     * cannot find in the queue.
     */
    public static class QueueRetainedMessage {
        private ArrayList<Integer> value;
        public ArrayList<Integer> getValue() {
            return value;
        }
        public QueueRetainedMessage(ArrayList<Integer> value) {
            this.value = value;
        }
    }

    /**
     * The pager adapter reloads its queue only when this flag is true.
     */
    public static class QueueModifiedMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public QueueModifiedMessage(boolean value) {
            this.value = value;
        }
    }

    public static class AddShortcutsMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public AddShortcutsMessage(boolean value) {
            this.value = value;
        }
    }

    public static class FabChangeMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public FabChangeMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * String payload stored as given, null included.
     */
    public static class DeleteShortcutMessage {
        private String value;
        public String getValue() {
            return value;
        }
        public DeleteShortcutMessage(String value) {
            this.value = value;
        }
    }

    public static class NotificationPreviousMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public NotificationPreviousMessage(boolean value) {
            this.value = value;
        }
    }

    public static class NotificationNextMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public NotificationNextMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * When the flag is true the pager adapter clears the focusable and selected state of the
     * subtitle it inflated last; setValue lets one instance be altered and posted again.
     */
    public static class NotificationPauseMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public void setValue(boolean value) {
            this.value = value;
        }
        public NotificationPauseMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * The counterpart of NotificationPauseMessage: a true flag makes the pager adapter set that
     * subtitle focusable and selected again.
     */
    public static class ContinuePlayMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public void setValue(boolean value) {
            this.value = value;
        }
        public ContinuePlayMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * Mutable through setValue like the two classes above.
     */
    public static class WaitPlayMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public void setValue(boolean value) {
            this.value = value;
        }
        public WaitPlayMessage(boolean value) {
            this.value = value;
        }
    }

    public static class FirstPlayMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public FirstPlayMessage(boolean value) {
            this.value = value;
        }
    }

    public static class RefreshPlayerMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public RefreshPlayerMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * Int payload, unlike MaxPositionMessage and CurrentPositionMessage below, which carry
     * strings.
     */
    public static class MaxBarPositionMessage {
        private int value;
        public int getValue() {
            return value;
        }
        public MaxBarPositionMessage(int value) {
            this.value = value;
        }
    }

    public static class CurrentBarPositionMessage {
        private int value;
        public int getValue() {
            return value;
        }
        public CurrentBarPositionMessage(int value) {
            this.value = value;
        }
    }

    /**
     * String payload stored unchanged; no parsing ties it to the int-valued classes above.
     */
    public static class MaxPositionMessage {
        private String value;
        public String getValue() {
            return value;
        }
        public MaxPositionMessage(String value) {
            this.value = value;
        }
    }

    public static class CurrentPositionMessage {
        private String value;
        public String getValue() {
            return value;
        }
        public CurrentPositionMessage(String value) {
            this.value = value;
        }
    }

    /**
     * RefreshPeopleMessage through NewBioMessage are flag-only again; each stays a separate
     * EventBus channel despite the identical shape.
     */
    public static class RefreshPeopleMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public RefreshPeopleMessage(boolean value) {
            this.value = value;
        }
    }

    public static class HasNewChatsMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public HasNewChatsMessage(boolean value) {
            this.value = value;
        }
    }

    public static class HasNewUpdatesMessage {
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public HasNewUpdatesMessage(boolean value) {
            this.value = value;
        }
    }

    public static class NewChatMessage{
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public NewChatMessage(boolean value) {
            this.value = value;
        }
    }

    public static class NewUpdateMessage{
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public NewUpdateMessage(boolean value) {
            this.value = value;
        }
    }

    public static class PreparedBooleanMessage{
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public PreparedBooleanMessage(boolean value) {
            this.value = value;
        }
    }

    public static class NewBioMessage{
        private boolean value;
        public boolean isValue() {
            return value;
        }
        public NewBioMessage(boolean value) {
            this.value = value;
        }
    }

    /**
     * Single int payload with no range check.
     */
    public static class FileIndexMessage
    {
        private int value;
        public int getValue() {
            return value;
        }
        public FileIndexMessage(int value) {
            this.value = value;
        }
    }
}
