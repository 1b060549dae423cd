package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * CV đã tải lên của ứng viên. The file itself is served at the storage base URL plus file_path.
 */
public class CV {
    private static final long BYTES_PER_KB = 1024;
    private static final long BYTES_PER_MB = 1024 * 1024;

    @SerializedName("id")
    private int id;

    @SerializedName("candidate_id")
    private int candidateId;

    @SerializedName("title")
    private String title;

    @SerializedName("file_path")
    private String filePath;

    // "pdf", "docx", ...
    @SerializedName("file_type")
    private String fileType;

    // Kích thước tính bằng byte
    @SerializedName("file_size")
    private long fileSize;

    // 1 là CV chính
    @SerializedName("is_primary")
    private int isPrimary;

    // "yyyy-MM-dd HH:mm:ss"
    @SerializedName("created_at")
    private String createdAt;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Size with one decimal: KB under 1 MB, otherwise MB. For example 12800 bytes gives "12.5 KB"
     * and 1258291 bytes gives "1.2 MB".
     */
    public String getFileSizeFormatted() {
        if (fileSize < BYTES_PER_MB) {
            return String.format(Locale.US, "%.1f KB", fileSize / (double) BYTES_PER_KB);
        }
        return String.format(Locale.US, "%.1f MB", fileSize / (double) BYTES_PER_MB);
    }

    public boolean isPrimary() {
        return isPrimary == 1;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
