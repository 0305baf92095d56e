package com.bumptech.glide;

import com.obdezo.clipboard.database.ClipXmlHandler;

import importer.ImportResult;

import java.io.InputStream;
import java.util.HashSet;

import javax.xml.parsers.SAXParserFactory;

/**
 * App helpers of the ClipMate XML import that R8 placed under this library-like name (not Glide code;
 * Glide has no such class).
 */
public final class c_2 {
    private c_2() {
    }

    /** Reads a ClipMate XML export. */
    public static ImportResult y(InputStream input) throws Exception {
        ImportResult result = new ImportResult();
        SAXParserFactory.newInstance().newSAXParser().parse(input, new ClipXmlHandler(result, new HashSet<String>()));
        return result;
    }

    /** ClipMate is a Windows program: its texts end lines with CR LF, which become LF here. */
    public static String F(String s) {
        return s.replace("\r\n", "\n").replace('\r', '\n');
    }
}
