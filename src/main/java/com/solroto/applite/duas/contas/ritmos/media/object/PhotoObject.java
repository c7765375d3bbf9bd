package com.solroto.applite.duas.contas.ritmos.media.object;

/**
 * A photo of the gallery. The hidden list keeps these in hidden_photos.dat (gson).
 */
public class PhotoObject {
    private long id;
    private String name;
    /** Path of the original file. */
    private String uri;
    /** Path of the file moved into the hidden folder. */
    private String encryptUri;
    private boolean selected;

    public PhotoObject(long id, String name, String uri) {
        this.id = id;
        this.name = name;
        this.uri = uri;
    }

    /** A copy for the hidden list; it starts unselected. */
    public PhotoObject cloneObject() {
        PhotoObject mCopy = new PhotoObject(id, name, uri);
        mCopy.encryptUri = encryptUri;
        return mCopy;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getEncryptUri() {
        return encryptUri;
    }

    public void setEncryptUri(String encryptUri) {
        this.encryptUri = encryptUri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
