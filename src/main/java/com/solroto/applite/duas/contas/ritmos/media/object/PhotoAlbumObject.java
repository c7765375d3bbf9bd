package com.solroto.applite.duas.contas.ritmos.media.object;

/**
 * An album of the gallery: one media bucket, shown with its first image.
 */
public class PhotoAlbumObject {
    /** The bucket id of the media database. */
    private String id;
    private String name;
    private String thumbUri;

    public PhotoAlbumObject(String id, String name, String thumbUri) {
        this.id = id;
        this.name = name;
        this.thumbUri = thumbUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbUri() {
        return thumbUri;
    }
}
