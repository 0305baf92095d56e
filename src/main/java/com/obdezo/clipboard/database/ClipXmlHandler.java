package com.obdezo.clipboard.database;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import importer.ClipMateXml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills target with parsed clips and collection titles. Collections titled
 * "Trash" or "Trash Can" have their ids added to trashIds. A clip is dropped as trash only if its
 * collection element closed earlier in the document.
 */
public final class ClipXmlHandler extends DefaultHandler {

    /**
     * SAX may split one text node across several characters() calls, so text is gathered here. It
     * is cleared at every start and end tag.
     */
    public final StringBuilder textBuffer = new StringBuilder();

    public final importer.ImportResult target;
    public final HashSet trashIds;

    public HashMap attributes = null;
    public HashMap clipDataFields = null;

    public boolean inCollection;
    public boolean inClip;

    public String text;
    public String html;
    public byte[] image;

    public ClipXmlHandler(importer.ImportResult target, HashSet trashIds) {
        super();
        this.target = target;
        this.trashIds = trashIds;
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        this.textBuffer.append(ch, start, length);
    }

    @Override
    public final void endElement(String uri, String localName, String elementName) {

        // Take the text and clear the buffer first, so the next element's text starts empty.
        String content = this.textBuffer.toString();
        this.textBuffer.setLength(0);

        if ("ClipData".equals(elementName) && this.clipDataFields != null) {
            String fmt = (String) this.clipDataFields.get("FORMATNAME");
            if (fmt == null) {
                fmt = "";
            }
            fmt = fmt.trim();

            String rawData = (String) this.clipDataFields.get("DATA");
            if (rawData == null) {
                rawData = "";
            }

            if (fmt.equalsIgnoreCase("TEXT") || fmt.equalsIgnoreCase("CF_TEXT") || fmt.equalsIgnoreCase("UNICODETEXT") || fmt.equalsIgnoreCase("CF_UNICODETEXT") || fmt.equalsIgnoreCase("Unicode Text")) {
                // Only the first text-format ClipData of a clip is kept; later ones are ignored.
                // The same applies to html and image.
                if (this.text == null) {
                    this.text = ClipMateXml.normalizeLineEnds(rawData);
                }
            } else if ("HTML Format".equalsIgnoreCase(fmt)) {
                if (this.html == null) {
                    this.html = ClipMateXml.normalizeLineEnds(rawData);
                }
            } else {
                String fmtUpper = fmt.toUpperCase(Locale.ROOT);
                if ((fmtUpper.contains("BITMAP") || fmtUpper.contains("DIB") || fmtUpper.contains("PNG") || fmtUpper.contains("JPEG") || fmtUpper.contains("JPG") || fmtUpper.contains("GIF")) && this.image == null) {
                    byte[] decoded = null;
                    try {
                        // The MIME decoder accepts line-wrapped base64.
                        decoded = Base64.getMimeDecoder().decode(ClipMateXml.normalizeLineEnds(rawData).trim());
                    } catch (IllegalArgumentException e) {}
                    // Malformed base64 leaves image null, and a later image ClipData of the same
                    // clip can then fill it.
                    this.image = decoded;
                }
            }
            this.clipDataFields = null;
            return;
        }

        // Every element closing inside a ClipData, such as FORMATNAME or DATA, is stored by tag
        // name here and not in attributes.
        if (this.clipDataFields != null) {
            this.clipDataFields.put(elementName, content);
            return;
        }

        if ("Collection".equals(elementName) && this.inCollection) {
            this.inCollection = false;

            String rawId = (String) this.attributes.get("ID");
            if (rawId == null) {
                rawId = "";
            }
            // Collection ids are trimmed and upper-cased the same way as item.collectionId, so the
            // trash lookup matches.
            String colId = rawId.trim().toUpperCase(Locale.ROOT);

            String rawTitle = (String) this.attributes.get("TITLE");
            if (rawTitle == null) {
                rawTitle = "";
            }
            String colTitle = ClipMateXml.normalizeLineEnds(rawTitle).trim();

            // A collection with a blank id is neither recorded nor treated as trash.
            if (!colId.isEmpty()) {
                ((HashMap) this.target.collections).put(colId, colTitle);

                if (colTitle.equalsIgnoreCase("Trash Can") || colTitle.equalsIgnoreCase("Trash")) {
                    this.trashIds.add(colId);
                }
            }
            this.attributes = null;
            return;
        }

        if ("Clip".equals(elementName) && this.inClip) {
            this.inClip = false;

            String rawEncr = (String) this.attributes.get("ENCRYPTED");
            if (rawEncr == null) {
                rawEncr = "";
            }
            String encrypted = rawEncr.trim();

            ParsedClip item = new ParsedClip();
            item.id = "";
            item.collectionId = "";

            String rawId = (String) this.attributes.get("ID");
            if (rawId == null) {
                rawId = "";
            }
            item.id = rawId.trim();

            String rawCollId = (String) this.attributes.get("COLLID");
            if (rawCollId == null) {
                rawCollId = "";
            }
            item.collectionId = rawCollId.trim().toUpperCase(Locale.ROOT);

            String rawTs = (String) this.attributes.get("TIMESTAMP");
            if (rawTs == null) {
                rawTs = "";
            }
            String tsStr = rawTs.trim();

            long ts = 0;
            if (!tsStr.isEmpty()) {

                // Patterns are tried from most to least specific, and the first that parses wins.
                // The two without an offset use the default time zone.
                for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"}) {
                    try {
                        Date d = new SimpleDateFormat(pattern, Locale.ROOT).parse(tsStr);
                        if (d != null) {
                            ts = d.getTime();
                            break;
                        }
                    } catch (Exception e) {}
                }
            }
            item.timestamp = ts;
            // A missing, unparsable or non-positive timestamp becomes the current time.
            if (item.timestamp <= 0) {
                item.timestamp = System.currentTimeMillis();
            }

            String bestText = this.text;

            // HTML is turned into plain text only when the clip had no text format.
            if (bestText == null && this.html != null) {
                String html = this.html;

                String lower = html.toLowerCase(Locale.ROOT);
                int sIdx = lower.indexOf("<!--startfragment-->");
                int eIdx = lower.indexOf("<!--endfragment-->");

                if (sIdx >= 0 && eIdx > sIdx) {
                    // 20 is the length of "<!--startfragment-->". The indexes come from the
                    // lower-cased copy but are applied to the original.
                    html = html.substring(sIdx + 20, eIdx);
                }

                // Tags that end a line become newlines before all other tags are stripped.
                html = html.replaceAll("(?i)<(br|/p|/div|/li|/tr)[^>]*>", "\n");
                html = html.replaceAll("<[^>]+>", "");

                // &amp; is decoded last, so "&amp;lt;" yields "&lt;" and not "<".
                html = html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");

                bestText = html.trim();
            }

            // A clip is skipped and counted if it is flagged encrypted (1, -1 or true), sits in a
            // trash collection, or has neither non-blank text nor an image.
            if (encrypted.equals("1") || encrypted.equals("-1") || encrypted.equalsIgnoreCase("true") || this.trashIds.contains(item.collectionId) || (bestText == null || bestText.trim().isEmpty()) && this.image == null) {
                this.target.skippedCount++;
            } else {
                item.text = (bestText == null || bestText.isEmpty()) ? null : bestText;
                // Text wins: an image is stored only when the clip has no text.
                item.image = (item.text != null) ? null : this.image;

                ((ArrayList) this.target.clips).add(item);
            }

            this.attributes = null;
            return;
        }

        // Child elements of Clip or Collection are stored by tag name. XML attributes passed to
        // startElement are never read.
        if (this.attributes != null) {
            this.attributes.put(elementName, content);
        }
    }

    @Override
    public final void startElement(String uri, String localName, String elementName, Attributes attributes) {
        // Clears text left over from before this element.
        this.textBuffer.setLength(0);

        switch (elementName) {
            case "Clip":
                this.inClip = true;
                this.attributes = new HashMap();
                // Per-clip data is reset so nothing from the previous clip carries over.
                this.text = null;
                this.html = null;
                this.image = null;
                break;
            case "ClipData":
                this.clipDataFields = new HashMap();
                break;
            case "Collection":
                this.inCollection = true;
                this.attributes = new HashMap();
                break;
        }
    }
}
