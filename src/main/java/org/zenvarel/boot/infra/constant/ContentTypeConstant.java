/*
 * Content types of multipart parts, picked from the file name by Spring's MediaTypeFactory; a name
 * it does not know gives application/octet-stream.
 */
package org.zenvarel.boot.infra.constant;

import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

/**
 * @描述 文件内容类型
 */
public final class ContentTypeConstant {

    private ContentTypeConstant() {
    }

    /**
     * 由文件名获取内容类型
     *
     * @param fileName 文件名
     * @return 内容类型
     */
    public static String getByFileName(String fileName) {
        return MediaTypeFactory.getMediaType(fileName).orElse(MediaType.APPLICATION_OCTET_STREAM).toString();
    }
}
