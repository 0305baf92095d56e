package com.obdezo.clipboard;

/** Three modes: VIEW (read), EDIT (modify existing), ADD (compose new). */
    public enum ClipMode { VIEW, EDIT, ADD }
