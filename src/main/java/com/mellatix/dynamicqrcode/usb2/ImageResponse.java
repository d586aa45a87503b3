/*
 * Gson maps a storage-status JSON reply onto this type: byte totals for used, free and total
 * space, plus a list of file entries, each with a name and size. The getters only return the
 * parsed fields.
 */
package com.mellatix.dynamicqrcode.usb2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageResponse {
    /**
     * These boxed Long fields stay null when their key is missing from the JSON, so check them
     * before unboxing.
     */
    @SerializedName("totalBytes")
    private Long totalBytes;

    @SerializedName("usedBytes")
    private Long usedBytes;

    @SerializedName("availableBytes")
    private Long availableBytes;

    @SerializedName("files")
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


    public static class FilesItem {
        @SerializedName("filename")
        private String filename;

        /**
         * A primitive int, so an entry without a size reads as 0.
         */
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
