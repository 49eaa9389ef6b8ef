package com.galvivan.beans;

/**
 * The detail of one conversation handed to the letter view.
 */
public class ConversationDetail {
}
