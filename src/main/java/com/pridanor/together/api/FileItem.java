package com.pridanor.together.api;

import com.pridanor.together.api.internal.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileItem {
    private File file;
    private String fileName;
    private String mimeType;
    private byte[] content;

    public FileItem(File file) {
        this.file = file;
    }

    public String getFileName() {
        if (fileName == null && file != null && file.exists()) {
            fileName = file.getName();
        }
        return fileName;
    }

    public String getMimeType() throws IOException {
        if (mimeType == null) {
            mimeType = ImageUtil.getImageMimeType(getContent());
        }
        return mimeType;
    }

    public byte[] getContent() throws IOException {
        if (content == null && file != null && file.exists()) {
            InputStream is = null;
            ByteArrayOutputStream bos = null;
            try {
                is = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                int c;
                while ((c = is.read()) != -1) {
                    bos.write(c);
                }
                content = bos.toByteArray();
            } finally {
                if (bos != null) {
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        }
        return content;
    }

    public File getFile() {
        return file;
    }
}
