/*
 * Immutable chat line that holds a line type, an action type, the sender's first name and an
 * optional text, with factory methods for login, typing, upload and plain message lines. It
 * serialises to a JSON string under short keys and is rebuilt from a JSONObject read with the same
 * keys, so toJson and fromJson depend on the same key constants.
 */
package com.zalvirex.gallery.ui;

import android.util.Pair;

import com.zalvirex.gallery.domain.WriteRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAction {

    /**
     * Short keys shared by toJson and fromJson. Renaming one stops lines written under the old key
     * from being read.
     */
    public static final String EXT_TYPE = "typ";
    public static final String EXT_ACTION = "act";
    public static final String EXT_NAME = "nam";
    public static final String EXT_TEXT = "txt";

    private final ChatLineType type;
    private final CharSequence firstName;
    private final CharSequence text;
    private final ActionType action;

    public ChatAction(final ChatLineType type, final ActionType action, final CharSequence firstName, final CharSequence text) {
        this.type = type;
        this.firstName = firstName;
        this.text = text;
        this.action = action;
    }

    public static ChatAction createLoginAction(String firstName) {
        // Action lines carry no text of their own; getText reports the action name instead.
        return new ChatAction(ChatLineType.ACTION, ActionType.LOGIN, firstName, null);
    }

    public static ChatAction createTypingAction(CharSequence firstName) {
        return new ChatAction(ChatLineType.ACTION, ActionType.TYPING, firstName, null);
    }

    public static ChatAction createMessage(CharSequence firstName, CharSequence text) {
        return new ChatAction(ChatLineType.SAY, ActionType.NA, firstName, text);
    }

    public static ChatAction createUploadMessage(String firstName) {
        return new ChatAction(ChatLineType.ACTION, ActionType.UPLOAD, firstName, null);
    }

    public ActionType getAction() {
        return action;
    }

    public enum ChatLineType {
        SAY,
        EMOTE,
        ACTION
    }

    public enum ActionType {
        NA,
        LOGIN,
        UPLOAD,
        DELETE,
        LIKE,
        COMMENT,
        TYPING
    }


    public ChatLineType getType() {
        return type;
    }

    public CharSequence getFirstName() {
        return firstName;
    }

    public CharSequence getText() {
        // For ACTION lines the shown text is the action's enum name, for example LOGIN, and the
        // stored text is ignored. SAY and EMOTE lines return the stored text.
        return type == ChatLineType.ACTION ? action.name() : text;
    }

    public String toJson() throws JSONException {
        return WriteRequest
                .toJson(
                        "root",
                        new Pair<String, Object>(EXT_TYPE, type.name()),
                        new Pair<String, Object>(EXT_ACTION, action.name()),
                        new Pair<String, Object>(EXT_NAME, firstName),
                        new Pair<String, Object>(EXT_TEXT, text)
                ).toString();
    }

    public static ChatAction fromJson(JSONObject json) throws JSONException {
        // valueOf throws IllegalArgumentException for an unknown type or action name, and
        // getString throws JSONException when a key is absent.
        return new ChatAction(ChatLineType.valueOf(json.getString(EXT_TYPE)), ActionType.valueOf(json.getString(EXT_ACTION)), json.getString(EXT_NAME), json.getString(EXT_TEXT));
    }

}
