package com.obdezo.clipboard.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A document tree over one folder, answering the calls DocumentsContract makes: create and delete a
 * document (ContentResolver.call), list the children (query) and open a document (openFile). A document's id
 * is its file name. A name already taken gets " (1)" before its extension, as the system providers do.
 * (Robolectric queries a provider in the pre-O form, which DocumentsProvider refuses, hence a plain provider.)
 */
public class FolderDocumentsProvider extends ContentProvider {
    static final String AUTHORITY = "test.folder.documents";
    static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri", Uri.class);
        Bundle out = new Bundle();
        if ("android:createDocument".equals(method)) {
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            File file = new File(folder, name);
            int dot = name.lastIndexOf('.');
            for (int i = 1; file.exists(); i++) {
                file = new File(folder, name.substring(0, dot) + " (" + i + ")" + name.substring(dot));
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, file.getName()));
        } else if ("android:deleteDocument".equals(method)) {
            new File(folder, DocumentsContract.getDocumentId(uri)).delete();
        } else {
            throw new UnsupportedOperationException(method);
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String name : folder.list()) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                row.add(Document.COLUMN_DOCUMENT_ID.equals(column) || Document.COLUMN_DISPLAY_NAME.equals(column) ? name : null);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(folder, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
