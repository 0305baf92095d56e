package com.obdezo.clipboard;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts files named with the clipping draft prefix. */
public final class DraftFileFilter implements FilenameFilter {
    @Override public final boolean accept(File dir, String name) {
        // The prefix match is case-sensitive, and the directory is not consulted.
        return name.startsWith("clipping_draft_");
    }
}
