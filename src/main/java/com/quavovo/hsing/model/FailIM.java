package com.quavovo.hsing.model;

/**
 * A private message that has not reached the server yet, with the payload it was sent with.
 */
public class FailIM {
    public IMMessage imm;
    public String obj;
}
