/*
 * Gson maps a storage-status JSON reply onto this type: byte totals plus a file list read from the
 * "mp3files" key, each entry holding a name and size.
 */
package com.mellatix.dynamicqrcode.usb2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageResponse2 {
    @SerializedName("totalBytes")
    private Long totalBytes;

    @SerializedName("usedBytes")
    private Long usedBytes;

    @SerializedName("availableBytes")
    private Long availableBytes;

    /**
     * Only the "mp3files" key fills this list; a "files" key in the reply is ignored.
     */
    @SerializedName("mp3files")
    private List<FilesItem> files;

    public List<FilesItem> getFiles() {
        return files;
    }

    public Long getTotalBytes() {
        return totalBytes;
    }

    public Long getUsedBytes() {
        return usedBytes;
    }

    public Long getAvailableBytes() {
        return availableBytes;
    }


    /**
     * This nested type is distinct from ImageResponse.FilesItem, so lists from the two responses
     * cannot be mixed without converting.
     */
    public static class FilesItem {
        @SerializedName("filename")
        private String filename;

        @SerializedName("size")
        private int size;

        public String getFilename(){
            return filename;
        }

        public int getSize(){
            return size;
        }
    }
}
