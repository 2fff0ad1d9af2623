/*
 * Serializable description of one picked or recorded media file: path, size, dimensions, duration,
 * source type and optional PDF output. toString renders it as JSON with Gson.
 */
package mo.gov.iam.component.picker;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

import app.webview.url.WebUrlUtils;

public class MediaItem implements Serializable {

    public boolean compressed;
    public long duration;
    public String filePath;
    public long fileSize;
    public int height;
    public String sourceType;
    public int width;

    //是否需要生成pdf
    public boolean generatePdf;

    //转成pdf之后的路径
    public String pdfPath;

    /**
     * Both paths are rewritten by WebUrlUtils.toIamFileUrl, and duration is divided by 1000 with
     * integer division, so 5750 becomes 5. Each call divides again, so run it only once per item.
     */
    public void normalize() {
        this.filePath = WebUrlUtils.toIamFileUrl(filePath);

        this.duration = this.duration/1000;

        this.pdfPath = WebUrlUtils.toIamFileUrl(pdfPath);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSourceType() {
        return sourceType;
    }

    @NonNull
    @Override
    public String toString() {
        // Gson's default settings leave null fields, such as an unset pdfPath, out of the JSON.
        return new Gson().toJson(this);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setGeneratePdf(boolean generatePdf) {
        this.generatePdf = generatePdf;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }
}
