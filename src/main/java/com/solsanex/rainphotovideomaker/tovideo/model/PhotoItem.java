package com.solsanex.rainphotovideomaker.tovideo.model;

/**
 * A picked picture: picker items carry a content:// path, local files (drafts) a file path with
 * isLocal set.
 */
public class PhotoItem {
    public int id;
    public String path;
    public int position;
    public boolean isLocal;
}
