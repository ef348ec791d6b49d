package com.selveren.documentscanlib;

/**
 * Image file format definitions.
 * Defines the supported file formats by the library.
 */
public enum FileFormat {

    /**
     * JPEG (Joint Photographic Experts Group) file format.
     */
    JPEG("image/jpeg");

    /**
     * MIME type written to the media store entry by FileUtils.saveToGallery.
     */
    private String mimeType = null;

    FileFormat(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Mime type (IANA Mime Media Types) for a file format.
     *
     * @return the mime type string.
     */
    public String getMimeType() {
        return mimeType;
    }

}
