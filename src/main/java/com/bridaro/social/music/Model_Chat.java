/*
 * Holds a chat's isTyping string and its list of Model_Conversation entries; both fields are
 * public, also have getters and setters, and start null.
 */
package com.bridaro.social.music;

import java.util.ArrayList;

public class Model_Chat {
    public String isTyping;
    public ArrayList<Model_Conversation> conversations;

    public String getIsTyping() {
        return isTyping;
    }

    public void setIsTyping(String isTyping) {
        this.isTyping = isTyping;
    }

    public ArrayList<Model_Conversation> getConversations() {
        return conversations;
    }

    public void setConversations(ArrayList<Model_Conversation> conversations) {
        this.conversations = conversations;
    }
}
