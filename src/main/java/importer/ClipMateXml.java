package importer;

import com.obdezo.clipboard.database.ClipXmlHandler;

import java.io.InputStream;
import java.util.HashSet;

import javax.xml.parsers.SAXParserFactory;

/** App helpers of the ClipMate XML import. */
public final class ClipMateXml {
    private ClipMateXml() {
    }

    /** Reads a ClipMate XML export. */
    public static ImportResult read(InputStream input) throws Exception {
        ImportResult result = new ImportResult();
        SAXParserFactory.newInstance().newSAXParser().parse(input, new ClipXmlHandler(result, new HashSet<String>()));
        return result;
    }

    /** ClipMate is a Windows program: its texts end lines with CR LF, which become LF here. */
    public static String normalizeLineEnds(String s) {
        return s.replace("\r\n", "\n").replace('\r', '\n');
    }
}
