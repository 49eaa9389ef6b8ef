package com.galvivan.entity;

/**
 * A text of the expression (face) corpus.
 */
public class FaceCorpus {

    private String content;

    public String getContent() {
        return content;
    }

    public String getText() {
        return content;
    }
}
