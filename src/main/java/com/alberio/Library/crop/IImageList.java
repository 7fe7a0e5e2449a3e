/*
 * Declares an indexed, closable collection of IImage entries: callers can count it, fetch by
 * position or Uri, find an entry's position, and remove entries.
 */
package com.alberio.Library.crop;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {

    void close();

    HashMap<String, String> getBucketIds();

    int getCount();

    IImage getImageAt(int i);

    @SuppressWarnings("UnusedDeclaration")
    IImage getImageForUri(Uri uri);

    int getImageIndex(IImage image);

    boolean isEmpty();

    @SuppressWarnings("UnusedDeclaration")
    boolean removeImage(IImage image);

    boolean removeImageAt(int i);
}
